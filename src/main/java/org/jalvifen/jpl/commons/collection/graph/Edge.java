package org.jalvifen.jpl.commons.collection.graph;

import org.jalvifen.jpl.commons.base.Registrable;
import org.jalvifen.jpl.commons.base.TypedDatum;

/**
 * An edge of a graph, known by its id, that holds named variables.
 */
public interface Edge extends Registrable {

	/**
	 * @return the variable of that name, or null
	 */
	public TypedDatum<?> getVariable(String param);

	/**
	 * @return the variable of that name as the given type, or null
	 */
	public <T> TypedDatum<T> getTypedVariable(String param, TypedDatum.Type<T> type);

	/**
	 * @return the text of the variables
	 */
	public String getStringValues();
}
