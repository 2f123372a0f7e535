package org.jalvifen.jpl.core.mol.polymer.modif;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.TreeMap;

import org.jalvifen.jpl.core.mol.modif.Modification;

/**
 * The modifications of a polymer by position (0-based); a position may hold several.
 */
public class BioPolymerModifContainer implements Serializable {

	private static final long serialVersionUID = 1L;

	private final TreeMap<Integer, List<Modification>> modifs = new TreeMap<Integer, List<Modification>>();

	/**
	 * Adds a modification at a position.
	 */
	public void addModifAt(Modification modif, int position) {
		modifs.computeIfAbsent(position, k -> new ArrayList<Modification>()).add(modif);
	}

	/**
	 * @return the modified positions in ascending order
	 */
	public List<Integer> getSortedIndices() {
		return new ArrayList<Integer>(modifs.keySet());
	}

	/**
	 * @return the modifications at the position, an empty list if none
	 */
	public List<Modification> getModifsAt(int position) {
		return Collections.unmodifiableList(modifs.getOrDefault(position, Collections.<Modification>emptyList()));
	}
}
