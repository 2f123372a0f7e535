/*
 * Base for graph nodes that belong to an MSn run. Subclasses supply getId, and equals, hashCode
 * and toString all rely on that id, so two nodes with the same id count as the same node. The
 * static predicates pick nodes out of a graph by their concrete class.
 */
package org.jalvifen.jpl.msident.model.api;

import org.apache.commons.collections15.Predicate;
import org.jalvifen.jpl.commons.base.Registrable;
import org.jalvifen.jpl.commons.collection.graph.Node;
import org.jalvifen.jpl.msident.format.pepxml.io.MSnRun;
import org.jalvifen.jpl.msident.model.impl.MSMergeCandidate;
import org.jalvifen.jpl.msident.model.impl.MSSCandidate;
import org.jalvifen.jpl.msident.model.impl.PeptideCandidate;
import org.jalvifen.jpl.msident.model.impl.query.ProteinCandidate;

public abstract class AbstractMSIdentNode implements Node {

	protected MSnRun parentRun;

	/**
	 * A null run is rejected with IllegalArgumentException, so every node starts with a parent
	 * run.
	 */
	public AbstractMSIdentNode(MSnRun parentRun) {
		if (parentRun == null)
			throw new IllegalArgumentException("undefined MSn run parent");
		this.parentRun = parentRun;
	}

	/**
	 * @return the parent MSn run that annotated this search result
	 */
	public final MSnRun getParentRun() {
		return parentRun;
	}

	/**
	 * sets a new run parent.
	 * 
	 * @param parent
	 */
	public void setRunParent(MSnRun parent) {
		this.parentRun = parent;
	}

	/**
	 * @return an identifier that should be unique for each graph (PSM) node.
	 */
	abstract public String getId();

	/** inherit */
	@Override
	public boolean equals(Object o) {
		// Equality holds against any Registrable object whose getId matches, whatever its class.
		// An object that is not Registrable, including null, is never equal.
		if (o instanceof Registrable) {
			return this.getId().equals(((Registrable) o).getId());
		}
		return false;
	}

	/** inherit */
	@Override
	public int hashCode() {
		// The hash comes from the same id that equals compares. If getId changes after the node is
		// stored in a hash collection, lookups by the new id will miss it.
		return this.getId().hashCode();
	}

	/** inherit */
	@Override
	public String toString() {
		return this.getId();
	}

	/**
	 * Each predicate uses instanceof, so subclasses of the named class also match. toString gives
	 * each predicate a readable name.
	 */
	public static final Predicate<Node> MS_NODE_PREDICATE = new Predicate<Node>() {
		@Override
		public boolean evaluate(Node node) {
			return node instanceof MSSCandidate;
		}

		@Override
		public String toString() {
			return "MSScanCandidatePredicate";
		}
	};

	public static final Predicate<Node> MS_MERGED_NODE_PREDICATE = new Predicate<Node>() {
		@Override
		public boolean evaluate(Node node) {
			return node instanceof MSMergeCandidate;
		}

		@Override
		public String toString() {
			return "MSMergeCandidatePredicate";
		}
	};

	public static final Predicate<Node> PEP_NODE_PREDICATE = new Predicate<Node>() {
		@Override
		public boolean evaluate(Node node) {
			return node instanceof PeptideCandidate;
		}

		@Override
		public String toString() {
			return "PeptideCandidatePredicate";
		}
	};

	public static final Predicate<Node> PROT_NODE_PREDICATE = new Predicate<Node>() {
		@Override
		public boolean evaluate(Node node) {
			return node instanceof ProteinCandidate;
		}

		@Override
		public String toString() {
			return "ProteinCandidatePredicate";
		}
	};

}
