package org.jalvifen.jpl.bio.exceptions;

/**
 * Thrown when a molecular formula expression cannot be parsed.
 */
public class JPLFormulaExpressionParseException extends Exception {

	private static final long serialVersionUID = 1L;

	public JPLFormulaExpressionParseException(String message) {
		super(message);
	}
}
