package org.jalvifen.jpl.commons.collection.graph;

import org.jalvifen.jpl.commons.base.Registrable;

/**
 * A vertex of a graph, known by its id.
 */
public interface Node extends Registrable {
}
