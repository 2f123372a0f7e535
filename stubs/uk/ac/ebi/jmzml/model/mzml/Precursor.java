// Stands in for jmzml (uk.ac.ebi.jmzml, not served here): only what JPLRunLcmsmsReaderMZML calls.
package uk.ac.ebi.jmzml.model.mzml;

import java.util.Map;

/**
 * A precursor: its selected ions and the spectrum its spectrumRef names.
 */
public class Precursor {

	private String spectrumRef;

	private Map<String, Spectrum> spectraById;

	private SelectedIonList selectedIonList;

	public Precursor(String spectrumRef, Map<String, Spectrum> spectraById, SelectedIonList selectedIonList) {
		this.spectrumRef = spectrumRef;
		this.spectraById = spectraById;
		this.selectedIonList = selectedIonList;
	}

	public SelectedIonList getSelectedIonList() {
		return selectedIonList;
	}

	/**
	 * The spectrum of the file whose id is the spectrumRef, or null.
	 */
	public Spectrum getSpectrum() {
		return spectraById.get(spectrumRef);
	}
}
