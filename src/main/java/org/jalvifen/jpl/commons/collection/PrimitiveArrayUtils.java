package org.jalvifen.jpl.commons.collection;

import java.util.Arrays;
import java.util.Comparator;
import java.util.stream.IntStream;

/**
 * Helpers on arrays of doubles.
 */
public final class PrimitiveArrayUtils {

	private PrimitiveArrayUtils() {}

	/**
	 * @return the indices of the values in increasing order of value (equal values keep their order)
	 */
	public static int[] sortIndexesUp(double[] values) {
		return IntStream.range(0, values.length).boxed()
				.sorted(Comparator.comparingDouble(i -> values[i]))
				.mapToInt(Integer::intValue).toArray();
	}

	/**
	 * @return the indices of the sorted values that lie in the interval
	 */
	public static IntegerSequence getIndexRange(double[] sorted, Interval<Double> interval) {
		int[] range = getIndexRange(sorted, interval.getLowerBound(), interval.getUpperBound(),
				interval.isUpperBoundIncluded());
		return new IntegerSequence.Builder(range[0], range[1] - 1).build();
	}

	/**
	 * @return {first, end}: the index of the first sorted value not below from, and the index after
	 *         the last value below to (or not above to, if it is included)
	 */
	public static int[] getIndexRange(double[] sorted, double from, double to, boolean isToIncluded) {
		return new int[] { firstIndex(sorted, from, false), firstIndex(sorted, to, isToIncluded) };
	}

	/**
	 * @return the index of the first sorted value above the bound, or not below it
	 */
	private static int firstIndex(double[] sorted, double bound, boolean isAbove) {
		int low = 0;
		int high = sorted.length;
		while (low < high) {
			int middle = (low + high) >>> 1;
			if (sorted[middle] < bound || (isAbove && sorted[middle] == bound))
				low = middle + 1;
			else
				high = middle;
		}
		return low;
	}

	/**
	 * @return a copy of values[from] to values[to - 1]
	 */
	public static double[] mapping(double[] values, int from, int to) {
		return Arrays.copyOfRange(values, from, to);
	}

	/**
	 * @return the values at the indices
	 */
	public static double[] mapping(double[] values, int[] indices) {
		double[] mapped = new double[indices.length];
		for (int i = 0; i < indices.length; i++)
			mapped[i] = values[indices[i]];
		return mapped;
	}

	/**
	 * @return src itself if dest is null, else dest holding a copy of src
	 */
	public static double[] loadDoubleArray(double[] src, double[] dest) {
		if (dest == null)
			return src;
		System.arraycopy(src, 0, dest, 0, src.length);
		return dest;
	}
}
