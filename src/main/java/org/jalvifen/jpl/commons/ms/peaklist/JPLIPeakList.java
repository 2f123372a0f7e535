package org.jalvifen.jpl.commons.ms.peaklist;

/**
 * A list of peaks sorted by m/z.
 */
public interface JPLIPeakList {

	public double getMzAt(int index);

	public int getNbPeak();
}
