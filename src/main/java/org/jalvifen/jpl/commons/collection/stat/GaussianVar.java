package org.jalvifen.jpl.commons.collection.stat;

/**
 * A normal variable, given by its mean and deviation, sampled at 13 points from 6 standard
 * deviations below the mean to 6 above.
 */
public final class GaussianVar {

	/** the kinds of deviation a variable can be given */
	public enum DeviationType {
		STD
	}

	private static final int HALF_SPREAD = 6;

	private double mean;
	private double stdDev;

	public void setMean(double mean) {
		this.mean = mean;
	}

	/**
	 * @param type the kind of deviation given: STD, the standard deviation, is the only one
	 */
	public void setDev(double dev, DeviationType type) {
		this.stdDev = dev;
	}

	public double getStdDev() {
		return stdDev;
	}

	/**
	 * @return mean + k * stdDev for k = -6 to 6
	 */
	public double[] getValuesAt12StdDev() {
		double[] values = new double[2 * HALF_SPREAD + 1];
		for (int k = -HALF_SPREAD; k <= HALF_SPREAD; k++)
			values[k + HALF_SPREAD] = mean + k * stdDev;
		return values;
	}

	/**
	 * @return the normal density at k standard deviations from the mean for k = -6 to 6, scaled to
	 *         sum to weight
	 */
	public static double[] getWeightsAt12StdDev(double weight) {
		double[] weights = new double[2 * HALF_SPREAD + 1];
		double sum = 0;
		for (int k = -HALF_SPREAD; k <= HALF_SPREAD; k++) {
			weights[k + HALF_SPREAD] = Math.exp(-k * k / 2.0);
			sum += weights[k + HALF_SPREAD];
		}
		for (int i = 0; i < weights.length; i++)
			weights[i] *= weight / sum;
		return weights;
	}
}
