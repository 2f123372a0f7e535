package org.jalvifen.jpl.tools.qm.matching;

import org.jalvifen.jpl.core.mol.modif.ModificationFactory;
import org.jalvifen.jpl.core.mol.polymer.modif.ModifContainerManager;
import org.jalvifen.jpl.core.mol.polymer.pept.Peptide;

/**
 * Places the mass difference of an open modification match on the library peptide.
 */
public class ModificationPositioning {

	private ModificationPositioning() {
	}

	/**
	 * @param libPeptide the peptide of the library spectrum, or null
	 * @param posHist for each residue, the evidence of the modification there
	 * @param deltaMass the query precursor mass less the library precursor mass
	 * @param tol the largest mass difference taken as no modification
	 * @param manager the manager of the modification containers (the peptide builder makes its own)
	 * @return the library peptide with the mass difference on the first residue of most evidence,
	 *         the library peptide itself when the difference is within the tolerance, null without
	 *         a library peptide
	 */
	public static Peptide getQueryPeptide(Peptide libPeptide, int[] posHist, double deltaMass, double tol, ModifContainerManager manager) {
		if (libPeptide == null || Math.abs(deltaMass) <= tol) {
			return libPeptide;
		}
		int best = 0;
		for (int i = 1; i < posHist.length; i++) {
			if (posHist[i] > posHist[best]) {
				best = i;
			}
		}
		return new Peptide.Builder(libPeptide).addModifAt(ModificationFactory.valueOf(deltaMass), best).build();
	}
}
