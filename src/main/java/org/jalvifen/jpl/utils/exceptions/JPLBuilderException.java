/*
 * Unchecked exception for a JPLBuilder whose build cannot produce its object; each of the four
 * constructors passes its message and cause unchanged to JPLRuntimeException.
 */
package org.jalvifen.jpl.utils.exceptions;

/**
 * Thrown when a {@link org.jalvifen.jpl.utils.builder.JPLBuilder} cannot build its object.
 */
public class JPLBuilderException extends JPLRuntimeException {

	private static final long serialVersionUID = 1L;

	public JPLBuilderException() {
		super();
	}

	public JPLBuilderException(String message) {
		super(message);
	}

	public JPLBuilderException(Throwable cause) {
		super(cause);
	}

	public JPLBuilderException(String message, Throwable cause) {
		super(message, cause);
	}
}
