// Stands in for jmzml (uk.ac.ebi.jmzml, not served here): only what JPLRunLcmsmsReaderMZML calls.
package uk.ac.ebi.jmzml.model.mzml;

import java.util.List;

/**
 * An element holding cvParams (a scan, a selected ion, and the base of spectra and data arrays).
 */
public class ParamGroup {

	private List<CVParam> cvParam;

	public ParamGroup(List<CVParam> cvParam) {
		this.cvParam = cvParam;
	}

	public List<CVParam> getCvParam() {
		return cvParam;
	}
}
