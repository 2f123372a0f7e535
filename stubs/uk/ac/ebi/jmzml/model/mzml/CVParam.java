// Stands in for jmzml (uk.ac.ebi.jmzml, not served here): only what JPLRunLcmsmsReaderMZML calls.
package uk.ac.ebi.jmzml.model.mzml;

/**
 * A controlled vocabulary parameter: accession, name, value and unit name.
 */
public class CVParam {

	private String accession;

	private String name;

	private String value;

	private String unitName;

	public CVParam(String accession, String name, String value, String unitName) {
		this.accession = accession;
		this.name = name;
		this.value = value;
		this.unitName = unitName;
	}

	public String getAccession() {
		return accession;
	}

	public String getName() {
		return name;
	}

	public String getValue() {
		return value;
	}

	public String getUnitName() {
		return unitName;
	}
}
