package org.jalvifen.jpl.io.ms;

import java.io.Serializable;

import org.jalvifen.jpl.core.ms.spectrum.PeakList;

/**
 * A spectrum of a spectrum file: its id (the scan number in a spectrum file) and its peak list.
 */
public interface MassSpectrum extends Serializable {

	public int getId();

	public PeakList getPeakList();

	public void setPeakList(PeakList peakList);
}
