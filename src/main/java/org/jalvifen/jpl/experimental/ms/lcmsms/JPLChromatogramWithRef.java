package org.jalvifen.jpl.experimental.ms.lcmsms;

import java.util.ArrayList;
import java.util.List;

import org.jalvifen.jpl.experimental.exceptions.JPLIncompatibleRTUnitException;

/**
 * A chromatogram: retention times of one unit and intensities, each point referring to the spectrum
 * it comes from.
 */
public class JPLChromatogramWithRef<T> {

	private List<JPLRetentionTime> retentionTimes = new ArrayList<JPLRetentionTime>();

	private List<Double> intensities = new ArrayList<Double>();

	private List<T> refs = new ArrayList<T>();

	/**
	 * Adds a point after the others.
	 * 
	 * @throws JPLIncompatibleRTUnitException if the unit differs from the one of the first point
	 */
	public void addPoint(JPLRetentionTime retentionTime, double intensity, T ref)
			throws JPLIncompatibleRTUnitException {
		if (!retentionTimes.isEmpty() && retentionTimes.get(0).getUnit() != retentionTime.getUnit()) {
			throw new JPLIncompatibleRTUnitException("retention time in " + retentionTime.getUnit()
					+ " after retention times in " + retentionTimes.get(0).getUnit());
		}
		retentionTimes.add(retentionTime);
		intensities.add(intensity);
		refs.add(ref);
	}

	public int getNbPoint() {
		return refs.size();
	}

	public JPLRetentionTime getRetentionTimeAt(int index) {
		return retentionTimes.get(index);
	}

	public double getIntensityAt(int index) {
		return intensities.get(index);
	}

	public T getRefAt(int index) {
		return refs.get(index);
	}
}
