/*
 * Exception for an invalid intensity, thrown by the peak checker when an intensity is below zero.
 * Its four constructors pass message and cause unchanged to JPLRuntimeException.
 */
package org.jalvifen.jpl.commons.ms.exceptions;

import org.jalvifen.jpl.utils.exceptions.JPLRuntimeException;

public class JPLInvalidIntensityException  extends JPLRuntimeException {

	private static final long serialVersionUID = 1L;

	public JPLInvalidIntensityException() {
		super();
	}

	public JPLInvalidIntensityException(String message) {
		super(message);
	}

	public JPLInvalidIntensityException(Throwable cause) {
		super(cause);
	}

	public JPLInvalidIntensityException(String message, Throwable cause) {
		super(message, cause);
	}
}
