package org.jalvifen.jpl.commons.base.cond;

import java.util.Set;

import org.jalvifen.jpl.commons.base.TypedDataContainer;
import org.jalvifen.jpl.commons.base.cond.operator.api.Operator;

/**
 * A test on a value of type T, or on the named values of a TypedDataContainer.
 */
public interface Condition<T> {

	public boolean evaluate(T object);

	public boolean evaluate(TypedDataContainer input);

	/**
	 * @return the names of the container data the condition reads
	 */
	public Set<String> getDependentVariables();

	public void printStackCommands();

	public Operator<?, ?> getOperator();

	public boolean isNotCondition();

	public String getName();
}
