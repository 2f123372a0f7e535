package org.jalvifen.jpl.tools.qm.params;

/**
 * Thrown when a search parameter has a value it cannot have.
 */
public class SearchParamsException extends Exception {

	private static final long serialVersionUID = 1L;

	public SearchParamsException(String message) {
		super(message);
	}
}
