/*
 * Stores a fragmentation spectrum as parallel m/z and intensity arrays, with a title, precursor
 * and MS level set after construction.
 */
package org.jalvifen.jpl.experimental.ms.peaklist;

import org.jalvifen.jpl.commons.ms.peaklist.JPLIPeakList;
import org.jalvifen.jpl.experimental.ms.peak.JPLExpMSPeakLC;

/**
 * A fragmentation (MSn) spectrum, with its title, precursor and MS level.
 */
public class JPLFragmentationSpectrum implements JPLIPeakList {

	private double[] mzs;

	private double[] intensities;

	private String title;

	private JPLExpMSPeakLC precursor;

	private int msLevel;

	/**
	 * The arrays are kept as given, not copied, so later changes to them show through; both need
	 * the same length.
	 */
	public JPLFragmentationSpectrum(double[] mzs, double[] intensities) {
		this.mzs = mzs;
		this.intensities = intensities;
	}

	@Override
	public double getMzAt(int index) {
		return mzs[index];
	}

	@Override
	public int getNbPeak() {
		// The peak count comes from the m/z array alone, so the intensity array has to match its
		// length.
		return mzs.length;
	}

	public double getIntensityAt(int index) {
		return intensities[index];
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public JPLExpMSPeakLC getPrecursor() {
		return precursor;
	}

	public void setPrecursor(JPLExpMSPeakLC precursor) {
		this.precursor = precursor;
	}

	public int getMsLevel() {
		return msLevel;
	}

	public void setMsLevel(int msLevel) {
		this.msLevel = msLevel;
	}
}
