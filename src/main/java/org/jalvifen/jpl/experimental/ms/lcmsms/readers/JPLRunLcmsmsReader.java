package org.jalvifen.jpl.experimental.ms.lcmsms.readers;

import org.jalvifen.jpl.experimental.exceptions.JPLImpossibleToBuildChromatogram;
import org.jalvifen.jpl.experimental.exceptions.JPLIncompatibleRTUnitException;
import org.jalvifen.jpl.experimental.exceptions.JPLReaderException;
import org.jalvifen.jpl.experimental.ms.lcmsms.JPLRunLcmsms;

/**
 * A reader of LC-MS/MS runs of one file format.
 */
public abstract class JPLRunLcmsmsReader {

	/**
	 * Reads the run of the source src.
	 */
	public abstract JPLRunLcmsms buildRunImpl(String src) throws JPLReaderException;

	/**
	 * Sets the total ion chromatogram of a run read before.
	 */
	public abstract void buildChromatogramTIC(JPLRunLcmsms run)
			throws JPLIncompatibleRTUnitException, JPLImpossibleToBuildChromatogram;
}
