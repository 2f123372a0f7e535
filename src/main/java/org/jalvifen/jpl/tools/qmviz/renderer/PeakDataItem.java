/*
 * A JFreeChart XY data point built from mz and inty. It also carries an annotation string, a
 * matching peak index and a shift value, each set and read independently.
 */
package org.jalvifen.jpl.tools.qmviz.renderer;

import org.jfree.data.xy.XYDataItem;

public class PeakDataItem extends XYDataItem { // an XYDataItem with additional annotation
	/**
	 * Holds -1 until setMatchingPeakIndex is called.
	 */
	private int matchingPeakIndex = -1;
	private static final long serialVersionUID = -236127636103804329L;
	private String annotation;
	private double shift = 0;

	public PeakDataItem(double mz, double inty) {
		super(mz, inty);
		// Uses an empty string rather than null, so getAnnotation returns null only if null is set
		// explicitly.
		annotation = "";
	}

	public PeakDataItem(double mz, double inty, String annot) {
		super(mz, inty);
		annotation = annot;
	}

	/**
	 * Prints only x and y separated by a space, leaving out the annotation, index and shift.
	 */
	public String toString() {
		return super.getX() + " " + super.getYValue();
	}

	public String getAnnotation() {
		return annotation;
	}

	public void setAnnotation(String annotation) {
		this.annotation = annotation;
	}

	public int getMatchingPeakIndex() {
		return matchingPeakIndex;
	}

	public void setMatchingPeakIndex(int matchingPeakIndex) {
		this.matchingPeakIndex = matchingPeakIndex;
	}

	public void setShift(double shift) {
		this.shift = shift;
	}

	public double getShift() {
		return shift;
	}
}
