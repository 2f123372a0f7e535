package org.jalvifen.jpl.experimental.exceptions;

/**
 * Thrown when a run holds no data to build a chromatogram from.
 */
public class JPLImpossibleToBuildChromatogram extends Exception {

	private static final long serialVersionUID = 1L;

	public JPLImpossibleToBuildChromatogram(String message) {
		super(message);
	}
}
