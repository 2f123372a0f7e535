/*
 * Unchecked base exception whose four constructors pass their message and cause unchanged to
 * RuntimeException, so callers need not declare or catch it.
 */
package org.jalvifen.jpl.utils.exceptions;

/**
 * Base of the library's unchecked exceptions.
 */
public class JPLRuntimeException extends RuntimeException {

	private static final long serialVersionUID = 1L;

	public JPLRuntimeException() {
		super();
	}

	public JPLRuntimeException(String message) {
		super(message);
	}

	public JPLRuntimeException(Throwable cause) {
		super(cause);
	}

	public JPLRuntimeException(String message, Throwable cause) {
		super(message, cause);
	}
}
