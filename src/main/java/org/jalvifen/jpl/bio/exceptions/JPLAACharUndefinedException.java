package org.jalvifen.jpl.bio.exceptions;

/**
 * Thrown when a character is not an amino-acid letter.
 */
public class JPLAACharUndefinedException extends Exception {

	private static final long serialVersionUID = 1L;

	public JPLAACharUndefinedException(String message) {
		super(message);
	}
}
