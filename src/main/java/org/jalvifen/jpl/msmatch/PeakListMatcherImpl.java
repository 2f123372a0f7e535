package org.jalvifen.jpl.msmatch;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.jalvifen.jpl.core.ms.spectrum.PeakList;

/**
 * Compares every peak of one list with every peak of the other. With conflict resolution (the
 * default), pairs are taken from the closest on, each peak in one pair at most.
 */
public class PeakListMatcherImpl implements PeakListMatcher {

	/** the tolerance of a new matcher, in m/z */
	private static final double DEFAULT_TOLERANCE = 0.5;

	private double tolerance = DEFAULT_TOLERANCE;
	private boolean conflictResolution = true;
	private Alignment alignment = new Alignment();

	private PeakListMatcherImpl() {
	}

	public static PeakListMatcherImpl newInstance() {
		return new PeakListMatcherImpl();
	}

	@Override
	public void setTolerance(double tolerance) {
		this.tolerance = tolerance;
	}

	@Override
	public void disableConflictResolution() {
		conflictResolution = false;
	}

	@Override
	public void computeMatch(PeakList peakList1, PeakList peakList2) {
		double[] mzs1 = peakList1.getMzs();
		double[] mzs2 = peakList2.getMzs();
		List<int[]> pairs = new ArrayList<int[]>();
		for (int i = 0; i < mzs1.length; i++) {
			for (int j = 0; j < mzs2.length; j++) {
				if (Math.abs(mzs1[i] - mzs2[j]) <= tolerance) {
					pairs.add(new int[] { i, j });
				}
			}
		}
		alignment = new Alignment();
		if (conflictResolution) {
			pairs.sort(Comparator.comparingDouble(p -> Math.abs(mzs1[p[0]] - mzs2[p[1]])));
		}
		Set<Integer> used1 = new HashSet<Integer>();
		Set<Integer> used2 = new HashSet<Integer>();
		for (int[] pair : pairs) {
			if (!conflictResolution || !used1.contains(pair[0]) && !used2.contains(pair[1])) {
				used1.add(pair[0]);
				used2.add(pair[1]);
				alignment.addMatch(pair[0], pair[1]);
			}
		}
	}

	@Override
	public Alignment getAlignment() {
		return alignment;
	}
}
