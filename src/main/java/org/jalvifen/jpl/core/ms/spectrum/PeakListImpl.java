package org.jalvifen.jpl.core.ms.spectrum;

import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.jalvifen.jpl.core.ms.spectrum.annot.FragmentAnnotation;
import org.jalvifen.jpl.core.ms.spectrum.peak.Peak;

/**
 * A peak list on two arrays; its precursor and annotations are set through {@link PeakListSetter}.
 */
public class PeakListImpl implements PeakList {

	private static final long serialVersionUID = 1L;

	private final double[] mzs;
	private final double[] intensities;
	Peak precursor;
	final Map<Integer, List<FragmentAnnotation>> annotations = new HashMap<Integer, List<FragmentAnnotation>>();

	/**
	 * @param mzs the m/z values, kept (not copied)
	 * @param intensities the intensities, one for each m/z, kept (not copied)
	 */
	public PeakListImpl(double[] mzs, double[] intensities) {
		this.mzs = mzs;
		this.intensities = intensities;
	}

	/**
	 * @return a new peak list with no peaks and no precursor
	 */
	public static PeakListImpl emptyInstance() {
		return new PeakListImpl(new double[0], new double[0]);
	}

	@Override
	public int size() {
		return mzs.length;
	}

	@Override
	public double[] getMzs() {
		return mzs;
	}

	@Override
	public double[] getIntensities() {
		return intensities;
	}

	@Override
	public Peak getPrecursor() {
		return precursor;
	}

	@Override
	public List<FragmentAnnotation> getAnnotationsAt(int index) {
		return Collections.unmodifiableList(annotations.getOrDefault(index, Collections.<FragmentAnnotation>emptyList()));
	}

	@Override
	public boolean hasAnnotationsAt(int index) {
		return annotations.containsKey(index);
	}
}
