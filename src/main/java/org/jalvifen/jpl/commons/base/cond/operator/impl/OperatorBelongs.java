/*
 * Tests whether the left value is a member of the right set, using the set's own contains.
 */
package org.jalvifen.jpl.commons.base.cond.operator.impl;

import java.util.Set;

import org.jalvifen.jpl.commons.base.cond.operator.api.Operator;

/**
 * l belongs to the set r.
 */
public final class OperatorBelongs implements Operator<Object, Set<?>> {

	@Override
	public String getName() {
		return "_belongs_";
	}

	@Override
	public boolean isCompatibleOperands(Object lvalue, Set<?> rvalue) {
		// Only the set must be present. Any left value, null included, is handed to contains.
		return rvalue != null;
	}

	@Override
	public boolean eval(Object lvalue, Set<?> rvalue) {
		return rvalue.contains(lvalue);
	}

	@Override
	public String toString() {
		return "belongs";
	}
}
