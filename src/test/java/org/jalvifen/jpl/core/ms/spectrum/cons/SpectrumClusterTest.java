/*
 * Checks that SpectrumCluster.Builder merges its spectra into a consensus peak list, keeping every
 * peak in m/z order along with the annotations, and the first spectrum's precursor.
 */
package org.jalvifen.jpl.core.ms.spectrum.cons;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.jalvifen.jpl.core.mol.polymer.pept.PeptideType;
import org.jalvifen.jpl.core.ms.spectrum.PeakList;
import org.jalvifen.jpl.core.ms.spectrum.PeakListImpl;
import org.jalvifen.jpl.core.ms.spectrum.PeakListSetter;
import org.jalvifen.jpl.core.ms.spectrum.annot.FragmentAnnotation;
import org.jalvifen.jpl.core.ms.spectrum.peak.PeakImpl;
import org.junit.jupiter.api.Test;

class SpectrumClusterTest {

	@Test
	void consensusMergesThePeaksWithTheFirstPrecursor() throws Exception {
		PeakListImpl first = new PeakListImpl(new double[] { 100, 300 }, new double[] { 1, 3 });
		PeakListImpl second = new PeakListImpl(new double[] { 50, 200, 300 }, new double[] { 5, 2, 4 });
		PeakListSetter.getInstance().setPrecursor(first, new PeakImpl.Builder(500, 1).charge(2).build());
		PeakListSetter.getInstance().setPrecursor(second, new PeakImpl.Builder(501, 1).charge(3).build());
		PeakListSetter.getInstance().addAnnotation(second, 1, new FragmentAnnotation(PeptideType.Y, 2, 1, 0));

		SpectrumCluster.Builder builder = new SpectrumCluster.Builder();
		builder.addSpectrum(PeakListImpl.emptyInstance());
		builder.reset();
		// reset drops the empty spectrum added before it, so only the two spectra that follow are
		// merged.
		assertTrue(builder.isEmpty());
		builder.addSpectrum(first);
		builder.addSpectrum(second);
		PeakList consensus = builder.build().getConsensusSpectrum();

		// Both peaks at 300 stay, with the first spectrum's intensity 3 before the second's 4.
		assertArrayEquals(new double[] { 50, 100, 200, 300, 300 }, consensus.getMzs());
		assertArrayEquals(new double[] { 5, 1, 2, 3, 4 }, consensus.getIntensities());
		// The y2 annotation sat at index 1 (m/z 200) of the second spectrum and moves to index 2
		// after merging.
		assertEquals("[y2]", consensus.getAnnotationsAt(2).toString());
		// The precursor is the first spectrum's (m/z 500), not the second's 501.
		assertEquals(500.0, consensus.getPrecursor().getMz());
	}
}
