package org.jalvifen.jpl.core.mol.polymer.pept;

import java.io.Serializable;
import java.util.LinkedHashSet;
import java.util.Set;

import org.jalvifen.jpl.commons.base.record.RecordsCountUtils;
import org.jalvifen.jpl.core.mol.modif.Modification;
import org.jalvifen.jpl.core.mol.polymer.modif.BioPolymerModifContainer;
import org.jalvifen.jpl.core.mol.polymer.prot.Protein;

/**
 * A peptide: its one-letter sequence, its modifications, the proteins it belongs to and the
 * number of protons it carries.
 */
public class Peptide implements Serializable {

	private static final long serialVersionUID = 1L;

	private final String sequence;
	private final BioPolymerModifContainer modifs;
	private final Set<Protein> proteins;
	private final int protons;

	public static class Builder {

		private final String sequence;
		private final BioPolymerModifContainer modifs = new BioPolymerModifContainer();
		private final Set<Protein> proteins = new LinkedHashSet<Protein>();
		private int protons;

		public Builder(String sequence) {
			this.sequence = sequence;
		}

		/**
		 * Starts from a copy of the peptide: sequence, modifications, proteins and protons.
		 */
		public Builder(Peptide peptide) {
			this(peptide.sequence);
			for (int position : peptide.modifs.getSortedIndices()) {
				for (Modification modif : peptide.modifs.getModifsAt(position)) {
					modifs.addModifAt(modif, position);
				}
			}
			proteins.addAll(peptide.proteins);
			protons = peptide.protons;
		}

		/**
		 * @param position0 the 0-based position of the modified residue
		 */
		public Builder addModifAt(Modification modif, int position0) {
			modifs.addModifAt(modif, position0);
			return this;
		}

		public Builder protons(int protons) {
			this.protons = protons;
			return this;
		}

		public Peptide build() {
			return new Peptide(this);
		}
	}

	private Peptide(Builder builder) {
		sequence = builder.sequence;
		modifs = builder.modifs;
		proteins = builder.proteins;
		protons = builder.protons;
	}

	/**
	 * @return the one-letter sequence, without modifications
	 */
	public String toAAString() {
		return sequence;
	}

	/**
	 * @return the one-letter sequence, without modifications
	 */
	public String toSymbolString() {
		return sequence;
	}

	public char charAt(int index) {
		return sequence.charAt(index);
	}

	public boolean hasModifs() {
		return !modifs.getSortedIndices().isEmpty();
	}

	public BioPolymerModifContainer getModifs() {
		return modifs;
	}

	/**
	 * @return the number of protons the peptide carries (its charge)
	 */
	public int getProtons() {
		return protons;
	}

	/**
	 * Adds a protein this peptide belongs to.
	 */
	public void belongsToProtein(Protein protein) {
		proteins.add(protein);
	}

	public Set<Protein> getProteins() {
		return proteins;
	}

	/**
	 * @return the sequence with the mass difference of each modified residue after it, such as
	 *         "PEPM(15.9949)TIDE"
	 */
	@Override
	public String toString() {
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < sequence.length(); i++) {
			sb.append(sequence.charAt(i));
			if (!modifs.getModifsAt(i).isEmpty()) {
				sb.append("(" + RecordsCountUtils.eval(modifs.getModifsAt(i)) + ")");
			}
		}
		return sb.toString();
	}
}
