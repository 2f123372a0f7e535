// Stands in for jmzml (uk.ac.ebi.jmzml, not served here): only what JPLRunLcmsmsReaderMZML calls.
package uk.ac.ebi.jmzml.model.mzml;

import java.util.List;

/**
 * A spectrum: its id, cvParams, description and binary data arrays (null when it has none).
 */
public class Spectrum extends ParamGroup {

	private String id;

	private SpectrumDescription spectrumDescription;

	private List<BinaryDataArray> binaryDataArrayList;

	public Spectrum(String id, List<CVParam> cvParam, SpectrumDescription spectrumDescription,
			List<BinaryDataArray> binaryDataArrayList) {
		super(cvParam);
		this.id = id;
		this.spectrumDescription = spectrumDescription;
		this.binaryDataArrayList = binaryDataArrayList;
	}

	public String getId() {
		return id;
	}

	public SpectrumDescription getSpectrumDescription() {
		return spectrumDescription;
	}

	public List<BinaryDataArray> getBinaryDataArrayList() {
		return binaryDataArrayList;
	}
}
