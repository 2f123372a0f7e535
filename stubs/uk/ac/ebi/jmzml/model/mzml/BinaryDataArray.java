// Stands in for jmzml (uk.ac.ebi.jmzml, not served here): only what JPLRunLcmsmsReaderMZML calls.
package uk.ac.ebi.jmzml.model.mzml;

import java.util.List;

/**
 * A binary data array: its cvParams and its base64 text, decoded by {@link BinaryDataArrayCoder}.
 */
public class BinaryDataArray extends ParamGroup {

	private String binary;

	public BinaryDataArray(List<CVParam> cvParam, String binary) {
		super(cvParam);
		this.binary = binary;
	}

	public String getBinary() {
		return binary;
	}
}
