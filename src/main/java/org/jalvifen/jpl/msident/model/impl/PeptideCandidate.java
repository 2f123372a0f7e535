package org.jalvifen.jpl.msident.model.impl;

import java.util.HashSet;
import java.util.Set;

import org.jalvifen.jpl.commons.base.builder.BuilderException;
import org.jalvifen.jpl.commons.base.builder.InstanceBuilder;
import org.jalvifen.jpl.core.mol.modif.ModificationFactory;
import org.jalvifen.jpl.core.mol.polymer.pept.Peptide;
import org.jalvifen.jpl.core.mol.polymer.prot.Protein;
import org.jalvifen.jpl.msident.format.pepxml.io.MSnRun;
import org.jalvifen.jpl.msident.model.api.AbstractMSIdentNode;

public class PeptideCandidate extends AbstractMSIdentNode {

	// content
	private Peptide peptide;

	private String id;
	private int charge;
	private int annotatedMSScanId;

	public static class Builder implements InstanceBuilder<PeptideCandidate> {

		// compulsory
		private String sequence;
		private MSnRun parentRun;
		
		// optionnal
		private int charge;
		private Peptide.Builder peptideBuilder;
		private int annotatedMSScanId;
		/**
		 * Accession numbers are kept in a set, so duplicates are added to the peptide only once.
		 */
		private Set<String> accNumbers = new HashSet<String>();
		
		public Builder(MSnRun parentRun, String peptideSequence) {
			this.sequence = peptideSequence;
			this.peptideBuilder = new Peptide.Builder(peptideSequence);
			this.parentRun = parentRun;
		}
		
		/** @return the Peptide primary sequence */
		public String getPeptideSequence() {
			return this.sequence;
		}
	
		public Builder charge(int charge) {
			this.charge = charge;
			return this;
		}
		
		public Builder belongsToProtein(String accNumber) {
			accNumbers.add(accNumber);
			return this;
		}
		
		public Builder annotatedMSScanId(int annotatedMSScanId) {
			this.annotatedMSScanId = annotatedMSScanId;
			return this;
		}
		
		/**
		 * @param position location of the modification in the primary sequence
		 * @param mass modification mass value
		 * @return this builder
		 */
		public Builder addModificationAtPosition(final int position, final double mass) {
			this.peptideBuilder.addModifAt(ModificationFactory.valueOf(mass), position);
			return this;
		}
		
		@Override
		public PeptideCandidate build()	throws BuilderException {
			return new PeptideCandidate(this);
		}
		
	}
	
	/**
	 * Creates a new peptide candidate relative to a MS/MS run
	 *	
	 */
	public PeptideCandidate(MSnRun parentRun) {
		super(parentRun);
	}

	/** constructor used by the builder */
	public PeptideCandidate(Builder builder) {
		this(builder.parentRun);
		// The peptide must be built first, because the protein links and the id both use it.
		this.peptide = builder.peptideBuilder.build();
		
		// assign protein references
		for (String accNumber: builder.accNumbers) {
			this.peptide.belongsToProtein(Protein.newInstance(accNumber));
		}
		this.charge = builder.charge;
		this.annotatedMSScanId = builder.annotatedMSScanId;
		this.id = computeId();
	}

	/**
	 * @return the peptide attached to this candidate
	 */
	public Peptide getPeptide() {
		return peptide;
	}
	
	/**
	 * @return the parent charge that generated the peptide during the search
	 */
	public int getCharge() {
		return charge;
	}
	
	public int getAnnotatedMSScanId() {
		return annotatedMSScanId;
	}

	/**
	 * @return a String that uniquely identifies the peptide candidate (and the
	 *         options that generated it)
	 */
	private String computeId() {
		// For example, sequence "PEPTIDE" with charge 2 gives "PEPTIDE/2". The same sequence with
		// another charge is a distinct node.
		return peptide.toAAString() + "/" + charge;
	}

	/** {@inheritDoc} */
	public final String getId() {
		return id;
	}

}
