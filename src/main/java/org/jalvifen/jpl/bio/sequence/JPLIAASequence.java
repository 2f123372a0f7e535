package org.jalvifen.jpl.bio.sequence;

/**
 * A sequence of amino acids.
 */
public interface JPLIAASequence {

	public String toAAString();

	public int length();

	/**
	 * @return the amino acid at index, encoded as by
	 *         {@link org.jalvifen.jpl.bio.molecule.aa.JPLAAEncoding}
	 */
	public byte getAAByteAt(int index);
}
