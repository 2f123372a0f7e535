package org.jalvifen.jpl.commons.base.cond.operator.api;

/**
 * A binary operator giving a boolean; toString() gives its symbol.
 * 
 * @param <L> the left operand type
 * @param <R> the right operand type
 */
public interface Operator<L, R> {

	/**
	 * @return the name used in condition names, e.g. "_gt_"
	 */
	public String getName();

	/**
	 * @return true if eval can take these operands
	 */
	public boolean isCompatibleOperands(Object lvalue, R rvalue);

	public boolean eval(L lvalue, R rvalue);
}
