/*
 * Exception for an invalid charge, thrown by the peak checker when a charge is below zero. Each
 * constructor passes its message and cause straight to JPLRuntimeException.
 */
package org.jalvifen.jpl.commons.ms.exceptions;

import org.jalvifen.jpl.utils.exceptions.JPLRuntimeException;

public class JPLInvalidChargeException extends JPLRuntimeException {

	private static final long serialVersionUID = 1L;

	public JPLInvalidChargeException() {
		super();
	}

	public JPLInvalidChargeException(String message) {
		super(message);
	}

	public JPLInvalidChargeException(Throwable cause) {
		super(cause);
	}

	public JPLInvalidChargeException(String message, Throwable cause) {
		super(message, cause);
	}

}
