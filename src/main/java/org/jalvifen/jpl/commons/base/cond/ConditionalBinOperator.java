/*
 * Combines two conditions with a binary boolean operator, chosen from a '&' or '|' character or
 * passed in directly. Both evaluate methods compute the left result, then the right, and pass the
 * two booleans to the operator's eval. The container variant first narrows the input for each side
 * to the variables that side depends on. Names and strings join the two operands around the
 * operator.
 */
package org.jalvifen.jpl.commons.base.cond;

import java.util.HashSet;
import java.util.Set;

import org.jalvifen.jpl.commons.base.TypedDataContainer;
import org.jalvifen.jpl.commons.base.cond.operator.api.Operator;
import org.jalvifen.jpl.commons.base.cond.operator.impl.OperatorAnd;
import org.jalvifen.jpl.commons.base.cond.operator.impl.OperatorOr;

/** 
 * Condition final class, that evaluates a binary composition operation using two Condition objects
 * 
 * - this object cannot be instantiated from outside the package
 * - this object cannot be inherited
 *
 * @param <T> base type ...
 */
final class ConditionalBinOperator<T> implements Condition<T> {

	private Operator op;
	private final Condition<T> left;
	private final Condition<T> right;
	
	public ConditionalBinOperator(char op, Condition<T> left, Condition<T> right) {
		switch (op) {
		case '&':
			this.op=OperatorAnd.getInstance();
			break;
		case '|':
			this.op=OperatorOr.getInstance();
			break;
		}
		this.left=left;
		this.right=right;
	}

	public ConditionalBinOperator(Operator op, Condition<T> left, Condition<T> right) {
		this.op=op;
		this.left=left;
		this.right=right;
	}

	/**
	 * Both sides are always evaluated before they are combined, so an exception from the right
	 * condition surfaces even when the left result alone would settle the outcome.
	 */
	public boolean evaluate(T object) {
		boolean leftBool = left.evaluate(object);
		boolean rightBool = right.evaluate(object);
		return op.eval(leftBool, rightBool);
	}

	public boolean evaluate(TypedDataContainer vars) {
		Set<String> leftVars = left.getDependentVariables();
		Set<String> rightVars = right.getDependentVariables();
		
		// Each side gets the container filtered by its own dependent variable names. A
		// ConditionImpl leaf lists only its lvar name, and one using the default name throws when
		// its input holds more than one datum.
		boolean leftBool = left.evaluate(vars.filter(leftVars));
		boolean rightBool = right.evaluate(vars.filter(rightVars));
		return op.eval(leftBool, rightBool);
	}

	public Set<String> getDependentVariables() {
		Set<String> set = new HashSet<String>();
		set.addAll(left.getDependentVariables());
		set.addAll(right.getDependentVariables());
		return set;
	}

	public void printStackCommands() {
		System.out.println("binary operator:\t'" + op + "'\n");
		left.printStackCommands();
		right.printStackCommands();
	}
	
	public Operator getOperator() {
		return op;
	}

	/**
	 * Negation is carried by the separate not-operator wrapper, not by this composite.
	 */
	public boolean isNotCondition() {
		return false;
	}
	
    public String getName() {
        StringBuilder sb = new StringBuilder();
        sb.append(left.getName());
        sb.append(op.getName());
        sb.append(right.getName());
        return sb.toString();
    }
    
    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder();
        sb.append("{");sb.append(left);sb.append("}");        
        sb.append(" ");sb.append(op);sb.append(" ");
        sb.append("{");sb.append(right);sb.append("}");
        return sb.toString();
    }
}
