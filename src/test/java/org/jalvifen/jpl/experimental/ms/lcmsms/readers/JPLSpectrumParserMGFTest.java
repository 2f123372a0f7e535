/*
 * Checks the MGF spectrum parsers on small MGF texts, held in memory or written to a temporary
 * file. Each parser reads the header (the lines before the first BEGIN IONS) when it is built,
 * which exposes the title, comments, default charge and an optional PMF spectrum. The BEGIN IONS
 * blocks are then drained into a list through readAll. Further cases cover how each stream is
 * closed, the SmileMS variant that reads the charge from PEPMASS, charge strings, and the run
 * statistics JPLSpectrumProperties computes over the parsed spectra.
 */
package org.jalvifen.jpl.experimental.ms.lcmsms.readers;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import org.jalvifen.jpl.commons.ms.JPLSpectrumProperties;
import org.jalvifen.jpl.commons.ms.JPLSpectrumProperties.MSRunStats;
import org.jalvifen.jpl.commons.ms.peak.JPLCharge;
import org.jalvifen.jpl.experimental.ms.peaklist.JPLFragmentationSpectrum;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class JPLSpectrumParserMGFTest {

	/**
	 * Header of COM, a '#' comment line, a default CHARGE of 2+ and two peaks, then three blocks:
	 * the first has a PEPMASS intensity and no CHARGE, the second has a negative charge and '?' as
	 * intensity, and the third has no PEPMASS intensity and an integer m/z "95".
	 */
	static final String MGF = "COM=My run\n# by hand\nCHARGE=2+\n100.5 10\n200.25 20\n"
			+ "BEGIN IONS\nTITLE=run.10.10.2\nPEPMASS=512.3 1200\n110.1 5.5\n220.2 15\n330.3 25\nEND IONS\n"
			+ "BEGIN IONS\nTITLE=run.11.11.3\nCHARGE=3-\nPEPMASS=600.7 ?\n150.0 3\nEND IONS\n"
			+ "BEGIN IONS\nTITLE=run.12.12.2\nPEPMASS=700.1\n90.0 3\n95 4\nEND IONS\n";

	/**
	 * Builds parsers without a file by handing them the UTF-8 bytes of the text.
	 */
	static InputStream stream(String text) {
		return new ByteArrayInputStream(text.getBytes(StandardCharsets.UTF_8));
	}

	/**
	 * Drains any iterable of spectra through forEach; the parser tests rely on it consuming the
	 * parser so that a later iterator is empty.
	 */
	static List<JPLFragmentationSpectrum> readAll(Iterable<JPLFragmentationSpectrum> parser) {
		List<JPLFragmentationSpectrum> spectra = new ArrayList<JPLFragmentationSpectrum>();
		parser.forEach(spectra::add);
		return spectra;
	}

	@Test
	void readsHeaderAndBlocksFromFile(@TempDir File dir) throws IOException {
		File file = new File(dir, "a.mgf");
		Files.writeString(file.toPath(), MGF);
		JPLSpectrumParserMGF parser = new JPLSpectrumParserMGF(file.getPath());

		assertEquals("My run", parser.getTitle());
		// The comment line is kept with its '#' and trailing newline.
		assertEquals("# by hand\n", parser.getHeadComments());
		assertEquals(2, parser.getDefaultChargeState());
		// The two header peaks form the PMF spectrum: index 1 is the second peak, 200.25, and its
		// title comes from COM.
		assertEquals(200.25, parser.getPmfSpectrum().getMzAt(1));
		assertEquals("My run", parser.getPmfSpectrum().getTitle());

		List<JPLFragmentationSpectrum> spectra = readAll(parser);
		assertEquals(3, spectra.size());
		JPLFragmentationSpectrum first = spectra.get(0);
		assertEquals("run.10.10.2", first.getTitle());
		assertEquals(2, first.getMsLevel());
		assertEquals(512.3, first.getPrecursor().getMz());
		assertEquals(1200.0, first.getPrecursor().getIntensity());
		// The first block has no CHARGE line, so its precursor takes the header default of 2.
		assertEquals(2, first.getPrecursor().getChargeState());
		assertEquals(3, first.getNbPeak());
		assertEquals(15.0, first.getIntensityAt(1));

		// A trailing minus sign gives a negative state: "3-" becomes -3.
		assertEquals(-3, spectra.get(1).getPrecursor().getChargeState());
		// Both '?' and a missing PEPMASS intensity give a precursor intensity of 1.0.
		assertEquals(1.0, spectra.get(1).getPrecursor().getIntensity());
		assertEquals(1.0, spectra.get(2).getPrecursor().getIntensity());
		// Once every block is read, a fresh iterator reports nothing left and next() gives null
		// instead of throwing.
		assertFalse(parser.iterator().hasNext());
		assertNull(parser.iterator().next());
	}

	@Test
	void headerWithoutPeaksHasNoPmfSpectrum() {
		// A header with no peaks gives no PMF spectrum at all, rather than an empty one.
		assertNull(new JPLSpectrumParserMGF(stream("BEGIN IONS\nPEPMASS=1\nEND IONS\n")).getPmfSpectrum());
		// The header is parsed in the constructor, so a CHARGE naming several states fails there
		// with NumberFormatException.
		assertThrows(NumberFormatException.class, () -> new JPLSpectrumParserMGF(stream("CHARGE=2+ and 3+\n")));
	}

	@Test
	void chargeWithoutPepmassAndPepmassWithTrailingSpace() {
		// The first block has CHARGE but no PEPMASS; the second has a PEPMASS with a trailing
		// space, followed by its CHARGE.
		List<JPLFragmentationSpectrum> spectra = readAll(new JPLSpectrumParserMGF(stream(
				"BEGIN IONS\nTITLE=a\nCHARGE=2+\n100.5 10\nEND IONS\nBEGIN IONS\nPEPMASS=512.3 \nCHARGE=3+\nEND IONS\n")));
		// Without PEPMASS there is no precursor, yet the block's peak is still kept.
		assertNull(spectra.get(0).getPrecursor());
		assertEquals(1, spectra.get(0).getNbPeak());
		assertEquals(512.3, spectra.get(1).getPrecursor().getMz());
		// A CHARGE line after PEPMASS still reaches the precursor: 3.
		assertEquals(3, spectra.get(1).getPrecursor().getChargeState());
	}

	@Test
	void streamClosedAtEndOrByClose() throws IOException {
		// One flag per stream, each set by that stream's overridden close().
		boolean[] closed = new boolean[2];
		JPLSpectrumParserMGF parser = new JPLSpectrumParserMGF(new ByteArrayInputStream(MGF.getBytes(StandardCharsets.UTF_8)) {
			@Override
			public void close() {
				closed[0] = true;
			}
		});
		assertEquals(3, readAll(parser).size());
		// Reading to the end closes the stream without an explicit close().
		assertTrue(closed[0]);
		assertFalse(parser.iterator().hasNext());

		JPLSpectrumParserMGF early = new JPLSpectrumParserMGF(new ByteArrayInputStream(MGF.getBytes(StandardCharsets.UTF_8)) {
			@Override
			public void close() {
				closed[1] = true;
			}
		});
		// Closing before any iteration closes the stream, and the iterator then yields null.
		early.close();
		assertTrue(closed[1]);
		assertNull(early.iterator().next());
	}

	@Test
	void smileMsPepmassCarriesTheCharge() {
		// SmileMS blocks whose PEPMASS carries a third field, the charge; intensities may be
		// written in exponent form.
		JPLSpectrumParserMGFSmileMS parser = new JPLSpectrumParserMGFSmileMS(stream(
				"COM=smile\nBEGIN IONS\nTITLE=s1\nPEPMASS=512.3 1200 3\n110.1 55\n220.2 1.5E3\n330.3 5\nEND IONS\n"
						+ "BEGIN IONS\nPEPMASS=400.2 ?\nCHARGE=2+\n110.1 55\nEND IONS\n"));
		assertEquals("smile", parser.getTitle());
		List<JPLFragmentationSpectrum> spectra = readAll(parser);
		assertEquals(3, spectra.get(0).getPrecursor().getChargeState());
		assertEquals(1200.0, spectra.get(0).getPrecursor().getIntensity());
		// "1.5E3" is read as 1500.0.
		assertEquals(1500.0, spectra.get(0).getIntensityAt(1));
		assertEquals(5.0, spectra.get(0).getIntensityAt(2));
		// With '?' in PEPMASS the charge comes from the CHARGE line and the intensity defaults to
		// 1.0.
		assertEquals(2, spectra.get(1).getPrecursor().getChargeState());
		assertEquals(1.0, spectra.get(1).getPrecursor().getIntensity());
	}

	@Test
	void smileMsChargeBeforePepmassAndPepmassWithoutIntensity() {
		// The first block puts CHARGE before PEPMASS; the second has a PEPMASS with only an m/z
		// and a trailing space.
		List<JPLFragmentationSpectrum> spectra = readAll(new JPLSpectrumParserMGFSmileMS(stream(
				"BEGIN IONS\nCHARGE=2+\nPEPMASS=512.3 1200\n110.1 55\nEND IONS\nBEGIN IONS\nPEPMASS=400.2 \n110.1 55\nEND IONS\n")));
		assertEquals(512.3, spectra.get(0).getPrecursor().getMz());
		// A CHARGE read before PEPMASS is still applied to the precursor made from PEPMASS.
		assertEquals(2, spectra.get(0).getPrecursor().getChargeState());
		assertEquals(400.2, spectra.get(1).getPrecursor().getMz());
		assertEquals(1.0, spectra.get(1).getPrecursor().getIntensity());
	}

	@Test
	void chargeStates() {
		// The sign may come before or after the digits.
		assertEquals(2, JPLCharge.string2chargestate("+2"));
		assertEquals(-3, JPLCharge.string2chargestate("3-"));
		assertThrows(NumberFormatException.class, () -> JPLCharge.string2chargestate("two"));
	}

	@Test
	void runStatisticsOverParsedSpectra() {
		List<JPLFragmentationSpectrum> spectra = readAll(new JPLSpectrumParserMGF(stream(MGF)));
		JPLSpectrumProperties properties = JPLSpectrumProperties.getInstance();

		// Bounds span the three blocks only: min 90.0 from the third block, max 330.3 from the
		// first; the header peak 100.5 is not among them. The interval query leaves the peak-count
		// field at 0.
		MSRunStats mz = properties.getIntervalMz(spectra.iterator());
		assertEquals(90.0, mz.getMinMz());
		assertEquals(330.3, mz.getMaxMz());
		assertEquals(0, mz.getMaxNbPeak());
		assertEquals(90.0, properties.getMinMz(spectra.iterator()));
		assertEquals(330.3, properties.getMaxMz(spectra.iterator()));

		// Peak counts per block are 3, 1 and 2, so the minimum is 1, the maximum is 3 and the
		// average is (3+1+2)/3 = 2.
		MSRunStats counts = properties.getNbPeakDistribution(spectra.iterator());
		assertEquals(1, counts.getMinNbPeak());
		assertEquals(3, counts.getMaxNbPeak());
		assertEquals(2, counts.getAvgNbPeak());
		// An empty iterator gives a minimum m/z of 0.0 instead of failing.
		assertEquals(0.0, properties.getIntervalMz(new ArrayList<JPLFragmentationSpectrum>().iterator()).getMinMz());
	}
}
