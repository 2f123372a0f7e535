package org.jalvifen.jpl.core.ms.spectrum.annot;

import java.io.Serializable;

import org.jalvifen.jpl.core.mol.polymer.pept.PeptideType;

/**
 * The fragment ion a peak is explained by: its type, its number of residues, its charge and its
 * number of 13C atoms (0 for the monoisotopic ion).
 */
public class FragmentAnnotation implements Serializable {

	private static final long serialVersionUID = 1L;

	private final PeptideType ionType;
	private final int length;
	private final int charge;
	private final int c13Number;

	public FragmentAnnotation(PeptideType ionType, int length, int charge, int c13Number) {
		this.ionType = ionType;
		this.length = length;
		this.charge = charge;
		this.c13Number = c13Number;
	}

	public PeptideType getIonType() {
		return ionType;
	}

	public int getCharge() {
		return charge;
	}

	public int c13Number() {
		return c13Number;
	}

	/**
	 * @return the type, the number of residues and, above charge 1, one '+' per charge, such as
	 *         "b3" or "y5++"
	 */
	@Override
	public String toString() {
		StringBuilder sb = new StringBuilder(ionType + String.valueOf(length));
		for (int i = 0; charge > 1 && i < charge; i++) {
			sb.append('+');
		}
		return sb.toString();
	}
}
