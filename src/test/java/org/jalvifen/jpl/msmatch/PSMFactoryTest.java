/*
 * Checks two parts of spectrum matching. First, fragment annotation marks each experimental peak
 * with the peptide ions lying near it. Second, a peak list matcher pairs the peaks of two lists,
 * with and without resolving one-to-many conflicts. Both the factory and the matcher are reused
 * across calls: each process or computeMatch call replaces the result read back afterwards, while
 * the settings made between calls carry over to the next run.
 */
package org.jalvifen.jpl.msmatch;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

import org.jalvifen.jpl.core.mol.modif.ModificationFactory;
import org.jalvifen.jpl.core.mol.polymer.pept.Peptide;
import org.jalvifen.jpl.core.ms.spectrum.PeakList;
import org.jalvifen.jpl.core.ms.spectrum.PeakListImpl;
import org.jalvifen.jpl.core.ms.spectrum.annot.FragmentAnnotation;
import org.junit.jupiter.api.Test;

class PSMFactoryTest {

	/**
	 * Turns each peak's annotation list into its toString form, index by index, so a whole
	 * annotated list compares against one List.of; a peak without annotations gives "[]".
	 */
	static List<String> annotations(PeakList peakList) {
		List<String> texts = new ArrayList<String>();
		for (int i = 0; i < peakList.size(); i++) {
			texts.add(peakList.getAnnotationsAt(i).toString());
		}
		return texts;
	}

	@Test
	void annotatesBAndYIonsWithinTolerance() {
		// b2 227.1026, y5 574.2719, y5++ 287.6396, y1 148.0604; 400.0 matches nothing
		PeakList exp = new PeakListImpl(new double[] { 148.5, 227.2, 287.64, 400.0, 574.8 },
				new double[] { 1, 2, 3, 4, 5 });
		// The expected results put the builder's default tolerance between about 0.44 (148.5
		// against y1 148.0604, annotated) and 0.53 (574.8 against y5 574.2719, left empty).
		PSMFactory factory = new PSMFactory.Builder().build();

		// Three protons allow charge-2 fragments, so 287.64 is taken as y5++ (287.6396).
		factory.process(new Peptide.Builder("PEPTIDE").protons(3).build(), exp);
		PeakList annotated = factory.getUpdatedExpPeakList();
		assertEquals(List.of("[y1]", "[b2]", "[y5++]", "[]", "[]"), annotations(annotated));
		// Annotating leaves intensities as they were.
		assertEquals(3.0, annotated.getIntensities()[2]);
		assertFalse(annotated.hasAnnotationsAt(3));
		FragmentAnnotation y5 = annotated.getAnnotationsAt(2).get(0);
		assertTrue(y5.getIonType().isCtFragment() && !y5.getIonType().isNtFragment());
		assertEquals(2, y5.getCharge());

		// one or two protons: charge 1 only; a modification moves the ions that hold it
		factory.process(new Peptide.Builder("PEPTIDE").protons(2)
				.addModifAt(ModificationFactory.valueOf(-0.5), 0).build(), exp);
		// With two protons only charge 1 is tried, so y5++ goes; the -0.5 shift on residue 0 moves
		// b2 to 226.6026, 0.6 from 227.2, while y1 lacks that residue and still matches.
		assertEquals(List.of("[y1]", "[]", "[]", "[]", "[]"), annotations(factory.getUpdatedExpPeakList()));
		// A sequence holding J is refused.
		assertThrows(IllegalArgumentException.class,
				() -> factory.process(new Peptide.Builder("PEPJIDE").protons(2).build(), exp));
	}

	@Test
	void matcherResolvesConflictsUnlessDisabled() {
		// 100.0 and 100.3 both lie within the default tolerance of 100.2 (0.2 and 0.1 away), which
		// makes a conflict over list2 index 0.
		PeakList list1 = new PeakListImpl(new double[] { 100.0, 100.3, 200.0 }, new double[3]);
		PeakList list2 = new PeakListImpl(new double[] { 100.2, 300.0 }, new double[2]);
		PeakListMatcher matcher = PeakListMatcherImpl.newInstance();

		// Conflict resolution keeps only the closer peak, index 1 (100.3).
		matcher.computeMatch(list1, list2);
		assertEquals(Set.of(1), matcher.getAlignment().getMatchIndices1());
		assertEquals(Set.of(1), matcher.getAlignment().getMatchIndices1FromIndex2(0));

		// The switch stays on the matcher, so it holds for every later computeMatch, including the
		// one at 0.15.
		matcher.disableConflictResolution();
		matcher.computeMatch(list1, list2);
		assertEquals(Set.of(0, 1), matcher.getAlignment().getMatchIndices1FromIndex2(0));
		assertEquals(Set.of(0), matcher.getAlignment().getMatchIndices2FromIndex1(1));
		assertEquals(Set.of(0), matcher.getAlignment().getMatchIndices2());
		// 200.0 has no partner, so its set is empty rather than absent.
		assertEquals(Set.of(), matcher.getAlignment().getMatchIndices2FromIndex1(2));

		// At 0.15 only 100.3 (0.1 off) qualifies and 100.0 (0.2 off) drops out, even with
		// resolution still disabled.
		matcher.setTolerance(0.15);
		matcher.computeMatch(list1, list2);
		assertEquals(Set.of(1), matcher.getAlignment().getMatchIndices1());
	}
}
