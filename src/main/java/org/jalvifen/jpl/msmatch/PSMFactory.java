package org.jalvifen.jpl.msmatch;

import java.util.ArrayList;
import java.util.List;

import org.jalvifen.jpl.commons.base.record.RecordsCountUtils;
import org.jalvifen.jpl.commons.ms.JPLMassAccuracy;
import org.jalvifen.jpl.core.mol.chem.MassCalculator;
import org.jalvifen.jpl.core.mol.monomer.aa.AminoAcid;
import org.jalvifen.jpl.core.mol.polymer.pept.Peptide;
import org.jalvifen.jpl.core.mol.polymer.pept.PeptideType;
import org.jalvifen.jpl.core.ms.spectrum.PeakList;
import org.jalvifen.jpl.core.ms.spectrum.PeakListImpl;
import org.jalvifen.jpl.core.ms.spectrum.PeakListSetter;
import org.jalvifen.jpl.core.ms.spectrum.annot.FragmentAnnotation;

/**
 * Annotates the peaks of an experimental peak list with the b and y ions of a peptide whose m/z
 * lie within the fragment tolerance (0.5, that of a new {@link PeakListMatcherImpl}).
 */
public class PSMFactory {

	private static final PeakListSetter SETTER = PeakListSetter.getInstance();

	private final PeakListMatcher matcher = PeakListMatcherImpl.newInstance();

	private PeakListImpl updatedExpPeakList;

	public static class Builder {

		public PSMFactory build() {
			return new PSMFactory();
		}
	}

	private PSMFactory() {
		matcher.disableConflictResolution();
	}

	/**
	 * Computes the monoisotopic b and y ions of the peptide, of charges 1 to max(1, z - 1) for a
	 * peptide of z protons, and annotates each experimental peak with the ions it matches.
	 * 
	 * @param peptide the peptide, with as many protons as its precursor's charge
	 * @param expPeakList the experimental peak list
	 * @throws IllegalArgumentException if the peptide holds a letter that is no amino acid
	 */
	public void process(Peptide peptide, PeakList expPeakList) {
		MassCalculator calc = MassCalculator.getMonoAccuracyInstance();
		int length = peptide.toAAString().length();
		double[] prefixMasses = new double[length + 1];
		for (int i = 0; i < length; i++) {
			prefixMasses[i + 1] = prefixMasses[i] + calc.getMass(AminoAcid.valueOf(peptide.charAt(i)))
					+ RecordsCountUtils.eval(peptide.getModifs().getModifsAt(i));
		}

		List<FragmentAnnotation> ions = new ArrayList<FragmentAnnotation>();
		List<Double> ionMzs = new ArrayList<Double>();
		for (int charge = 1; charge <= Math.max(1, peptide.getProtons() - 1); charge++) {
			for (int n = 1; n < length; n++) {
				ions.add(new FragmentAnnotation(PeptideType.B, n, charge, 0));
				ionMzs.add(MassCalculator.getMz(prefixMasses[n] + PeptideType.B.getDeltaMass(JPLMassAccuracy.MONOISOTOPIC), charge));
				ions.add(new FragmentAnnotation(PeptideType.Y, n, charge, 0));
				ionMzs.add(MassCalculator.getMz(prefixMasses[length] - prefixMasses[length - n]
						+ PeptideType.Y.getDeltaMass(JPLMassAccuracy.MONOISOTOPIC), charge));
			}
		}
		double[] mzs = new double[ionMzs.size()];
		for (int i = 0; i < mzs.length; i++) {
			mzs[i] = ionMzs.get(i);
		}
		matcher.computeMatch(new PeakListImpl(mzs, new double[mzs.length]), expPeakList);

		updatedExpPeakList = new PeakListImpl(expPeakList.getMzs().clone(), expPeakList.getIntensities().clone());
		SETTER.setPrecursor(updatedExpPeakList, expPeakList.getPrecursor());
		for (int ion : matcher.getAlignment().getMatchIndices1()) {
			for (int peak : matcher.getAlignment().getMatchIndices2FromIndex1(ion)) {
				SETTER.addAnnotation(updatedExpPeakList, peak, ions.get(ion));
			}
		}
	}

	/**
	 * @return the experimental peak list of the last process, with its peaks annotated
	 */
	public PeakList getUpdatedExpPeakList() {
		return updatedExpPeakList;
	}
}
