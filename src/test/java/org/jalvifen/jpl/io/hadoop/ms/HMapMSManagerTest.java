/*
 * Checks HMapMSManager over a folder of MGF files. A lookup takes a scan number and a run name,
 * converts the run's MGF into an .hms HMap file in the same folder and answers from it. The file
 * can then be read again in order with HMapDeserializer. The second case covers missing, invalid
 * and unparseable inputs.
 */
package org.jalvifen.jpl.io.hadoop.ms;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.nio.file.Files;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.List;

import org.jalvifen.jpl.core.ms.spectrum.PeakList;
import org.jalvifen.jpl.io.hadoop.HMapDeserializer;
import org.jalvifen.jpl.io.ms.MassSpectrum;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class HMapMSManagerTest {

	/**
	 * Titles take the form run.a.<start>.<end>.<charge>, so the second block spans scans 12 to 13.
	 */
	static final String MGF = "BEGIN IONS\nTITLE=run.a.10.10.2\nPEPMASS=512.3 1200\nCHARGE=2+\n110.1 5\n220.2 15\nEND IONS\n"
			+ "BEGIN IONS\nTITLE=run.a.12.13.3\nPEPMASS=600.7\nCHARGE=3+\n150.0 3\nEND IONS\n";

	@Test
	void lookupConvertsTheMgfAndFindsScans(@TempDir File dir) throws Exception {
		Files.writeString(new File(dir, "run.a.mgf").toPath(), MGF);
		// The replacement turns "run.a.10.10.2" into "scan 10.10.2", giving titles without the run
		// prefix.
		Files.writeString(new File(dir, "plain.mgf").toPath(), MGF.replace("run.a.1", "scan 1"));
		HMapMSManager manager = new HMapMSManager(dir);

		// The run may be given with an extension such as ".mzXML" and still finds run.a.mgf, just
		// as the bare "run.a" does.
		MassSpectrum scan10 = manager.lookup(10, "run.a.mzXML");
		PeakList peaks = scan10.getPeakList();
		assertArrayEquals(new double[] { 110.1, 220.2 }, peaks.getMzs());
		assertArrayEquals(new double[] { 5, 15 }, peaks.getIntensities());
		assertEquals(512.3, peaks.getPrecursor().getMz());
		assertEquals(1200.0, peaks.getPrecursor().getIntensity());
		assertEquals(2, peaks.getPrecursor().getCharge());
		assertEquals(3, manager.lookup(12, "run.a").getPeakList().getPrecursor().getCharge());
		// Only the start scan is a key: scan 13, the end of the second block, is not found.
		assertNull(manager.lookup(13, "run.a"));
		assertTrue(new File(dir, "run.a.hms").exists());

		// titles without scan numbers: the 1-based position
		assertEquals(150.0, manager.lookup(2, "/elsewhere/plain.raw").getPeakList().getMzs()[0]);
		// Only two spectra are in plain.mgf, so position 10 gives null.
		assertNull(manager.lookup(10, "plain"));

		HMapDeserializer<MassSpectrum> deserializer = HMapDeserializer.newSequentialAccessInstance();
		deserializer.parse(new File(dir, "run.a.hms"));
		List<Integer> ids = new ArrayList<Integer>();
		deserializer.forEach(spectrum -> ids.add(spectrum.getId()));
		// The HMap file stores the spectra in file order, keyed by their start scans.
		assertEquals(List.of(10, 12), ids);
	}

	@Test
	void badFilesAreReported(@TempDir File dir) throws IOException {
		HMapMSManager manager = new HMapMSManager(dir);
		// A run with no MGF in the folder raises FileNotFoundException.
		assertThrows(FileNotFoundException.class, () -> manager.lookup(1, "missing.mgf"));

		Files.writeString(new File(dir, "noprec.mgf").toPath(), "BEGIN IONS\nTITLE=x\n100 1\nEND IONS\n");
		// A block without PEPMASS cannot be converted.
		assertThrows(HMapMSFileConverter.MS2HMSConvertException.class, () -> manager.lookup(1, "noprec"));
		Files.writeString(new File(dir, "zero.mgf").toPath(), "BEGIN IONS\nPEPMASS=0\n100 1\nEND IONS\n");
		// A PEPMASS of 0 is rejected as well, and no .hms file is left behind.
		assertThrows(HMapMSFileConverter.MS2HMSConvertException.class, () -> manager.lookup(1, "zero"));
		assertFalse(new File(dir, "zero.hms").exists());

		File text = new File(dir, "text.hms");
		Files.writeString(text.toPath(), "not an HMap file");
		// An existing .hms file is read directly, so text that is not an HMap file raises
		// ParseException.
		assertThrows(ParseException.class, () -> manager.lookup(1, "text"));
		// A missing .hms file also raises ParseException rather than FileNotFoundException.
		assertThrows(ParseException.class,
				() -> HMapDeserializer.newSequentialAccessInstance().parse(new File(dir, "none.hms")));
	}
}
