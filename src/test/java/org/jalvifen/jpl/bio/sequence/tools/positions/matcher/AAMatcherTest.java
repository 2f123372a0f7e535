/*
 * Checks that residue matchers, once given a FASTA entry, iterate the zero-based start positions
 * of their matches: a single-letter matcher for one amino acid and a motif matcher given a
 * bracketed pattern.
 */
package org.jalvifen.jpl.bio.sequence.tools.positions.matcher;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import java.util.ArrayList;
import java.util.List;

import org.jalvifen.jpl.bio.exceptions.JPLAACharUndefinedException;
import org.jalvifen.jpl.bio.sequence.io.fasta.JPLFastaEntry;
import org.jalvifen.jpl.bio.sequence.io.fasta.JPLFastaHeader;
import org.jalvifen.jpl.bio.sequence.tools.positions.JPLAbstractSequencePositioner;
import org.junit.jupiter.api.Test;

class AAMatcherTest {

	/**
	 * Zero-based residues: M0 A1 K2 M3 K4 A5 K6 K7.
	 */
	static final JPLFastaEntry ENTRY = new JPLFastaEntry(new JPLFastaHeader("P1"), "MAKMKAKK");

	/**
	 * setSequence must come before iterating, since the positioner walks the sequence it was last
	 * given.
	 */
	static List<Integer> positions(JPLAbstractSequencePositioner positioner) {
		positioner.setSequence(ENTRY);
		List<Integer> positions = new ArrayList<Integer>();
		for (int position : positioner) {
			positions.add(position);
		}
		return positions;
	}

	@Test
	void simpleMatcherGivesEachResidue() throws JPLAACharUndefinedException {
		assertEquals(List.of(2, 4, 6, 7), positions(new JPLSimpleAAMatcher('K')));
		assertEquals(List.of(), positions(new JPLSimpleAAMatcher('W')));
		// A character that is not an amino acid code is refused when the matcher is built.
		assertThrows(JPLAACharUndefinedException.class, () -> new JPLSimpleAAMatcher('#'));
	}

	@Test
	void motifMatcherGivesEachMatchStart() {
		assertEquals(List.of(0, 3), positions(new JPLMotifAAMatcher("[M]")));
		// K followed by A, M or K matches at K2-M3, K4-A5 and K6-K7; K7 ends the sequence, so it
		// starts no match.
		assertEquals(List.of(2, 4, 6), positions(new JPLMotifAAMatcher("K[AMK]")));
		assertThrows(RuntimeException.class, () -> new JPLMotifAAMatcher("[A"));
	}
}
