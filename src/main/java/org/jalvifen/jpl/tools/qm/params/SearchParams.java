package org.jalvifen.jpl.tools.qm.params;

import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.io.Reader;
import java.util.List;
import java.util.Properties;

import org.jalvifen.jpl.commons.collection.CollectionUtils;
import org.jalvifen.jpl.tools.qm.export.QMFileHandling;

/**
 * The parameters of a spectral library search, read from a properties file into static fields:
 * <ul>
 * <li>{@code fragmentMzTol}: the fragment m/z tolerance</li>
 * <li>{@code expFiles}, {@code libFiles}: the experimental and the library spectrum files, comma
 * separated</li>
 * <li>{@code resDirectory}: the results directory</li>
 * <li>{@code resultsFileLabel}: the label of the result files</li>
 * </ul>
 */
public class SearchParams {

	public static double FRAGMENTMZTOL;
	public static String[] EXPFILES;
	public static String[] LIBFILES;
	/** ends with a file separator */
	public static String RESDIRECTORY;
	public static String RESULTSFILELABEL;

	/**
	 * Reads the parameters of the file into the static fields, which keep their values if it fails.
	 * 
	 * @throws SearchParamsLoaderException if a key is missing
	 * @throws SearchParamsException if the tolerance is not a number or a file list is empty
	 */
	public SearchParams(File file) throws IOException, SearchParamsLoaderException, SearchParamsException {
		Properties properties = new Properties();
		try (Reader reader = new FileReader(file)) {
			properties.load(reader);
		}
		double fragmentMzTol;
		try {
			fragmentMzTol = Double.parseDouble(getValue(properties, "fragmentMzTol"));
		} catch (NumberFormatException e) {
			throw new SearchParamsException("fragmentMzTol is not a number: " + properties.getProperty("fragmentMzTol"));
		}
		String[] expFiles = getFiles(properties, "expFiles");
		String[] libFiles = getFiles(properties, "libFiles");
		String resDirectory = QMFileHandling.addFileSeparator(getValue(properties, "resDirectory"));
		String resultsFileLabel = getValue(properties, "resultsFileLabel");
		// every key is read and checked before a field changes, so a failed read keeps the old parameters
		FRAGMENTMZTOL = fragmentMzTol;
		EXPFILES = expFiles;
		LIBFILES = libFiles;
		RESDIRECTORY = resDirectory;
		RESULTSFILELABEL = resultsFileLabel;
	}

	private static String getValue(Properties properties, String key) throws SearchParamsLoaderException {
		String value = properties.getProperty(key);
		if (value == null) {
			throw new SearchParamsLoaderException("no " + key + " in the search parameters");
		}
		return value.trim();
	}

	private static String[] getFiles(Properties properties, String key) throws SearchParamsLoaderException, SearchParamsException {
		List<String> files = CollectionUtils.parseStringList(getValue(properties, key));
		if (files.get(0).isEmpty()) {
			throw new SearchParamsException("no file in " + key);
		}
		return files.toArray(new String[files.size()]);
	}
}
