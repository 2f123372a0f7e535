/*
 * Holds one measured peak; m/z and intensity are fixed at construction, while charge state and
 * retention time are set later and stay 0 and null until then.
 */
package org.jalvifen.jpl.experimental.ms.peak;

import org.jalvifen.jpl.experimental.ms.lcmsms.JPLRetentionTime;

/**
 * An experimental peak of an LC-MS run: m/z, intensity, charge state and retention time.
 */
public class JPLExpMSPeakLC {

	private double mz;

	private double intensity;

	private int chargeState;

	/**
	 * Null means unknown; the XIC builder rejects a precursor without one.
	 */
	private JPLRetentionTime retentionTime;

	public JPLExpMSPeakLC(double mz, double intensity) {
		this.mz = mz;
		this.intensity = intensity;
	}

	public double getMz() {
		return mz;
	}

	public double getIntensity() {
		return intensity;
	}

	public int getChargeState() {
		return chargeState;
	}

	public void setChargeState(int chargeState) {
		this.chargeState = chargeState;
	}

	public JPLRetentionTime getRetentionTime() {
		return retentionTime;
	}

	public void setRetentionTime(JPLRetentionTime retentionTime) {
		this.retentionTime = retentionTime;
	}
}
