package org.jalvifen.jpl.core.mol.modif;

import java.io.Serializable;

/**
 * A modification of a residue, given by its mass difference.
 */
public class Modification implements Serializable {

	private static final long serialVersionUID = 1L;

	private final double massDiff;

	Modification(double massDiff) {
		this.massDiff = massDiff;
	}

	/**
	 * @return the mass difference the modification adds to its residue
	 */
	public Double getValue() {
		return massDiff;
	}
}
