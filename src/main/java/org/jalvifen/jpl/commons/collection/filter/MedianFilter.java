package org.jalvifen.jpl.commons.collection.filter;

import org.apache.commons.collections15.Transformer;
import org.apache.commons.math.stat.descriptive.rank.Median;

/**
 * Replaces each value by the median of its window: the value and up to winHalfSize values on each
 * side (fewer at the ends).
 */
public final class MedianFilter implements Transformer<double[], double[]> {

	private final int winHalfSize;

	public MedianFilter(int winHalfSize) {
		this.winHalfSize = winHalfSize;
	}

	public int getWinHalfSize() {
		return winHalfSize;
	}

	/**
	 * @return a new array of the medians
	 */
	@Override
	public double[] transform(double[] values) {
		Median median = new Median();
		double[] medians = new double[values.length];
		for (int i = 0; i < values.length; i++) {
			int begin = Math.max(0, i - winHalfSize);
			int end = Math.min(values.length, i + winHalfSize + 1);
			medians[i] = median.evaluate(values, begin, end - begin);
		}
		return medians;
	}
}
