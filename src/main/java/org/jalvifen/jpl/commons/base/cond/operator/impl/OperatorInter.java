/*
 * Tests whether two sets share at least one element.
 */
package org.jalvifen.jpl.commons.base.cond.operator.impl;

import java.util.Collections;
import java.util.Set;

import org.jalvifen.jpl.commons.base.cond.operator.api.Operator;

/**
 * The sets l and r have an element in common.
 */
public final class OperatorInter implements Operator<Set<?>, Set<?>> {

	@Override
	public String getName() {
		return "_inter_";
	}

	@Override
	public boolean isCompatibleOperands(Object lvalue, Set<?> rvalue) {
		// The left value must be a Set, because eval passes it to Collections.disjoint.
		return lvalue instanceof Set && rvalue != null;
	}

	@Override
	public boolean eval(Set<?> lvalue, Set<?> rvalue) {
		// disjoint is true when no element is shared, so it is negated. An empty set therefore
		// never matches.
		return !Collections.disjoint(lvalue, rvalue);
	}

	@Override
	public String toString() {
		return "inter";
	}
}
