package org.jalvifen.jpl.commons.base.cond;

import java.text.ParseException;
import java.text.ParsePosition;

import org.jalvifen.jpl.commons.base.builder.BuilderException;

/**
 * Translates an expression such as "xcorr > 2.5 & !(deltacn < 0.1 | expect > 1e-3)" into a
 * condition. Atoms are "lvar OP number" (see {@link ConditionImpl#valueOf(String)}); '!' binds
 * tightest, then '&', then '|'; parentheses group.
 * 
 * @param <T> the evaluated value type
 */
public final class ConditionInterpreter<T> {

	private ConditionInterpreter() {}

	public static <T> ConditionInterpreter<T> newInstance() {
		return new ConditionInterpreter<T>();
	}

	/**
	 * @throws ParseException if the expression is not well formed, at the offset of the fault
	 */
	public Condition<T> translate(String expression) throws ParseException {
		ParsePosition position = new ParsePosition(0);
		Condition<T> condition = parseBinary('|', expression, position);
		if (peek(expression, position) != 0)
			throw new ParseException("unexpected '" + expression.charAt(position.getIndex()) + "' in '"
					+ expression + "'", position.getIndex());
		return condition;
	}

	/**
	 * Reads operands joined by op: '|' joins '&' groups, '&' joins factors.
	 */
	private Condition<T> parseBinary(char op, String expression, ParsePosition position) throws ParseException {
		Condition<T> condition = parseOperand(op, expression, position);
		while (peek(expression, position) == op) {
			position.setIndex(position.getIndex() + 1);
			condition = new ConditionalBinOperator<T>(op, condition, parseOperand(op, expression, position));
		}
		return condition;
	}

	private Condition<T> parseOperand(char op, String expression, ParsePosition position) throws ParseException {
		if (op == '|')
			return parseBinary('&', expression, position);
		return parseFactor(expression, position);
	}

	/**
	 * Reads a negated factor, an expression in parentheses or an atom.
	 */
	private Condition<T> parseFactor(String expression, ParsePosition position) throws ParseException {
		char c = peek(expression, position);
		if (c == '!' || c == '(')
			position.setIndex(position.getIndex() + 1);
		if (c == '!')
			return new ConditionalUnaryNotOperator<T>(parseFactor(expression, position));
		if (c == '(') {
			Condition<T> condition = parseBinary('|', expression, position);
			if (peek(expression, position) != ')')
				throw new ParseException("missing ')' in '" + expression + "'", position.getIndex());
			position.setIndex(position.getIndex() + 1);
			return condition;
		}
		int start = position.getIndex();
		int end = start;
		while (end < expression.length() && "&|!()".indexOf(expression.charAt(end)) < 0)
			end++;
		position.setIndex(end);
		try {
			return ConditionImpl.valueOf(expression.substring(start, end));
		} catch (BuilderException e) {
			throw new ParseException(e.getMessage() + " in '" + expression + "'", start);
		}
	}

	/**
	 * Skips blanks.
	 * 
	 * @return the next character, or 0 at the end
	 */
	private static char peek(String expression, ParsePosition position) {
		int i = position.getIndex();
		while (i < expression.length() && Character.isWhitespace(expression.charAt(i)))
			i++;
		position.setIndex(i);
		return i < expression.length() ? expression.charAt(i) : 0;
	}
}
