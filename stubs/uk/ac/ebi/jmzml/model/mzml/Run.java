// Stands in for jmzml (uk.ac.ebi.jmzml, not served here): only what JPLRunLcmsmsReaderMZML calls.
package uk.ac.ebi.jmzml.model.mzml;

/**
 * The run of an mzML document, reduced to its spectra.
 */
public class Run {

	private SpectrumList spectrumList;

	public Run(SpectrumList spectrumList) {
		this.spectrumList = spectrumList;
	}

	public SpectrumList getSpectrumList() {
		return spectrumList;
	}
}
