/*
 * Pairs a retention time value with its unit, with no conversion; a chromatogram rejects any point
 * whose unit differs from its first point's.
 */
package org.jalvifen.jpl.experimental.ms.lcmsms;

/**
 * A retention time and its unit.
 */
public class JPLRetentionTime {

	public enum RTUnit {
		minute, second
	}

	private double value;

	private RTUnit unit;

	public JPLRetentionTime(double value, RTUnit unit) {
		this.value = value;
		this.unit = unit;
	}

	public double getValue() {
		return value;
	}

	public RTUnit getUnit() {
		return unit;
	}

	/**
	 * For example, 12.5 in minutes gives "12.5 minute".
	 */
	@Override
	public String toString() {
		return value + " " + unit;
	}
}
