// Stands in for jmzml (uk.ac.ebi.jmzml, not served here): only what JPLRunLcmsmsReaderMZML calls.
package uk.ac.ebi.jmzml.model.mzml;

import java.util.List;

/**
 * The precursors of a spectrum.
 */
public class PrecursorList {

	private List<Precursor> precursor;

	public PrecursorList(List<Precursor> precursor) {
		this.precursor = precursor;
	}

	public List<Precursor> getPrecursor() {
		return precursor;
	}
}
