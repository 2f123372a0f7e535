package org.jalvifen.jpl.core.mol.modif;

/**
 * Makes modifications from mass differences.
 */
public class ModificationFactory {

	private ModificationFactory() {
	}

	/**
	 * @param massDiff the mass difference of the modification
	 * @return a modification of this mass difference
	 */
	public static Modification valueOf(double massDiff) {
		return new Modification(massDiff);
	}
}
