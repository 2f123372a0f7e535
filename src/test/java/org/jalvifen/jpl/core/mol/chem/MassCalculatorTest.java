/*
 * Tests MassCalculator's monoisotopic and average instances on residues, whole peptides and
 * modified peptides. It also checks how modifications print in a peptide's string form and in
 * SPTXTWriter's Mods comment.
 */
package org.jalvifen.jpl.core.mol.chem;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import org.jalvifen.jpl.core.mol.modif.ModificationFactory;
import org.jalvifen.jpl.core.mol.monomer.aa.AminoAcid;
import org.jalvifen.jpl.core.mol.polymer.pept.Peptide;
import org.jalvifen.jpl.io.ms.writer.SPTXTWriter;
import org.junit.jupiter.api.Test;

class MassCalculatorTest {

	static final MassCalculator MONO = MassCalculator.getMonoAccuracyInstance();
	static final MassCalculator AVG = MassCalculator.getAvgAccuracyInstance();

	@Test
	void residueAndPeptideMasses() {
		// A residue fetched by character and the AminoAcid constant give the same mass.
		assertEquals(131.04049, MONO.getMass(AminoAcid.valueOf('M')), 1e-5);
		assertEquals(131.1961, AVG.getMass(AminoAcid.M), 1e-3);
		assertEquals(799.35996, MONO.getMass(new Peptide.Builder("PEPTIDE").build()), 1e-5);
		assertEquals(799.8225, AVG.getMass(new Peptide.Builder("PEPTIDE").build()), 1e-3);
		assertEquals("monoisotopic", MONO.toString());
		assertEquals("average", AVG.toString());
		// B is not accepted as an amino acid; neither is X inside a peptide, which makes the
		// peptide's mass fail.
		assertThrows(IllegalArgumentException.class, () -> AminoAcid.valueOf('B'));
		assertThrows(IllegalArgumentException.class, () -> MONO.getMass(new Peptide.Builder("PEPXIDE").build()));
	}

	@Test
	void modificationsAddTheirMassAndShow() {
		Peptide plain = new Peptide.Builder("PEPTMIDE").build();
		Peptide modified = new Peptide.Builder(plain)
				.addModifAt(ModificationFactory.valueOf(79.96633), 3)
				.addModifAt(ModificationFactory.valueOf(15.99491), 4)
				.addModifAt(ModificationFactory.valueOf(1.0), 4).build();
		// The added mass is 79.96633 + 15.99491 + 1.0 = 96.96124, the same for both accuracies.
		assertEquals(MONO.getMass(plain) + 96.96124, MONO.getMass(modified), 1e-6);
		assertEquals(AVG.getMass(plain) + 96.96124, AVG.getMass(modified), 1e-6);
		// Positions are zero-based (T is 3, M is 4), and the two shifts on M show as one sum,
		// 16.99491.
		assertEquals("PEPT(79.96633)M(16.99491)IDE", modified.toString());
		assertEquals("PEPTMIDE", modified.toSymbolString());
		// The count is 2 because the two shifts on M are merged into one modified position.
		assertEquals("Mods=2/3,T,79.96633/4,M,16.99491", SPTXTWriter.convert2ModsComment(modified));
		assertEquals("Mods=0", SPTXTWriter.convert2ModsComment(plain));
	}
}
