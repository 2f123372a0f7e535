package org.jalvifen.jpl.core.mol.polymer.pept.rule;

import java.util.Collections;
import java.util.List;

import org.jalvifen.jpl.bio.sequence.tools.positions.matcher.JPLMotifAAMatcher;
import org.jalvifen.jpl.core.mol.modif.Modification;

/**
 * A rule that modifies the residues its matcher finds, as a search declares it (for example an
 * oxidation of M). It only holds the rule: nothing applies it.
 */
public class EditionRule {

	/**
	 * One way to edit a matched residue: modifications applied one after the other.
	 */
	public static class EditionAction {

		private final List<AtomicAction> sequencialActions;
		private final boolean modifVariable;

		private EditionAction(List<AtomicAction> sequencialActions, boolean modifVariable) {
			this.sequencialActions = sequencialActions;
			this.modifVariable = modifVariable;
		}

		public List<AtomicAction> getSequencialActions() {
			return sequencialActions;
		}

		/**
		 * @return true if the modification may or may not be present, false if always present
		 */
		public boolean isModifVariable() {
			return modifVariable;
		}

		/**
		 * One modification.
		 */
		public static class AtomicAction {

			private final Modification modif;

			private AtomicAction(Modification modif) {
				this.modif = modif;
			}

			public Modification getModif() {
				return modif;
			}
		}
	}

	private final String id;
	private final JPLMotifAAMatcher matcher;
	private final List<EditionAction> alternativeActions;

	/**
	 * @param aminoAcids the residues modified, such as "M"
	 * @param modifiedMass the mass of a modified residue
	 * @param modif the modification
	 * @param variable true if the modification may or may not be present
	 */
	public EditionRule(String aminoAcids, double modifiedMass, Modification modif, boolean variable) {
		this.id = aminoAcids + ":" + modifiedMass;
		this.matcher = new JPLMotifAAMatcher("[" + aminoAcids + "]");
		this.alternativeActions = Collections.singletonList(new EditionAction(
				Collections.singletonList(new EditionAction.AtomicAction(modif)), variable));
	}

	/**
	 * @return the residues, a colon and the modified residue mass, such as "M:147.0354"
	 */
	public String getId() {
		return id;
	}

	/**
	 * @return the matcher of the residues the rule modifies
	 */
	public JPLMotifAAMatcher getMatcher() {
		return matcher;
	}

	/**
	 * @return the ways to edit a matched residue
	 */
	public List<EditionAction> getAlternativeActions() {
		return alternativeActions;
	}

	@Override
	public String toString() {
		return id;
	}
}
