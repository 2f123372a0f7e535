/*
 * Joins two boolean results with a single shared instance, since the operator keeps no state.
 */
package org.jalvifen.jpl.commons.base.cond.operator.impl;

import org.jalvifen.jpl.commons.base.cond.operator.api.Operator;

/**
 * l and r, for booleans.
 */
public final class OperatorAnd implements Operator<Boolean, Boolean> {

	private static final OperatorAnd INSTANCE = new OperatorAnd();

	private OperatorAnd() {}

	public static OperatorAnd getInstance() {
		return INSTANCE;
	}

	@Override
	public String getName() {
		return "_and_";
	}

	@Override
	public boolean isCompatibleOperands(Object lvalue, Boolean rvalue) {
		// A null or non-Boolean left value is refused here, because eval unboxes both operands and
		// would throw on null.
		return lvalue instanceof Boolean && rvalue != null;
	}

	@Override
	public boolean eval(Boolean lvalue, Boolean rvalue) {
		return lvalue && rvalue;
	}

	@Override
	public String toString() {
		return "&";
	}
}
