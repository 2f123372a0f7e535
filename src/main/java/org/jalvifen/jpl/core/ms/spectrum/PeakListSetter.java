package org.jalvifen.jpl.core.ms.spectrum;

import java.util.ArrayList;

import org.jalvifen.jpl.core.ms.spectrum.annot.FragmentAnnotation;
import org.jalvifen.jpl.core.ms.spectrum.peak.Peak;

/**
 * Sets the precursor and the annotations of a {@link PeakListImpl}.
 */
public class PeakListSetter {

	private static final PeakListSetter INSTANCE = new PeakListSetter();

	private PeakListSetter() {
	}

	public static PeakListSetter getInstance() {
		return INSTANCE;
	}

	public void setPrecursor(PeakListImpl peakList, Peak precursor) {
		peakList.precursor = precursor;
	}

	/**
	 * Adds an annotation to the peak at index.
	 */
	public void addAnnotation(PeakListImpl peakList, int index, FragmentAnnotation annotation) {
		peakList.annotations.computeIfAbsent(index, k -> new ArrayList<FragmentAnnotation>()).add(annotation);
	}
}
