package org.jalvifen.jpl.experimental.exceptions;

/**
 * Thrown when retention times of different units meet.
 */
public class JPLIncompatibleRTUnitException extends Exception {

	private static final long serialVersionUID = 1L;

	public JPLIncompatibleRTUnitException(String message) {
		super(message);
	}
}
