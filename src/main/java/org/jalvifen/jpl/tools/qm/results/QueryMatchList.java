/*
 * Holds the library matches found for one query spectrum, in their given order.
 */
package org.jalvifen.jpl.tools.qm.results;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * The library matches of one query spectrum.
 */
public class QueryMatchList implements Serializable {

	private static final long serialVersionUID = 1L;

	private final List<LibrarySearchMatch> matches;

	public QueryMatchList(List<LibrarySearchMatch> matches) {
		// Copies the list so that later changes to the caller's list do not reach this one.
		this.matches = new ArrayList<LibrarySearchMatch>(matches);
	}

	public List<LibrarySearchMatch> getMatches() {
		return matches;
	}
}
