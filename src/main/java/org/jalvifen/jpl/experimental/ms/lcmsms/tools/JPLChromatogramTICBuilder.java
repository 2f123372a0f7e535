/*
 * Sums each MS1 spectrum's intensities into one point at its retention time, with the spectrum as
 * reference, in the run's MS1 order.
 */
package org.jalvifen.jpl.experimental.ms.lcmsms.tools;

import org.jalvifen.jpl.experimental.exceptions.JPLImpossibleToBuildChromatogram;
import org.jalvifen.jpl.experimental.exceptions.JPLIncompatibleRTUnitException;
import org.jalvifen.jpl.experimental.ms.lcmsms.JPLChromatogramWithRef;
import org.jalvifen.jpl.experimental.ms.lcmsms.JPLRunLcmsms;
import org.jalvifen.jpl.experimental.ms.peaklist.JPLMS1LCSpectrum;

/**
 * Builds the total ion chromatogram of a run: one point per MS1 spectrum, at its retention time,
 * with the sum of its intensities.
 */
public class JPLChromatogramTICBuilder {

	public JPLChromatogramWithRef<JPLMS1LCSpectrum> buildChromatogram(JPLRunLcmsms run)
			throws JPLIncompatibleRTUnitException, JPLImpossibleToBuildChromatogram {
		// An empty run fails rather than giving an empty chromatogram.
		if (run.getMS1Spectra().isEmpty()) {
			throw new JPLImpossibleToBuildChromatogram("no MS1 spectrum in the run");
		}
		JPLChromatogramWithRef<JPLMS1LCSpectrum> chromato = new JPLChromatogramWithRef<JPLMS1LCSpectrum>();
		for (JPLMS1LCSpectrum sp : run.getMS1Spectra()) {
			// One missing retention time aborts the whole build; nothing partial is returned.
			if (sp.getRetentionTime() == null) {
				throw new JPLImpossibleToBuildChromatogram("no retention time for spectrum [" + sp.getTitle() + "]");
			}
			double sum = 0;
			// Peaks of 100, 250 and 50 give 400; a spectrum without peaks gives 0.
			for (int i = 0; i < sp.getNbPeak(); i++) {
				sum += sp.getIntensityAt(i);
			}
			// Throws if this unit differs from the first spectrum's.
			chromato.addPoint(sp.getRetentionTime(), sum, sp);
		}
		return chromato;
	}
}
