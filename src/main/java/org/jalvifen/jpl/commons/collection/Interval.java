package org.jalvifen.jpl.commons.collection;

import java.math.BigDecimal;

import org.jalvifen.jpl.commons.base.builder.InstanceBuilder;

/**
 * A numeric interval [lower, upper): the lower bound is included, the upper one is not.
 * 
 * @param <T> the bound type
 */
public final class Interval<T extends Number> {

	private final T lowerBound;
	private final T upperBound;

	/**
	 * @param <T> the bound type
	 */
	public static class Builder<T extends Number> implements InstanceBuilder<Interval<T>> {

		private final T lowerBound;
		private final T upperBound;

		public Builder(T lowerBound, T upperBound) {
			this.lowerBound = lowerBound;
			this.upperBound = upperBound;
		}

		/**
		 * Bounds given as BigDecimals give Double bounds.
		 */
		@SuppressWarnings("unchecked")
		public Builder(BigDecimal lowerBound, BigDecimal upperBound) {
			this((T) Double.valueOf(lowerBound.doubleValue()), (T) Double.valueOf(upperBound.doubleValue()));
		}

		@Override
		public Interval<T> build() {
			return new Interval<T>(lowerBound, upperBound);
		}
	}

	private Interval(T lowerBound, T upperBound) {
		this.lowerBound = lowerBound;
		this.upperBound = upperBound;
	}

	/**
	 * @return the interval [0, 0), which holds no value
	 */
	public static <T extends Number> Interval<T> emptyInstance() {
		return new Builder<T>(BigDecimal.ZERO, BigDecimal.ZERO).build();
	}

	public T getLowerBound() {
		return lowerBound;
	}

	public T getUpperBound() {
		return upperBound;
	}

	/**
	 * @return the lower bound as a BigDecimal of its decimal string (0.1 stays 0.1)
	 */
	public BigDecimal getBigLowerBound() {
		return new BigDecimal(String.valueOf(lowerBound));
	}

	public BigDecimal getBigUpperBound() {
		return new BigDecimal(String.valueOf(upperBound));
	}

	public double getRange() {
		return upperBound.doubleValue() - lowerBound.doubleValue();
	}

	public BigDecimal getBigRange() {
		return getBigUpperBound().subtract(getBigLowerBound());
	}

	public double getCenter() {
		return (lowerBound.doubleValue() + upperBound.doubleValue()) / 2;
	}

	public boolean contains(double value) {
		return value >= lowerBound.doubleValue() && value < upperBound.doubleValue();
	}

	/**
	 * @return false: the upper bound is never in the interval
	 */
	public boolean isUpperBoundIncluded() {
		return false;
	}

	@Override
	public String toString() {
		return "[" + lowerBound + ", " + upperBound + ")";
	}
}
