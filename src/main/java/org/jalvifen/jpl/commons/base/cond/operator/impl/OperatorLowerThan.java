/*
 * Strict comparison of two numbers as doubles: true only when the left is smaller.
 */
package org.jalvifen.jpl.commons.base.cond.operator.impl;

import org.jalvifen.jpl.commons.base.cond.operator.api.Operator;

/**
 * l < r, for numbers compared as doubles.
 */
public final class OperatorLowerThan implements Operator<Number, Number> {

	@Override
	public String getName() {
		return "_lt_";
	}

	@Override
	public boolean isCompatibleOperands(Object lvalue, Number rvalue) {
		// The left value must be a Number and the right non-null, as eval unboxes both. For
		// example, 0.1 < 0.1 is false.
		return lvalue instanceof Number && rvalue != null;
	}

	@Override
	public boolean eval(Number lvalue, Number rvalue) {
		return lvalue.doubleValue() < rvalue.doubleValue();
	}

	@Override
	public String toString() {
		return "<";
	}
}
