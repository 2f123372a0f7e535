package org.jalvifen.jpl.commons.base.builder;

/**
 * Thrown when a builder cannot build its object.
 */
public class BuilderException extends RuntimeException {

	private static final long serialVersionUID = 1L;

	public BuilderException(String message) {
		super(message);
	}

	public BuilderException(String message, Throwable cause) {
		super(message, cause);
	}

	public BuilderException(Throwable cause) {
		super(cause);
	}
}
