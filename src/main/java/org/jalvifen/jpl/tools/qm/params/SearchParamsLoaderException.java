package org.jalvifen.jpl.tools.qm.params;

/**
 * Thrown when a search parameters file lacks a key.
 */
public class SearchParamsLoaderException extends Exception {

	private static final long serialVersionUID = 1L;

	public SearchParamsLoaderException(String message) {
		super(message);
	}
}
