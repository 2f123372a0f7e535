/*
 * Tests two values of any type for equality, and newInstance makes a fresh instance each time.
 */
package org.jalvifen.jpl.commons.base.cond.operator.impl;

import java.util.Objects;

import org.jalvifen.jpl.commons.base.cond.operator.api.Operator;

/**
 * l == r; two numbers are compared as doubles, so 3 equals 3.0.
 */
public final class OperatorEquals implements Operator<Object, Object> {

	public static OperatorEquals newInstance() {
		return new OperatorEquals();
	}

	@Override
	public String getName() {
		return "_eq_";
	}

	@Override
	public boolean isCompatibleOperands(Object lvalue, Object rvalue) {
		// Every pair is accepted, nulls included, since eval handles them itself.
		return true;
	}

	@Override
	public boolean eval(Object lvalue, Object rvalue) {
		// Numbers of different classes are compared by value: Integer 3 and Double 3.0 give true,
		// where Objects.equals would give false.
		if (lvalue instanceof Number && rvalue instanceof Number)
			return ((Number) lvalue).doubleValue() == ((Number) rvalue).doubleValue();
		// Otherwise equals decides, and two nulls count as equal.
		return Objects.equals(lvalue, rvalue);
	}

	@Override
	public String toString() {
		return "==";
	}
}
