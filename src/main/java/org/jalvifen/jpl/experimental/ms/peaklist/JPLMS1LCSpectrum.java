/*
 * Stores an MS1 spectrum as parallel m/z and intensity arrays with a title and retention time; the
 * TIC builder sums its intensities into one point at that time.
 */
package org.jalvifen.jpl.experimental.ms.peaklist;

import org.jalvifen.jpl.commons.ms.peaklist.JPLIPeakList;
import org.jalvifen.jpl.experimental.ms.lcmsms.JPLRetentionTime;

/**
 * An MS1 spectrum of an LC-MS run, with its title and retention time.
 */
public class JPLMS1LCSpectrum implements JPLIPeakList {

	private double[] mzs;

	private double[] intensities;

	private String title;

	private JPLRetentionTime retentionTime;

	/**
	 * Keeps the caller's arrays without copying, so changes to them show through.
	 */
	public JPLMS1LCSpectrum(double[] mzs, double[] intensities) {
		this.mzs = mzs;
		this.intensities = intensities;
	}

	@Override
	public double getMzAt(int index) {
		return mzs[index];
	}

	@Override
	public int getNbPeak() {
		// Counts peaks by the m/z array only.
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

	public JPLRetentionTime getRetentionTime() {
		return retentionTime;
	}

	public void setRetentionTime(JPLRetentionTime retentionTime) {
		this.retentionTime = retentionTime;
	}
}
