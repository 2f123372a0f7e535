/*
 * Checks open-modification matching. The matcher moves library fragment peaks by the precursor
 * mass difference divided by each fragment charge the precursor allows. A peak moves only where
 * the moved peak meets a query peak and the unmoved one does not, and where the moved m/z stays
 * within the precursor mass bound. Also checks placing a mass difference on a library peptide at
 * its best-scoring residue.
 */
package org.jalvifen.jpl.tools.qm.matching;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;

import java.util.List;

import org.jalvifen.jpl.core.mol.polymer.modif.ModifContainerManager;
import org.jalvifen.jpl.core.mol.polymer.pept.Peptide;
import org.jalvifen.jpl.core.mol.polymer.pept.PeptideType;
import org.jalvifen.jpl.core.ms.spectrum.PeakList;
import org.jalvifen.jpl.core.ms.spectrum.PeakListImpl;
import org.jalvifen.jpl.core.ms.spectrum.PeakListSetter;
import org.jalvifen.jpl.core.ms.spectrum.annot.FragmentAnnotation;
import org.jalvifen.jpl.io.ms.MassSpectrum;
import org.jalvifen.jpl.io.ms.MassSpectrumImpl;
import org.junit.jupiter.api.Test;

class OpenModMatcherTest {

	static MassSpectrum spectrum(PeakListImpl peaks) {
		return new MassSpectrumImpl.Builder(1, peaks.size()).peakList(peaks).build();
	}

	@Test
	void libraryPeaksMoveOnlyWhereTheMovedPeakAloneMeetsTheQuery() {
		// Intensities 1 to 5 tag each library peak, so the output shows which peak ended where.
		PeakListImpl library = new PeakListImpl(new double[] { 200, 300, 400, 500, 900 }, new double[] { 1, 2, 3, 4, 5 });
		FragmentAnnotation y4 = new FragmentAnnotation(PeptideType.Y, 4, 1, 0);
		// The y4 annotation sits on the 900 peak to check that annotations follow their peaks.
		PeakListSetter.getInstance().addAnnotation(library, 4, y4);
		// 200: 1+ moved by 40 (beyond 300); 300: 2+ moved by 20; 400: met unmoved, stays though 440 is met;
		// 500: nothing met; 900: moved it would outweigh the precursor
		PeakListImpl query = new PeakListImpl(new double[] { 240, 320.2, 400, 440, 940 }, new double[] { 1, 1, 1, 1, 1 });
		// Arguments: precursor charge 3, mass bound 900, difference 40, tolerance 0.5; charge 3
		// allows fragments of charge 1 and 2, so shifts of 40 and 40/2 = 20 are tried.
		PeakList aligned = new OpenModMatcher(spectrum(query), spectrum(library), 3, 900, 40, 0.5).getAlignedSpectrum();
		// 300 becomes 320, its own m/z plus 20, not the query's 320.2.
		assertArrayEquals(new double[] { 240, 320, 400, 500, 900 }, aligned.getMzs());
		assertArrayEquals(new double[] { 1, 2, 3, 4, 5 }, aligned.getIntensities());
		assertEquals(List.of(y4), aligned.getAnnotationsAt(4));

		// a 2+ precursor has 1+ fragments only
		assertArrayEquals(new double[] { 240, 300, 400, 500, 940 },
				new OpenModMatcher(spectrum(query), spectrum(library), 2, 2000, 40, 0.5).getAlignedSpectrum().getMzs());
		// moved peaks are sorted again, with their annotations
		aligned = new OpenModMatcher(spectrum(query), spectrum(library), 2, 2000, -460, 0.5).getAlignedSpectrum();
		// With -460 at 1+, 900 moves to 440 and meets the query's 440; the list is sorted again,
		// so it lands between 400 and 500.
		assertArrayEquals(new double[] { 200, 300, 400, 440, 500 }, aligned.getMzs());
		// Intensity 5 now sits at index 3 and 4 at index 4, showing that the peaks were reordered.
		assertArrayEquals(new double[] { 1, 2, 3, 5, 4 }, aligned.getIntensities());
		assertEquals(List.of(y4), aligned.getAnnotationsAt(3));
	}

	@Test
	void theQueryPeptideCarriesTheMassDifferenceAtTheBestPosition() {
		Peptide library = new Peptide.Builder("PEPTIDEK").build();
		ModifContainerManager manager = ModifContainerManager.getInstance();
		// Scores 5 tie at T and I (indices 3 and 4); the first, T, takes the 16.
		assertEquals("PEPT(16.0)IDEK", ModificationPositioning.getQueryPeptide(library, new int[] { 0, 2, 0, 5, 5, 0, 0, 0 }, 16, 0.5, manager).toString());
		// With all scores zero the difference goes on residue 0.
		assertEquals("P(-18.0)EPTIDEK", ModificationPositioning.getQueryPeptide(library, new int[8], -18, 0.5, manager).toString());
		// A difference of 0.4, under the tolerance 0.5, returns the library peptide itself, not a
		// copy.
		assertSame(library, ModificationPositioning.getQueryPeptide(library, new int[8], 0.4, 0.5, manager));
		assertNull(ModificationPositioning.getQueryPeptide(null, new int[8], 16, 0.5, manager));
		// The calls above leave the library peptide's sequence unchanged.
		assertEquals("PEPTIDEK", library.toString());
	}
}
