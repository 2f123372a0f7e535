package org.jalvifen.jpl.tools.qm.matching;

import org.jalvifen.jpl.commons.collection.PrimitiveArrayUtils;
import org.jalvifen.jpl.core.ms.spectrum.PeakList;
import org.jalvifen.jpl.core.ms.spectrum.PeakListImpl;
import org.jalvifen.jpl.core.ms.spectrum.PeakListSetter;
import org.jalvifen.jpl.core.ms.spectrum.annot.FragmentAnnotation;
import org.jalvifen.jpl.io.ms.MassSpectrum;

/**
 * Aligns a library spectrum on a query spectrum whose precursor differs by a mass: a library peak
 * that meets no query peak is moved by the mass difference (over its fragment charge) where the
 * moved peak meets one, as a fragment carrying the modification would.
 */
public class OpenModMatcher {

	private final PeakList alignedSpectrum;

	/**
	 * @param charge the precursor charge; fragments of charges 1 to max(1, charge - 1) are tried
	 * @param libraryMass the precursor m/z of the library spectrum times the charge; a moved
	 *        fragment must stay below it plus the mass difference
	 * @param deltaMass the query precursor mass less the library precursor mass
	 * @param fragmentTol the largest m/z difference of two meeting peaks
	 */
	public OpenModMatcher(MassSpectrum query, MassSpectrum library, int charge, double libraryMass, double deltaMass, double fragmentTol) {
		double[] queryMzs = query.getPeakList().getMzs();
		PeakList libraryPeaks = library.getPeakList();
		double[] mzs = libraryPeaks.getMzs().clone();
		for (int i = 0; i < mzs.length; i++) {
			// a peak that meets a query peak, as it is or once moved, stays
			for (int z = 1; z <= Math.max(1, charge - 1) && !hasPeakNear(queryMzs, mzs[i], fragmentTol); z++) {
				double moved = mzs[i] + deltaMass / z;
				if (moved * z < libraryMass + deltaMass && hasPeakNear(queryMzs, moved, fragmentTol)) {
					mzs[i] = moved;
				}
			}
		}
		int[] order = PrimitiveArrayUtils.sortIndexesUp(mzs);
		PeakListImpl aligned = new PeakListImpl(PrimitiveArrayUtils.mapping(mzs, order),
				PrimitiveArrayUtils.mapping(libraryPeaks.getIntensities(), order));
		for (int i = 0; i < order.length; i++) {
			for (FragmentAnnotation annotation : libraryPeaks.getAnnotationsAt(order[i])) {
				PeakListSetter.getInstance().addAnnotation(aligned, i, annotation);
			}
		}
		alignedSpectrum = aligned;
	}

	private static boolean hasPeakNear(double[] mzs, double mz, double tolerance) {
		for (double other : mzs) {
			if (Math.abs(other - mz) <= tolerance) {
				return true;
			}
		}
		return false;
	}

	/**
	 * @return the library peaks, moved where the query asks it, in ascending m/z order, with their
	 *         annotations
	 */
	public PeakList getAlignedSpectrum() {
		return alignedSpectrum;
	}
}
