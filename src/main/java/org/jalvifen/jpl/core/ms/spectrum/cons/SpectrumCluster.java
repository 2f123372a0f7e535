package org.jalvifen.jpl.core.ms.spectrum.cons;

import java.util.ArrayList;
import java.util.List;

import org.jalvifen.jpl.core.ms.spectrum.PeakList;
import org.jalvifen.jpl.core.ms.spectrum.PeakListUtils;

/**
 * A cluster of spectra and its consensus spectrum.
 */
public class SpectrumCluster {

	private final PeakList consensusSpectrum;

	public static class Builder {

		private final List<PeakList> spectra = new ArrayList<PeakList>();

		/**
		 * Removes the spectra added so far.
		 */
		public void reset() {
			spectra.clear();
		}

		public void addSpectrum(PeakList spectrum) {
			spectra.add(spectrum);
		}

		public boolean isEmpty() {
			return spectra.isEmpty();
		}

		/**
		 * @return the cluster of the spectra added (at least one)
		 */
		public SpectrumCluster build() {
			return new SpectrumCluster(PeakListUtils.getInstance().merge(spectra));
		}
	}

	private SpectrumCluster(PeakList consensusSpectrum) {
		this.consensusSpectrum = consensusSpectrum;
	}

	/**
	 * @return the peaks of the members merged, with the precursor of the first member
	 */
	public PeakList getConsensusSpectrum() {
		return consensusSpectrum;
	}
}
