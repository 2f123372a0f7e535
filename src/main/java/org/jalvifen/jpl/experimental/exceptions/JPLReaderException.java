package org.jalvifen.jpl.experimental.exceptions;

/**
 * Thrown when a run cannot be read from its source.
 */
public class JPLReaderException extends Exception {

	private static final long serialVersionUID = 1L;

	public JPLReaderException(String message) {
		super(message);
	}

	public JPLReaderException(Throwable cause) {
		super(cause);
	}
}
