package org.jalvifen.jpl.core.mol.chem;

import java.util.EnumMap;
import java.util.Map;

import org.jalvifen.jpl.bio.exceptions.JPLFormulaExpressionParseException;
import org.jalvifen.jpl.bio.molecule.JPLMolecularExpression;
import org.jalvifen.jpl.bio.sequence.JPLTerminus;
import org.jalvifen.jpl.commons.base.record.RecordsCountUtils;
import org.jalvifen.jpl.commons.ms.JPLMassAccuracy;
import org.jalvifen.jpl.core.mol.monomer.aa.AminoAcid;
import org.jalvifen.jpl.core.mol.polymer.pept.Peptide;

/**
 * Computes residue and peptide masses, either monoisotopic or average.
 */
public class MassCalculator {

	/** mass of a proton */
	private static final double PROTON_MASS = 1.007276466812;

	private static final MassCalculator MONO = new MassCalculator(JPLMassAccuracy.MONOISOTOPIC);
	private static final MassCalculator AVG = new MassCalculator(JPLMassAccuracy.AVERAGE);

	private final JPLMassAccuracy accuracy;
	private final Map<AminoAcid, Double> residueMasses = new EnumMap<AminoAcid, Double>(AminoAcid.class);

	private MassCalculator(JPLMassAccuracy accuracy) {
		this.accuracy = accuracy;
		for (AminoAcid aa : AminoAcid.values()) {
			try {
				JPLMolecularExpression formula = new JPLMolecularExpression("+" + aa.getResidueFormula());
				residueMasses.put(aa, accuracy == JPLMassAccuracy.MONOISOTOPIC
						? formula.getMonoIsotopicDeltaMass() : formula.getAvgDeltaMass());
			} catch (JPLFormulaExpressionParseException e) {
				throw new IllegalStateException(e);
			}
		}
	}

	public static MassCalculator getMonoAccuracyInstance() {
		return MONO;
	}

	public static MassCalculator getAvgAccuracyInstance() {
		return AVG;
	}

	/**
	 * @return the residue mass of the amino acid
	 */
	public double getMass(AminoAcid aa) {
		return residueMasses.get(aa);
	}

	/**
	 * @return the neutral mass of the peptide: its residues, a water and its modifications
	 * @throws IllegalArgumentException for a letter that is no amino acid
	 */
	public double getMass(Peptide peptide) {
		double mass = JPLTerminus.PeptideN.getDeltaMass(accuracy) + JPLTerminus.PeptideC.getDeltaMass(accuracy);
		for (char letter : peptide.toAAString().toCharArray()) {
			mass += getMass(AminoAcid.valueOf(letter));
		}
		for (int position : peptide.getModifs().getSortedIndices()) {
			mass += RecordsCountUtils.eval(peptide.getModifs().getModifsAt(position));
		}
		return mass;
	}

	/**
	 * @return the m/z of an ion of the given neutral mass carrying charge protons
	 */
	public static double getMz(double mass, int charge) {
		return (mass + charge * PROTON_MASS) / charge;
	}

	/**
	 * @return "monoisotopic" or "average", as pepXML writes the mass type
	 */
	@Override
	public String toString() {
		return accuracy.name().toLowerCase();
	}
}
