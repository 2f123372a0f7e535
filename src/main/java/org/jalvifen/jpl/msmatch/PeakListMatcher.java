package org.jalvifen.jpl.msmatch;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;

import org.jalvifen.jpl.core.ms.spectrum.PeakList;

/**
 * Matches the peaks of two peak lists whose m/z values differ by at most a tolerance.
 */
public interface PeakListMatcher {

	/**
	 * @param tolerance the largest m/z difference of two matching peaks
	 */
	public void setTolerance(double tolerance);

	/**
	 * Keeps every pair of peaks within the tolerance, instead of matching each peak with its
	 * closest free peak only.
	 */
	public void disableConflictResolution();

	public void computeMatch(PeakList peakList1, PeakList peakList2);

	/**
	 * @return the matches of the last computeMatch
	 */
	public Alignment getAlignment();

	/**
	 * The matches of two peak lists, by peak index.
	 */
	public static class Alignment {

		private final Map<Integer, Set<Integer>> matches1To2 = new HashMap<Integer, Set<Integer>>();
		private final Map<Integer, Set<Integer>> matches2To1 = new HashMap<Integer, Set<Integer>>();

		void addMatch(int index1, int index2) {
			matches1To2.computeIfAbsent(index1, k -> new TreeSet<Integer>()).add(index2);
			matches2To1.computeIfAbsent(index2, k -> new TreeSet<Integer>()).add(index1);
		}

		/**
		 * @return the matched indices of the first peak list
		 */
		public Set<Integer> getMatchIndices1() {
			return new TreeSet<Integer>(matches1To2.keySet());
		}

		/**
		 * @return the matched indices of the second peak list
		 */
		public Set<Integer> getMatchIndices2() {
			return new TreeSet<Integer>(matches2To1.keySet());
		}

		/**
		 * @return the indices of the second list matched with index1 of the first, empty if none
		 */
		public Set<Integer> getMatchIndices2FromIndex1(int index1) {
			return matches1To2.getOrDefault(index1, Collections.<Integer>emptySet());
		}

		/**
		 * @return the indices of the first list matched with index2 of the second, empty if none
		 */
		public Set<Integer> getMatchIndices1FromIndex2(int index2) {
			return matches2To1.getOrDefault(index2, Collections.<Integer>emptySet());
		}
	}
}
