// Stands in for jmzml (uk.ac.ebi.jmzml, not served here): only what JPLRunLcmsmsReaderMZML calls.
package uk.ac.ebi.jmzml.model.mzml;

/**
 * The description of a spectrum: its scan and its precursors.
 */
public class SpectrumDescription {

	private ParamGroup scan;

	private PrecursorList precursorList;

	public SpectrumDescription(ParamGroup scan, PrecursorList precursorList) {
		this.scan = scan;
		this.precursorList = precursorList;
	}

	public ParamGroup getScan() {
		return scan;
	}

	public PrecursorList getPrecursorList() {
		return precursorList;
	}
}
