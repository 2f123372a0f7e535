package org.jalvifen.jpl.core.ms.spectrum;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

import org.jalvifen.jpl.core.ms.spectrum.annot.FragmentAnnotation;

/**
 * Operations on peak lists.
 */
public class PeakListUtils {

	private static final PeakListUtils INSTANCE = new PeakListUtils();

	private static final PeakListSetter SETTER = PeakListSetter.getInstance();

	private PeakListUtils() {
	}

	public static PeakListUtils getInstance() {
		return INSTANCE;
	}

	/**
	 * Merges peak lists into one.
	 * 
	 * @return the peaks of all the lists in ascending m/z order (peaks of equal m/z in list order),
	 *         with their annotations and the precursor of the first list
	 */
	public PeakListImpl merge(List<PeakList> peakLists) {
		List<int[]> peaks = new ArrayList<int[]>();
		for (int l = 0; l < peakLists.size(); l++) {
			for (int i = 0; i < peakLists.get(l).size(); i++) {
				peaks.add(new int[] { l, i });
			}
		}
		peaks.sort(Comparator.comparingDouble(p -> peakLists.get(p[0]).getMzs()[p[1]]));

		double[] mzs = new double[peaks.size()];
		double[] intensities = new double[peaks.size()];
		PeakListImpl merged = new PeakListImpl(mzs, intensities);
		for (int k = 0; k < peaks.size(); k++) {
			PeakList peakList = peakLists.get(peaks.get(k)[0]);
			int i = peaks.get(k)[1];
			mzs[k] = peakList.getMzs()[i];
			intensities[k] = peakList.getIntensities()[i];
			for (FragmentAnnotation annotation : peakList.getAnnotationsAt(i)) {
				SETTER.addAnnotation(merged, k, annotation);
			}
		}
		SETTER.setPrecursor(merged, peakLists.get(0).getPrecursor());
		return merged;
	}
}
