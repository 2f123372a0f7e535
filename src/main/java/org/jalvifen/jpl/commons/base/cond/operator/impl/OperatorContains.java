/*
 * Tests whether a collection holds an element or a string holds a substring, choosing the case by
 * the left value's class.
 */
package org.jalvifen.jpl.commons.base.cond.operator.impl;

import java.util.Collection;

import org.jalvifen.jpl.commons.base.cond.operator.api.Operator;

/**
 * The collection l holds r, or the string l holds the string of r.
 */
public final class OperatorContains implements Operator<Object, Object> {

	@Override
	public String getName() {
		return "_contains_";
	}

	@Override
	public boolean isCompatibleOperands(Object lvalue, Object rvalue) {
		return lvalue instanceof Collection || lvalue instanceof String;
	}

	@Override
	public boolean eval(Object lvalue, Object rvalue) {
		if (lvalue instanceof Collection)
			return ((Collection<?>) lvalue).contains(rvalue);
		// The right value is turned into text first, so "a1" contains 1 is true. A null right
		// value becomes "null".
		return ((String) lvalue).contains(String.valueOf(rvalue));
	}

	@Override
	public String toString() {
		return "contains";
	}
}
