package org.jalvifen.jpl.commons.collection.graph;

import org.apache.commons.collections15.Predicate;

import edu.uci.ics.jung.graph.Graph;

/**
 * Predicates on graph nodes.
 */
public class GraphPredicate {

	/**
	 * True for the nodes that are graphs themselves.
	 */
	public static class GraphInstancePredicate implements Predicate<Node> {

		@Override
		public boolean evaluate(Node node) {
			return node instanceof Graph;
		}
	}
}
