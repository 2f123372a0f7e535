package org.jalvifen.jpl.tools.qm.export;

import java.io.File;

/**
 * Names of the files of a spectral library search.
 */
public class QMFileHandling {

	private QMFileHandling() {
	}

	/**
	 * @return the directory ending with a file separator; the empty string (the working directory)
	 *         for null
	 */
	public static String addFileSeparator(String directory) {
		if (directory == null) {
			return "";
		}
		return directory.endsWith(File.separator) ? directory : directory + File.separator;
	}

	/**
	 * @return the name of the HMap spectrum file of a spectrum file: "dir/run1.mgf" gives "run1.hms"
	 */
	public static String getHmsFileName(String fileName) {
		return getBaseName(fileName) + ".hms";
	}

	/**
	 * @return the result file of a search of expFile in libFile: "resDir/exp_lib_label.ext" from the
	 *         file names less their extensions, ext with its dot
	 */
	public static String getOutPutFileName(String resDirectory, String expFile, String libFile, String label, String ext) {
		return addFileSeparator(resDirectory) + getBaseName(expFile) + "_" + getBaseName(libFile) + "_" + label + ext;
	}

	private static String getBaseName(String fileName) {
		String name = new File(fileName).getName();
		int dot = name.lastIndexOf('.');
		return dot > 0 ? name.substring(0, dot) : name;
	}
}
