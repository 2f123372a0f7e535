package org.jalvifen.jpl.commons.collection.graph;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;

import org.apache.commons.collections15.Predicate;
import org.jalvifen.jpl.commons.base.Registrable;

import edu.uci.ics.jung.graph.KPartiteGraph;
import edu.uci.ics.jung.graph.SparseGraph;
import edu.uci.ics.jung.graph.util.EdgeType;

/**
 * A graph whose vertices fall into partitions, each given by a predicate. The graph is a node
 * itself, known by its id. The collections the partition methods return are copies, so the graph
 * may be changed while they are iterated.
 * 
 * @param <V> the vertex type
 * @param <E> the edge type
 */
public class KPartiteGraphImpl<V extends Registrable, E> extends SparseGraph<V, E> implements KPartiteGraph<V, E>, Node {

	private static final long serialVersionUID = 1L;

	private final List<Predicate<V>> partitions;
	private final boolean directed;
	private String id;

	private KPartiteGraphImpl(List<Predicate<V>> partitions, boolean directed) {
		this.partitions = partitions;
		this.directed = directed;
	}

	/**
	 * @param partitions the predicates of the partitions
	 * @param directed true if the edges added go from their first vertex to their second
	 */
	public static <V extends Registrable, E> KPartiteGraphImpl<V, E> newInstance(List<Predicate<V>> partitions,
			boolean directed) {
		return new KPartiteGraphImpl<V, E>(partitions, directed);
	}

	public void setId(String id) {
		this.id = id;
	}

	@Override
	public String getId() {
		return id;
	}

	@Override
	public EdgeType getDefaultEdgeType() {
		return directed ? EdgeType.DIRECTED : EdgeType.UNDIRECTED;
	}

	@Override
	public Collection<Predicate<V>> getPartitions() {
		return partitions;
	}

	/**
	 * @return the vertices of the partition
	 */
	@Override
	public Collection<V> getVertices(Predicate<V> partition) {
		return getVertices(Collections.singletonList(partition));
	}

	/**
	 * @return the vertices of any of the partitions
	 */
	public Collection<V> getVertices(Collection<Predicate<V>> partitions) {
		return filter(getVertices(), partitions);
	}

	/**
	 * @return the neighbors of the vertex in the partition
	 */
	public Collection<V> getNeighbors(V vertex, Predicate<V> partition) {
		return filter(getNeighbors(vertex), Collections.singletonList(partition));
	}

	/**
	 * @return the edges of the vertex whose other end is in the partition
	 */
	public Collection<E> getIncidentEdges(V vertex, Predicate<V> partition) {
		return getIncidentEdges(vertex, Collections.singletonList(partition));
	}

	/**
	 * @return the edges of the vertex whose other end is in any of the partitions
	 */
	public Collection<E> getIncidentEdges(V vertex, Collection<Predicate<V>> partitions) {
		List<E> edges = new ArrayList<E>();
		for (E edge : getIncidentEdges(vertex)) {
			if (passes(getOpposite(vertex, edge), partitions))
				edges.add(edge);
		}
		return edges;
	}

	/**
	 * @return the vertex of that id, or null
	 */
	public V getVertex(String id) {
		for (V vertex : getVertices()) {
			if (vertex.getId().equals(id))
				return vertex;
		}
		return null;
	}

	private static <V> List<V> filter(Collection<V> vertices, Collection<Predicate<V>> partitions) {
		List<V> passed = new ArrayList<V>();
		for (V vertex : vertices) {
			if (passes(vertex, partitions))
				passed.add(vertex);
		}
		return passed;
	}

	private static <V> boolean passes(V vertex, Collection<Predicate<V>> partitions) {
		for (Predicate<V> partition : partitions) {
			if (partition.evaluate(vertex))
				return true;
		}
		return false;
	}
}
