/*
 * Joins two boolean results with a single shared instance, since the operator keeps no state.
 */
package org.jalvifen.jpl.commons.base.cond.operator.impl;

import org.jalvifen.jpl.commons.base.cond.operator.api.Operator;

/**
 * l or r, for booleans.
 */
public final class OperatorOr implements Operator<Boolean, Boolean> {

	private static final OperatorOr INSTANCE = new OperatorOr();

	private OperatorOr() {}

	public static OperatorOr getInstance() {
		return INSTANCE;
	}

	@Override
	public String getName() {
		return "_or_";
	}

	@Override
	public boolean isCompatibleOperands(Object lvalue, Boolean rvalue) {
		// A null or non-Boolean left value is refused here, because eval unboxes both operands and
		// would throw on null.
		return lvalue instanceof Boolean && rvalue != null;
	}

	@Override
	public boolean eval(Boolean lvalue, Boolean rvalue) {
		return lvalue || rvalue;
	}

	@Override
	public String toString() {
		return "|";
	}
}
