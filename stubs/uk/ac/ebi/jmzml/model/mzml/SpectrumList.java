// Stands in for jmzml (uk.ac.ebi.jmzml, not served here): only what JPLRunLcmsmsReaderMZML calls.
package uk.ac.ebi.jmzml.model.mzml;

import java.util.List;

/**
 * The spectra of a run, in file order.
 */
public class SpectrumList {

	private List<Spectrum> spectrum;

	public SpectrumList(List<Spectrum> spectrum) {
		this.spectrum = spectrum;
	}

	public List<Spectrum> getSpectrum() {
		return spectrum;
	}
}
