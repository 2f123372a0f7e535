/*
 * Checks JPLRunLcmsmsReaderMZML on small mzML files that string helpers assemble and write to a
 * temporary folder. buildRunImpl reads a file into a JPLRunLcmsms of MS1 and fragmentation
 * spectra, linking each fragmentation spectrum to the parent named by its precursor's spectrumRef.
 * The TIC and XIC chromatograms are built afterwards from that run, so buildRunImpl must come
 * first. The binary arrays vary in float width, compression and order, and the failing cases cover
 * missing data and retention times of mixed or missing units.
 */
package org.jalvifen.jpl.experimental.ms.lcmsms.readers.mzml;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.file.Files;
import java.util.Base64;
import java.util.List;
import java.util.zip.DeflaterOutputStream;

import org.jalvifen.jpl.experimental.exceptions.JPLImpossibleToBuildChromatogram;
import org.jalvifen.jpl.experimental.exceptions.JPLIncompatibleRTUnitException;
import org.jalvifen.jpl.experimental.exceptions.JPLReaderException;
import org.jalvifen.jpl.experimental.ms.lcmsms.JPLChromatogramWithRef;
import org.jalvifen.jpl.experimental.ms.lcmsms.JPLRetentionTime.RTUnit;
import org.jalvifen.jpl.experimental.ms.lcmsms.JPLRunLcmsms;
import org.jalvifen.jpl.experimental.ms.peaklist.JPLFragmentationSpectrum;
import org.jalvifen.jpl.experimental.ms.peaklist.JPLMS1LCSpectrum;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class JPLRunLcmsmsReaderMZMLTest {

	/**
	 * JUnit injects the temporary folder; write names each new file after how many entries the
	 * folder already holds, so one test can write several runs.
	 */
	@TempDir
	File dir;

	JPLRunLcmsmsReaderMZML reader = new JPLRunLcmsmsReaderMZML();

	/** A cvParam found by its name (the reader looks only these up by name). */
	static String cv(String name, Object value) {
		// Carries no accession, only the cvLabel and the name.
		return "<cvParam cvLabel=\"MS\" name=\"" + name + "\" value=\"" + value + "\"/>";
	}

	/**
	 * Scan time as the accession MS:1000016, with a unit name of "minute" or "second".
	 */
	static String time(double value, String unit) {
		return "<cvParam accession=\"MS:1000016\" name=\"scan time\" value=\"" + value + "\" unitName=\"" + unit + "\"/>";
	}

	/**
	 * The selected ion's m/z param, followed by any extra params such as charge state and
	 * intensity.
	 */
	static String ion(double mz, String more) {
		return "<cvParam accession=\"MS:1000040\" name=\"m/z\" value=\"" + mz + "\"/>" + more;
	}

	static String precursor(String ref, String ionParams) {
		// A null ref leaves out the spectrumRef attribute, so the precursor names no parent.
		return "<precursorList count=\"1\"><precursor" + (ref == null ? "" : " spectrumRef=\"" + ref + "\"") + "><selectedIonList count=\"1\"><selectedIon>"
				+ ionParams + "</selectedIon></selectedIonList></precursor></precursorList>";
	}

	/** A binary data array: little-endian floats of 32 or 64 bits, zlib-compressed or not, in base64. */
	static String array(String name, boolean float32, boolean zlib, double... values) throws IOException {
		// Four or eight bytes per value: three 32-bit floats take 12 bytes and two doubles take
		// 16.
		ByteBuffer buffer = ByteBuffer.allocate(values.length * (float32 ? 4 : 8)).order(ByteOrder.LITTLE_ENDIAN);
		for (double value : values) {
			if (float32) buffer.putFloat((float) value); else buffer.putDouble(value);
		}
		byte[] bytes = buffer.array();
		if (zlib) {
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			// Closing the DeflaterOutputStream finishes the zlib stream before its bytes are
			// taken.
			try (DeflaterOutputStream deflater = new DeflaterOutputStream(out)) {
				deflater.write(bytes);
			}
			bytes = out.toByteArray();
		}
		// The first two cvParams state the width and compression for the reader; the third names
		// the array. The MIME encoder breaks long outputs into lines of 76 characters.
		return "<binaryDataArray>" + cv(float32 ? "32-bit float" : "64-bit float", "")
				+ cv(zlib ? "zlib compression" : "no compression", "") + cv(name, "") + "<binary>"
				+ Base64.getMimeEncoder().encodeToString(bytes) + "</binary></binaryDataArray>";
	}

	static String spectrum(String id, int msLevel, String scan, String precursors, String... arrays) {
		return "<spectrum id=\"" + id + "\">" + cv("ms level", msLevel) + "<spectrumDescription><scan>" + scan
				+ "</scan>" + precursors + "</spectrumDescription>"
				+ (arrays.length == 0 ? "" : "<binaryDataArrayList>" + String.join("", arrays) + "</binaryDataArrayList>")
				+ "</spectrum>\n";
	}

	String write(String... spectra) throws IOException {
		// Gives run0.mzML, run1.mzML and so on, so later files in one test do not overwrite
		// earlier ones.
		File file = new File(dir, "run" + dir.list().length + ".mzML");
		Files.writeString(file.toPath(), "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n"
				+ "<mzML xmlns=\"http://psi.hupo.org/schema_revision/mzML_1.0.0\" version=\"1.0\"><run id=\"r\"><spectrumList>\n"
				+ String.join("", spectra) + "</spectrumList></run></mzML>\n");
		return file.getPath();
	}

	String ms1(String id, String scan, double... intensities) throws IOException {
		// Fixed m/z values 100 and 200 as plain doubles, and intensities as zlib 32-bit floats, so
		// one spectrum mixes both encodings.
		return spectrum(id, 1, scan, "", array("m/z array", false, false, 100.0, 200.0),
				array("intensity array", true, true, intensities));
	}

	@Test
	void readsRunWithParentLinksAndChromatograms() throws Exception {
		// S1 is MS1 and S2 is its child with a charge and an intensity. S3 has empty arrays and S4
		// has none. S5 names S6 as parent, comes before it and lists its arrays in reverse order.
		// S6 is the second full MS1.
		String path = write(ms1("S1", time(1.5, "minute"), 10, 30),
				spectrum("S2", 2, time(1.6, "minute"), precursor("S1", ion(150.5,
						"<cvParam accession=\"MS:1000041\" name=\"charge state\" value=\"2\"/>"
								+ "<cvParam accession=\"MS:1000042\" name=\"intensity\" value=\"500\"/>")),
						array("m/z array", true, true, 50, 75.5, 80), array("intensity array", false, false, 1, 2, 3)),
				spectrum("S3", 1, time(1.7, "minute"), "", array("m/z array", false, false), array("intensity array", false, false)),
				spectrum("S4", 1, time(1.8, "minute"), ""),
				spectrum("S5", 2, time(1.9, "minute"), precursor("S6", ion(300.25, "")),
						array("intensity array", true, false, 4), array("m/z array", false, true, 60)),
				ms1("S6", time(2.0, "minute"), 5, 6));

		JPLRunLcmsms run = reader.buildRunImpl(path);
		assertEquals(path, run.getSource().getTitle());
		List<JPLMS1LCSpectrum> ms1 = run.getMS1Spectra();
		// Only S1 and S6 come back as MS1 spectra; S3 with empty arrays and S4 without arrays do
		// not.
		assertEquals(2, ms1.size());
		JPLMS1LCSpectrum s1 = ms1.get(0);
		assertEquals("S1", s1.getTitle());
		assertEquals(1.5, s1.getRetentionTime().getValue());
		assertEquals(RTUnit.minute, s1.getRetentionTime().getUnit());
		assertEquals(200.0, s1.getMzAt(1));
		assertEquals(30.0, s1.getIntensityAt(1));
		assertEquals("S6", ms1.get(1).getTitle());

		List<JPLFragmentationSpectrum> ms2 = run.getFragmentationSpectra();
		assertEquals(2, ms2.size());
		JPLFragmentationSpectrum s2 = ms2.get(0);
		assertEquals("S2", s2.getTitle());
		assertEquals(2, s2.getMsLevel());
		assertEquals(3, s2.getNbPeak());
		assertEquals(75.5, s2.getMzAt(1));
		assertEquals(3.0, s2.getIntensityAt(2));
		assertEquals(150.5, s2.getPrecursor().getMz());
		assertEquals(500.0, s2.getPrecursor().getIntensity());
		assertEquals(2, s2.getPrecursor().getChargeState());
		// The precursor's time is S2's own scan time, 1.6, not the 1.5 of its parent S1.
		assertEquals(1.6, s2.getPrecursor().getRetentionTime().getValue());
		JPLFragmentationSpectrum s5 = ms2.get(1);
		// Arrays are matched by their names, so S5's reversed order still pairs m/z 60 with
		// intensity 4.
		assertEquals(60.0, s5.getMzAt(0));
		assertEquals(4.0, s5.getIntensityAt(0));
		// No charge state param gives a charge of 0.
		assertEquals(0, s5.getPrecursor().getChargeState());
		// the parent of S5 comes after it, so it has none
		assertEquals(List.of(s2), run.getChildren(s1));
		// getChildren(null) returns the fragmentation spectra linked to no parent.
		assertEquals(List.of(s5), run.getChildren(null));

		reader.buildChromatogramTIC(run);
		JPLChromatogramWithRef<JPLMS1LCSpectrum> tic = run.getChromatogramTIC();
		assertEquals(2, tic.getNbPoint());
		// Each TIC point sums one MS1 spectrum's intensities: S1 gives 10+30 = 40 and S6 gives 5+6
		// = 11, at S6's 2.0 minutes.
		assertEquals(40.0, tic.getIntensityAt(0));
		assertEquals(11.0, tic.getIntensityAt(1));
		assertEquals(2.0, tic.getRetentionTimeAt(1).getValue());
		assertEquals(ms1.get(1), tic.getRefAt(1));

		reader.buildChromatogramXIC(run);
		JPLChromatogramWithRef<JPLFragmentationSpectrum> xic = run.getChromatogramXIC();
		assertEquals(2, xic.getNbPoint());
		// One XIC point per fragmentation spectrum: S2's precursor intensity of 500, then S5 at
		// its scan time of 1.9.
		assertEquals(500.0, xic.getIntensityAt(0));
		assertEquals(1.9, xic.getRetentionTimeAt(1).getValue());
		assertEquals(s5, xic.getRefAt(1));
	}

	@Test
	void precursorWithoutSpectrumRefIsLinkedToNone() throws Exception {
		// The precursor has no spectrumRef, so S2 gets no parent even though S1 comes before it.
		JPLRunLcmsms run = reader.buildRunImpl(write(ms1("S1", time(1, "second"), 1, 2), spectrum("S2", 2, time(2, "second"),
				precursor(null, ion(150.5, "")), array("m/z array", false, false, 1), array("intensity array", false, false, 1))));
		List<JPLFragmentationSpectrum> ms2 = run.getFragmentationSpectra();
		assertEquals(1, ms2.size());
		assertEquals(ms2, run.getChildren(null));
		assertEquals(List.of(), run.getChildren(run.getMS1Spectra().get(0)));
	}

	@Test
	void spectrumWithoutMzArrayOrPrecursorMzFailsTheRead() throws Exception {
		// An MS1 spectrum with an intensity array but no m/z array, and an MS2 precursor with a
		// charge state but no m/z; each makes the whole read fail.
		String noMzArray = write(spectrum("S1", 1, time(1, "second"), "", array("intensity array", false, false, 1)));
		String noPrecursorMz = write(ms1("S1", time(1, "second"), 1, 2), spectrum("S2", 2, time(2, "second"),
				precursor("S1", "<cvParam accession=\"MS:1000041\" name=\"charge state\" value=\"2\"/>"),
				array("m/z array", false, false, 1), array("intensity array", false, false, 1)));
		assertThrows(JPLReaderException.class, () -> reader.buildRunImpl(noMzArray));
		assertThrows(JPLReaderException.class, () -> reader.buildRunImpl(noPrecursorMz));
	}

	@Test
	void chromatogramsNeedSpectraWithRetentionTimesOfOneUnit() throws Exception {
		// The two MS1 times are in different units (60 seconds and 1.1 minutes), which the TIC
		// rejects; on the same run the XIC fails with JPLImpossibleToBuildChromatogram.
		JPLRunLcmsms mixedUnits = reader.buildRunImpl(write(ms1("S1", time(60, "second"), 1, 2), ms1("S2", time(1.1, "minute"), 1, 2)));
		assertThrows(JPLIncompatibleRTUnitException.class, () -> reader.buildChromatogramTIC(mixedUnits));
		assertThrows(JPLImpossibleToBuildChromatogram.class, () -> reader.buildChromatogramXIC(mixedUnits));
		// The second spectrum has no scan time, so the TIC cannot be built.
		JPLRunLcmsms noTime = reader.buildRunImpl(write(ms1("S1", time(1, "second"), 1, 2), ms1("S2", "", 1, 2)));
		assertThrows(JPLImpossibleToBuildChromatogram.class, () -> reader.buildChromatogramTIC(noTime));
	}
}
