package org.jalvifen.jpl.core.mol.monomer.aa;

/**
 * The 20 amino acids, each with the formula of its residue (the amino acid less a water).
 */
public enum AminoAcid {

	A("C3H5NO"), R("C6H12N4O"), N("C4H6N2O2"), D("C4H5NO3"), C("C3H5NOS"),
	E("C5H7NO3"), Q("C5H8N2O2"), G("C2H3NO"), H("C6H7N3O"), I("C6H11NO"),
	L("C6H11NO"), K("C6H12N2O"), M("C5H9NOS"), F("C9H9NO"), P("C5H7NO"),
	S("C3H5NO2"), T("C4H7NO2"), W("C11H10N2O"), Y("C9H9NO2"), V("C5H9NO");

	private final String residueFormula;

	AminoAcid(String residueFormula) {
		this.residueFormula = residueFormula;
	}

	/**
	 * @return the residue formula, such as "C3H5NO" for alanine
	 */
	public String getResidueFormula() {
		return residueFormula;
	}

	/**
	 * @param letter the one-letter code
	 * @return the amino acid of this code
	 * @throws IllegalArgumentException for a letter that is none of the 20 codes
	 */
	public static AminoAcid valueOf(char letter) {
		return valueOf(String.valueOf(letter));
	}
}
