package org.jalvifen.jpl.core.ms.spectrum;

import java.io.Serializable;
import java.util.List;

import org.jalvifen.jpl.core.ms.spectrum.annot.FragmentAnnotation;
import org.jalvifen.jpl.core.ms.spectrum.peak.Peak;

/**
 * The peaks of a spectrum (m/z and intensity by index), its precursor and the fragment
 * annotations of its peaks.
 */
public interface PeakList extends Serializable {

	public int size();

	public double[] getMzs();

	public double[] getIntensities();

	/**
	 * @return the precursor peak, or null if unset
	 */
	public Peak getPrecursor();

	/**
	 * @return the annotations of the peak at index, an empty list if none
	 */
	public List<FragmentAnnotation> getAnnotationsAt(int index);

	public boolean hasAnnotationsAt(int index);
}
