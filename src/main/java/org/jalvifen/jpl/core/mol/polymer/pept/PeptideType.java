package org.jalvifen.jpl.core.mol.polymer.pept;

import org.jalvifen.jpl.bio.sequence.JPLTerminus;
import org.jalvifen.jpl.commons.ms.JPLMassAccuracy;

/**
 * The fragment types a peptide is annotated with. Each takes its sense and delta mass from its
 * {@link JPLTerminus}; N-terminal fragments also carry the peptide's N-terminal group (+H),
 * C-terminal ones its C-terminal group (+OH).
 */
public enum PeptideType {

	B(JPLTerminus.FragmentB), Y(JPLTerminus.FragmentY);

	private final JPLTerminus terminus;

	PeptideType(JPLTerminus terminus) {
		this.terminus = terminus;
	}

	public boolean isNtFragment() {
		return terminus.isNFragment();
	}

	public boolean isCtFragment() {
		return terminus.isCFragment();
	}

	/**
	 * @return the mass a fragment of this type adds to the sum of its residues
	 */
	public double getDeltaMass(JPLMassAccuracy accuracy) {
		JPLTerminus group = isNtFragment() ? JPLTerminus.PeptideN : JPLTerminus.PeptideC;
		return group.getDeltaMass(accuracy) + terminus.getDeltaMass(accuracy);
	}

	/**
	 * @return the code of the fragment type, such as "b"
	 */
	@Override
	public String toString() {
		return terminus.getCode();
	}
}
