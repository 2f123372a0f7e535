package org.jalvifen.jpl.tools.qm.misc;

import org.jalvifen.jpl.core.mol.polymer.pept.Peptide;
import org.jalvifen.jpl.core.ms.spectrum.peak.InvalidPeakException;
import org.jalvifen.jpl.core.ms.spectrum.peak.Peak;
import org.jalvifen.jpl.core.ms.spectrum.peak.PeakImpl;

/**
 * The precursor of a spectrum of a library search: a peak with the id of its spectrum in its
 * spectrum file and, where known, the spectrum title, the peptide and the protein tag.
 */
public class QMPrecursor implements Peak {

	private static final long serialVersionUID = 1L;

	private final PeakImpl peak;
	private final Peptide peptide;
	private final String title;
	private final String proteinTag;
	private final int spectrumId;

	public static class Builder {

		private final PeakImpl.Builder peak;
		private Peptide peptide;
		private String title;
		private String proteinTag;
		private int spectrumId;

		/**
		 * @throws InvalidPeakException if the m/z is not positive or the intensity is negative
		 */
		public Builder(double mz, double intensity) throws InvalidPeakException {
			peak = new PeakImpl.Builder(mz, intensity);
		}

		public Builder charge(int charge) {
			peak.charge(charge);
			return this;
		}

		public Builder peptide(Peptide peptide) {
			this.peptide = peptide;
			return this;
		}

		public Builder title(String title) {
			this.title = title;
			return this;
		}

		public Builder proteinTag(String proteinTag) {
			this.proteinTag = proteinTag;
			return this;
		}

		/**
		 * @param spectrumId the id of the spectrum in its spectrum file (its scan number)
		 */
		public Builder spectrumId(int spectrumId) {
			this.spectrumId = spectrumId;
			return this;
		}

		public QMPrecursor build() {
			return new QMPrecursor(this);
		}
	}

	private QMPrecursor(Builder builder) {
		peak = builder.peak.build();
		peptide = builder.peptide;
		title = builder.title;
		proteinTag = builder.proteinTag;
		spectrumId = builder.spectrumId;
	}

	@Override
	public double getMz() {
		return peak.getMz();
	}

	@Override
	public double getIntensity() {
		return peak.getIntensity();
	}

	@Override
	public int getCharge() {
		return peak.getCharge();
	}

	@Override
	public Peptide getPeptide() {
		return peptide;
	}

	/**
	 * @return the spectrum title, or null if unknown
	 */
	public String getTitle() {
		return title;
	}

	/**
	 * @return the protein tag, or null if unknown
	 */
	public String getProteinTag() {
		return proteinTag;
	}

	public int getSpectrumId() {
		return spectrumId;
	}
}
