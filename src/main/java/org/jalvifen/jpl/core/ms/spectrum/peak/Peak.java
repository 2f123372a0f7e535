package org.jalvifen.jpl.core.ms.spectrum.peak;

import java.io.Serializable;

import org.jalvifen.jpl.core.mol.polymer.pept.Peptide;

/**
 * A peak: m/z, intensity, charge and, where known, the peptide it comes from.
 */
public interface Peak extends Serializable {

	public double getMz();

	public double getIntensity();

	public int getCharge();

	/**
	 * @return the peptide of the peak, or null if unknown
	 */
	public Peptide getPeptide();
}
