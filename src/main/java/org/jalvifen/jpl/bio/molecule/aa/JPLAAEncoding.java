package org.jalvifen.jpl.bio.molecule.aa;

import org.jalvifen.jpl.bio.exceptions.JPLAACharUndefinedException;

/**
 * Encodes the one-letter amino-acid codes (the 20 residues and B, Z, X, U, O) as bytes: the
 * letter's own code.
 */
public final class JPLAAEncoding {

	private static final String AA_LETTERS = "ACDEFGHIKLMNPQRSTVWYBZXUO";

	private JPLAAEncoding() {
	}

	public static byte toByte(char aa) throws JPLAACharUndefinedException {
		if (AA_LETTERS.indexOf(aa) < 0) {
			throw new JPLAACharUndefinedException("'" + aa + "' is not an amino-acid letter");
		}
		return (byte) aa;
	}
}
