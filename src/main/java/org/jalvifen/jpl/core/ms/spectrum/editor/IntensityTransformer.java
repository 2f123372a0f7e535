package org.jalvifen.jpl.core.ms.spectrum.editor;

import org.apache.commons.collections15.Transformer;
import org.jalvifen.jpl.core.ms.spectrum.PeakList;
import org.jalvifen.jpl.core.ms.spectrum.PeakListImpl;
import org.jalvifen.jpl.core.ms.spectrum.PeakListSetter;
import org.jalvifen.jpl.core.ms.spectrum.annot.FragmentAnnotation;

/**
 * Divides the intensities of a peak list by a reference intensity of the list.
 */
public class IntensityTransformer implements Transformer<PeakList, PeakList> {

	/** the reference intensity is the base peak's (the highest) */
	public static final Transformer<PeakList, Double> BASE_PEAK = new Transformer<PeakList, Double>() {
		@Override
		public Double transform(PeakList peakList) {
			double max = 0;
			for (double intensity : peakList.getIntensities()) {
				max = Math.max(max, intensity);
			}
			return max;
		}
	};

	private final Transformer<PeakList, Double> reference;

	/**
	 * @param reference gives the intensity each intensity is divided by
	 */
	public IntensityTransformer(Transformer<PeakList, Double> reference) {
		this.reference = reference;
	}

	/**
	 * @return a new peak list with the same m/z values, annotations and precursor, and the
	 *         intensities divided by the reference intensity
	 */
	@Override
	public PeakList transform(PeakList peakList) {
		double ref = reference.transform(peakList);
		double[] intensities = new double[peakList.size()];
		for (int i = 0; i < intensities.length; i++) {
			intensities[i] = peakList.getIntensities()[i] / ref;
		}
		PeakListImpl transformed = new PeakListImpl(peakList.getMzs().clone(), intensities);
		PeakListSetter setter = PeakListSetter.getInstance();
		setter.setPrecursor(transformed, peakList.getPrecursor());
		for (int i = 0; i < intensities.length; i++) {
			for (FragmentAnnotation annotation : peakList.getAnnotationsAt(i)) {
				setter.addAnnotation(transformed, i, annotation);
			}
		}
		return transformed;
	}
}
