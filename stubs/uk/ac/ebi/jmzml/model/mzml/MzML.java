// Stands in for jmzml (uk.ac.ebi.jmzml, not served here): only what JPLRunLcmsmsReaderMZML calls.
package uk.ac.ebi.jmzml.model.mzml;

/**
 * An mzML document, reduced to its run.
 */
public class MzML {

	private Run run;

	public MzML(Run run) {
		this.run = run;
	}

	public Run getRun() {
		return run;
	}
}
