package org.jalvifen.jpl.bio.ms;

/**
 * A fragment ion of a peptide or a protein.
 */
public interface JPLIFragmentIon {

	/**
	 * The fragment ion types: a, b, c (N-terminal), x, y, z (C-terminal), and the protein and
	 * peptide N/C termini.
	 */
	public enum IonType {
		A, B, C, X, Y, Z, PTN, PTC, PDN, PDC
	}
}
