package org.jalvifen.jpl.core.ms.spectrum.peak;

/**
 * Thrown when a peak would get an m/z or an intensity it cannot have.
 */
public class InvalidPeakException extends Exception {

	private static final long serialVersionUID = 1L;

	public InvalidPeakException(String message) {
		super(message);
	}
}
