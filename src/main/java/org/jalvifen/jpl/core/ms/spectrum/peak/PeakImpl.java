package org.jalvifen.jpl.core.ms.spectrum.peak;

import org.jalvifen.jpl.core.mol.chem.MassCalculator;
import org.jalvifen.jpl.core.mol.polymer.pept.Peptide;

/**
 * A peak, built from a peptide or from an m/z and an intensity.
 */
public class PeakImpl implements Peak {

	private static final long serialVersionUID = 1L;

	private final double mz;
	private final double intensity;
	private final int charge;
	private final Peptide peptide;

	public static class Builder {

		private double mz;
		private double intensity;
		private int charge;
		private Peptide peptide;

		/**
		 * A peak of the peptide; its m/z comes from the peptide's monoisotopic mass and the charge.
		 */
		public Builder(Peptide peptide) {
			this.peptide = peptide;
		}

		/**
		 * @throws InvalidPeakException if the m/z is not positive or the intensity is negative
		 */
		public Builder(double mz, double intensity) throws InvalidPeakException {
			if (!(mz > 0) || !(intensity >= 0)) {
				throw new InvalidPeakException("invalid peak: m/z " + mz + ", intensity " + intensity);
			}
			this.mz = mz;
			this.intensity = intensity;
		}

		public Builder charge(int charge) {
			this.charge = charge;
			return this;
		}

		public PeakImpl build() {
			if (peptide != null) {
				mz = MassCalculator.getMz(MassCalculator.getMonoAccuracyInstance().getMass(peptide), charge);
			}
			return new PeakImpl(this);
		}
	}

	private PeakImpl(Builder builder) {
		mz = builder.mz;
		intensity = builder.intensity;
		charge = builder.charge;
		peptide = builder.peptide;
	}

	@Override
	public double getMz() {
		return mz;
	}

	@Override
	public double getIntensity() {
		return intensity;
	}

	@Override
	public int getCharge() {
		return charge;
	}

	@Override
	public Peptide getPeptide() {
		return peptide;
	}
}
