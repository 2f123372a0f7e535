/*
 * Checks that a SpectrumProcessorManager holding an IntensityTransformer returns a new peak list
 * scaled to its base peak, leaving the input list, its m/z values and its precursor untouched.
 */
package org.jalvifen.jpl.core.ms.spectrum.filter;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertSame;

import org.jalvifen.jpl.core.mol.polymer.pept.Peptide;
import org.jalvifen.jpl.core.ms.spectrum.PeakList;
import org.jalvifen.jpl.core.ms.spectrum.PeakListImpl;
import org.jalvifen.jpl.core.ms.spectrum.PeakListSetter;
import org.jalvifen.jpl.core.ms.spectrum.editor.IntensityTransformer;
import org.jalvifen.jpl.core.ms.spectrum.peak.Peak;
import org.jalvifen.jpl.core.ms.spectrum.peak.PeakImpl;
import org.junit.jupiter.api.Test;

class SpectrumProcessorManagerTest {

	@Test
	void intensitiesAreScaledToTheBasePeak() {
		PeakListImpl peaks = new PeakListImpl(new double[] { 100, 200, 300 }, new double[] { 20, 80, 40 });
		Peak precursor = new PeakImpl.Builder(new Peptide.Builder("PEPTIDE").build()).charge(2).build();
		PeakListSetter.getInstance().setPrecursor(peaks, precursor);
		SpectrumProcessorManager manager = new SpectrumProcessorManager();
		manager.add(new IntensityTransformer(IntensityTransformer.BASE_PEAK));

		PeakList scaled = manager.transform(peaks);
		// Each intensity is divided by the largest, 80: 20 / 80 = 0.25 and 40 / 80 = 0.5.
		assertArrayEquals(new double[] { 0.25, 1, 0.5 }, scaled.getIntensities());
		// The input keeps its intensities, so transform builds a new list rather than editing the
		// one it got.
		assertArrayEquals(new double[] { 20, 80, 40 }, peaks.getIntensities());
		assertArrayEquals(peaks.getMzs(), scaled.getMzs());
		// The scaled list holds the same precursor object, not a copy.
		assertSame(precursor, scaled.getPrecursor());
		// (799.35996 + 2 * 1.00728) / 2
		assertEquals(400.68726, scaled.getPrecursor().getMz(), 1e-5);
	}
}
