/*
 * Wraps one condition and inverts each of its evaluate results, while dependent variables and the
 * operator pass through from the wrapped condition unchanged.
 */
package org.jalvifen.jpl.commons.base.cond;

import java.util.Set;

import org.jalvifen.jpl.commons.base.TypedDataContainer;
import org.jalvifen.jpl.commons.base.cond.operator.api.Operator;

final class ConditionalUnaryNotOperator<T> implements Condition<T> {
	Condition<T> operand;
	
	ConditionalUnaryNotOperator(Condition<T> operand) {
		this.operand=operand;
	}

	public boolean evaluate(T object) {
		return !operand.evaluate(object);
	}

	public boolean evaluate(TypedDataContainer vars) {
		return !operand.evaluate(vars);
	}

	public Set<String> getDependentVariables() {
		return operand.getDependentVariables();
	}

	public void printStackCommands() {
		System.out.println("unary operator:\t!");	
		operand.printStackCommands();
	}
	
	/**
	 * Returns the wrapped condition's own operator, so the inversion shows only through
	 * isNotCondition, which always returns true here.
	 */
	public Operator getOperator() {
		return operand.getOperator();
	}

	public boolean isNotCondition() {
		return true;
	}
	
	   /**
	    * The name is built from the operand's toString text, not its getName, with "_not_" in
	    * front.
	    */
	   public String getName() {
	        StringBuilder sb = new StringBuilder();
	        sb.append("_not_");
	        sb.append(operand);
	        return sb.toString();
	    }
	    
	@Override
	public String toString() {
		StringBuilder sb = new StringBuilder();
        sb.append("! {"); sb.append(operand);sb.append("}");
        return sb.toString();
	}
}
