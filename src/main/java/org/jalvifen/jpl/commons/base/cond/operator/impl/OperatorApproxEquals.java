/*
 * Tests whether two numbers are close, comparing their double values against a tolerance fixed at
 * construction.
 */
package org.jalvifen.jpl.commons.base.cond.operator.impl;

import org.jalvifen.jpl.commons.base.cond.operator.api.Operator;

/**
 * |l - r| <= delta, for numbers.
 */
public final class OperatorApproxEquals implements Operator<Number, Number> {

	public static final double DEFAULT_DELTA = 0.01;

	private final double delta;

	private OperatorApproxEquals(double delta) {
		this.delta = delta;
	}

	/**
	 * @return an operator with the default delta, {@value #DEFAULT_DELTA}
	 */
	public static OperatorApproxEquals newInstance() {
		return new OperatorApproxEquals(DEFAULT_DELTA);
	}

	public double getDelta() {
		return delta;
	}

	@Override
	public String getName() {
		return "_approx_";
	}

	@Override
	public boolean isCompatibleOperands(Object lvalue, Number rvalue) {
		// The left value must be a Number and the right one non-null, as eval calls doubleValue on
		// both.
		return lvalue instanceof Number && rvalue != null;
	}

	@Override
	public boolean eval(Number lvalue, Number rvalue) {
		// The bound is inclusive. With the default delta, 2.5 and 2.505 match (difference 0.005),
		// while 2.5 and 2.52 do not (difference 0.02).
		return Math.abs(lvalue.doubleValue() - rvalue.doubleValue()) <= delta;
	}

	@Override
	public String toString() {
		return "~=";
	}
}
