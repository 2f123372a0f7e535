package org.jalvifen.jpl.core.mol.polymer.prot;

import java.io.Serializable;

/**
 * A protein known by its accession number; two proteins with the same accession number are equal.
 */
public class Protein implements Serializable {

	private static final long serialVersionUID = 1L;

	private final String accNumber;

	private Protein(String accNumber) {
		this.accNumber = accNumber;
	}

	public static Protein newInstance(String accNumber) {
		return new Protein(accNumber);
	}

	/**
	 * @return the accession number, which identifies the protein
	 */
	public String getId() {
		return accNumber;
	}

	public String getAccNumber() {
		return accNumber;
	}

	@Override
	public boolean equals(Object o) {
		return o instanceof Protein && accNumber.equals(((Protein) o).accNumber);
	}

	@Override
	public int hashCode() {
		return accNumber.hashCode();
	}
}
