/*
 * Exception for invalid mass data, thrown by the peak checker for a negative mass, a null or empty
 * mass array, unsorted masses or out-of-range indices. Its constructors only delegate to
 * JPLRuntimeException.
 */
package org.jalvifen.jpl.commons.ms.exceptions;

import org.jalvifen.jpl.utils.exceptions.JPLRuntimeException;

/**
 * When a mass is invalid: negative or null.
 *
 */
public class JPLInvalidMassException extends JPLRuntimeException {

	private static final long serialVersionUID = 1L;

	public JPLInvalidMassException() {
		super();
	}

	public JPLInvalidMassException(String message) {
		super(message);
	}

	public JPLInvalidMassException(Throwable cause) {
		super(cause);
	}

	public JPLInvalidMassException(String message, Throwable cause) {
		super(message, cause);
	}

	
}
