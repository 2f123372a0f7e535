// Stands in for jmzml (uk.ac.ebi.jmzml, not served here): only what JPLRunLcmsmsReaderMZML calls.
package uk.ac.ebi.jmzml.model.mzml;

import java.util.List;

/**
 * The selected ions of a precursor.
 */
public class SelectedIonList {

	private List<ParamGroup> selectedIon;

	public SelectedIonList(List<ParamGroup> selectedIon) {
		this.selectedIon = selectedIon;
	}

	public List<ParamGroup> getSelectedIon() {
		return selectedIon;
	}
}
