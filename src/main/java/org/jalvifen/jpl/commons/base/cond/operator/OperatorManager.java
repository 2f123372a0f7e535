package org.jalvifen.jpl.commons.base.cond.operator;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.jalvifen.jpl.commons.base.cond.operator.api.Operator;
import org.jalvifen.jpl.commons.base.cond.operator.impl.OperatorApproxEquals;
import org.jalvifen.jpl.commons.base.cond.operator.impl.OperatorEquals;
import org.jalvifen.jpl.commons.base.cond.operator.impl.OperatorGreaterThan;
import org.jalvifen.jpl.commons.base.cond.operator.impl.OperatorLowerThan;

/**
 * Finds the operators of string conditions by their symbols: "==", "~=", ">" and "<".
 */
public final class OperatorManager {

	private static final OperatorManager INSTANCE = new OperatorManager();

	/** "lvar OP rvalue", split at the first operator symbol */
	private static final Pattern CONDITION_FORMAT = Pattern.compile("\\s*(.*?)\\s*(==|~=|>|<)\\s*(.*?)\\s*");

	/**
	 * Thrown when a string holds no known operator.
	 */
	public static class InvalidOperatorException extends Exception {

		private static final long serialVersionUID = 1L;

		public InvalidOperatorException(String message) {
			super(message);
		}
	}

	/**
	 * Thrown when an operator is given operands it cannot compare.
	 */
	public static class InvalidOperatorRTException extends RuntimeException {

		private static final long serialVersionUID = 1L;

		public InvalidOperatorRTException(String message) {
			super(message);
		}
	}

	private OperatorManager() {}

	public static OperatorManager getInstance() {
		return INSTANCE;
	}

	/**
	 * @return a new operator for the symbol
	 * @throws InvalidOperatorException if no operator has that symbol
	 */
	public Operator<?, ?> getOperator(String symbol) throws InvalidOperatorException {
		switch (symbol) {
		case "==":
			return OperatorEquals.newInstance();
		case "~=":
			return OperatorApproxEquals.newInstance();
		case ">":
			return new OperatorGreaterThan();
		case "<":
			return new OperatorLowerThan();
		default:
			throw new InvalidOperatorException("'" + symbol + "': unknown operator");
		}
	}

	/**
	 * Splits a condition at its operator, e.g. "xcorr > 2.5" gives {"xcorr", ">", "2.5"}.
	 * 
	 * @throws InvalidOperatorException if the condition holds no operator symbol
	 */
	public String[] getLvalueOpRvalue(String condition) throws InvalidOperatorException {
		Matcher matcher = CONDITION_FORMAT.matcher(condition);
		if (!matcher.matches())
			throw new InvalidOperatorException("'" + condition + "': no operator");
		return new String[] { matcher.group(1), matcher.group(2), matcher.group(3) };
	}
}
