package org.jalvifen.jpl.io.hadoop.ms;

import java.io.File;
import java.io.IOException;
import java.text.ParseException;
import java.util.HashMap;
import java.util.Map;

import org.jalvifen.jpl.io.hadoop.HMapDeserializer;
import org.jalvifen.jpl.io.ms.MassSpectrum;

/**
 * Finds spectra by scan number in the HMap spectrum files (.hms) of a folder, converting an MGF
 * file of the folder into its .hms file where that is missing. Each file is read once.
 */
public class HMapMSManager {

	private final File folder;

	/** the spectra of each file read, by scan number */
	private final Map<File, Map<Integer, MassSpectrum>> spectraByFile = new HashMap<File, Map<Integer, MassSpectrum>>();

	/**
	 * @param folder the folder of the spectrum files
	 */
	public HMapMSManager(File folder) {
		this.folder = folder;
	}

	/**
	 * Looks the scan up in the file "base.hms" of the folder, made from "base.mgf" when missing.
	 * The base is the file name of msmsFilename, less its extension if neither file exists under
	 * the full name.
	 * 
	 * @param scan the scan number
	 * @param msmsFilename the name of the MS/MS file, with or without extension
	 * @return the spectrum of the scan, or null if the file has none
	 */
	public MassSpectrum lookup(int scan, String msmsFilename)
			throws HMapMSFileConverter.MS2HMSConvertException, ParseException, IOException {
		String base = new File(msmsFilename).getName();
		if (!new File(folder, base + ".hms").exists() && !new File(folder, base + ".mgf").exists()
				&& base.lastIndexOf('.') > 0) {
			base = base.substring(0, base.lastIndexOf('.'));
		}
		File hmsFile = new File(folder, base + ".hms");
		Map<Integer, MassSpectrum> spectra = spectraByFile.get(hmsFile);
		if (spectra == null) {
			if (!hmsFile.exists()) {
				HMapMSFileConverter.convert(new File(folder, base + ".mgf"), hmsFile);
			}
			HMapDeserializer<MassSpectrum> deserializer = HMapDeserializer.newSequentialAccessInstance();
			deserializer.parse(hmsFile);
			spectra = new HashMap<Integer, MassSpectrum>();
			for (MassSpectrum spectrum : deserializer) {
				spectra.put(spectrum.getId(), spectrum);
			}
			spectraByFile.put(hmsFile, spectra);
		}
		return spectra.get(scan);
	}
}
