/*
 * Turns each fragmentation spectrum's precursor into one chromatogram point at the precursor's
 * retention time and intensity, in the run's fragmentation order, with the spectrum as the point's
 * reference.
 */
package org.jalvifen.jpl.experimental.ms.lcmsms.tools;

import org.jalvifen.jpl.experimental.exceptions.JPLImpossibleToBuildChromatogram;
import org.jalvifen.jpl.experimental.exceptions.JPLIncompatibleRTUnitException;
import org.jalvifen.jpl.experimental.ms.lcmsms.JPLChromatogramWithRef;
import org.jalvifen.jpl.experimental.ms.lcmsms.JPLRunLcmsms;
import org.jalvifen.jpl.experimental.ms.peak.JPLExpMSPeakLC;
import org.jalvifen.jpl.experimental.ms.peaklist.JPLFragmentationSpectrum;

/**
 * Builds the precursor ion chromatogram of a run: one point per fragmentation spectrum, at its
 * precursor's retention time, with its precursor's intensity.
 */
public class JPLChromatogramXICBuilder {

	public JPLChromatogramWithRef<JPLFragmentationSpectrum> buildChromatogram(JPLRunLcmsms run)
			throws JPLIncompatibleRTUnitException, JPLImpossibleToBuildChromatogram {
		// With no fragmentation spectra the build fails instead of returning an empty
		// chromatogram.
		if (run.getFragmentationSpectra().isEmpty()) {
			throw new JPLImpossibleToBuildChromatogram("no fragmentation spectrum in the run");
		}
		JPLChromatogramWithRef<JPLFragmentationSpectrum> chromato = new JPLChromatogramWithRef<JPLFragmentationSpectrum>();
		for (JPLFragmentationSpectrum sp : run.getFragmentationSpectra()) {
			// The point is placed by the precursor's retention time, so each spectrum needs a
			// precursor with one set.
			JPLExpMSPeakLC precursor = sp.getPrecursor();
			if (precursor.getRetentionTime() == null) {
				throw new JPLImpossibleToBuildChromatogram("no retention time for spectrum [" + sp.getTitle() + "]");
			}
			// Spectra whose precursors share a retention time give separate points at that time;
			// throws on a unit different from the first point's.
			chromato.addPoint(precursor.getRetentionTime(), precursor.getIntensity(), sp);
		}
		return chromato;
	}
}
