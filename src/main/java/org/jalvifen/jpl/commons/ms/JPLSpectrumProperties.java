/*
 * Computes summary statistics over a series of peak lists: the overall m/z range, the minimum,
 * maximum and rounded mean peak count, or a single m/z extreme. Each method drains the iterator it
 * is given. It treats the first and last peak of each list as that list's lowest and highest m/z.
 * Results pass through the private MSRunStatsBuilder into MSRunStats, and any field a method does
 * not set stays zero.
 */
package org.jalvifen.jpl.commons.ms;

import java.util.Iterator;

import org.jalvifen.jpl.commons.ms.peaklist.JPLIPeakList;
import org.jalvifen.jpl.utils.builder.JPLBuilder;
import org.jalvifen.jpl.utils.exceptions.JPLBuilderException;

/**
 * This class acts as a factory for MSRunStats objects, which contains
 * statistics about an input MS run.
 */
public class JPLSpectrumProperties {

	public static JPLSpectrumProperties instance = null;

	protected JPLSpectrumProperties() {
	}

	/**
	 * Returns instance when it is non-null, and otherwise a fresh object on every call.
	 */
	public static JPLSpectrumProperties getInstance() {
		if (instance == null) {
			return new JPLSpectrumProperties();
		} else {
			return instance;
		}
	}

	/**
	 * Setters return the builder so calls chain, and build copies all five values into a new
	 * MSRunStats.
	 */
	private class MSRunStatsBuilder implements JPLBuilder<MSRunStats> {
		private int minNbPeak;
		private int maxNbPeak;
		private int avgNbPeak;
		private double minMz;
		private double maxMz;

		public final MSRunStatsBuilder minNbPeak(int minNbPeak) {
			this.minNbPeak = minNbPeak;
			return this;
		}

		public final MSRunStatsBuilder maxNbPeak(int maxNbPeak) {
			this.maxNbPeak = maxNbPeak;
			return this;
		}

		public final MSRunStatsBuilder avgNbPeak(int avgNbPeak) {
			this.avgNbPeak = avgNbPeak;
			return this;
		}

		/**
		 * Although private, this is callable from the enclosing class's methods, because Java
		 * grants the top-level class access to its inner classes' private members.
		 */
		private final MSRunStatsBuilder minMz(double minMz) {
			this.minMz = minMz;
			return this;
		}

		private final MSRunStatsBuilder maxMz(double maxMz) {
			this.maxMz = maxMz;
			return this;
		}

		public MSRunStats build() throws JPLBuilderException {
			return new MSRunStats(this);
		}
	}

	/**
	 * This class contains information about an MS run in its entirety.
	 * Typically, information about a single MS run file.
	 */
	public class MSRunStats {
		private int minNbPeak;
		private int maxNbPeak;
		private int avgNbPeak;

		private double minMz;
		private double maxMz;

		private MSRunStats(MSRunStatsBuilder builder) {
			this.minNbPeak = builder.minNbPeak;
			this.maxNbPeak = builder.maxNbPeak;
			this.avgNbPeak = builder.avgNbPeak;

			this.minMz = builder.minMz;
			this.maxMz = builder.maxMz;
		}

		public int getMinNbPeak() {
			return minNbPeak;
		}

		public int getMaxNbPeak() {
			return maxNbPeak;
		}

		public int getAvgNbPeak() {
			return avgNbPeak;
		}

		public double getMinMz() {
			return minMz;
		}

		public double getMaxMz() {
			return maxMz;
		}
	}

	/**
	 * Return the mz interval of the current data set. Ie return the two mz
	 * extremities.
	 * 
	 * @return stats holding the minimum and maximum mz
	 */
	public MSRunStats getIntervalMz(Iterator<? extends JPLIPeakList> it) {
		// Both stay 0.0 when the iterator is empty.
		double min = 0.0d;
		double max = 0.0d;

		// first values to compare
		if (it.hasNext()) {
			JPLIPeakList first = it.next();
			min = first.getMzAt(0);
			max = first.getMzAt(first.getNbPeak() - 1);
		}

		// For lists spanning 100 to 900 and 50 to 700, min becomes 50 and max stays 900.
		while (it.hasNext()) {
			JPLIPeakList spectrum = it.next();
			final double mzMin = spectrum.getMzAt(0);
			final double mzMax = spectrum.getMzAt(spectrum.getNbPeak() - 1);

			if (mzMin < min)
				min = mzMin;

			if (mzMax > max)
				max = mzMax;
		}

		// Only the m/z fields are set, so the peak-count getters of the result return 0.
		return new MSRunStatsBuilder().minMz(min).maxMz(max).build();
	}

	public MSRunStats getNbPeakDistribution(Iterator<? extends JPLIPeakList> it) {
		// Starting bound that the first list's count normally replaces.
		int min = 1000000;
		int max = 0;
		// Running float sum of the counts, divided by the list count at the end: counts 3, 4 and 4
		// give 11/3, about 3.67, rounded to 4, with min 3 and max 4.
		float mean = 0;
		int spectraNb = 0;

		while (it.hasNext()) {
			JPLIPeakList spectrum = it.next();

			final int peakNumber = spectrum.getNbPeak();
			if (peakNumber < min) {
				min = peakNumber;
			}

			if (peakNumber > max) {
				max = peakNumber;
			}

			mean += peakNumber;
			spectraNb++;
		}

		// An empty iterator gives 0 for every count.
		return new MSRunStatsBuilder().minNbPeak(spectraNb == 0 ? 0 : min).maxNbPeak(max)
				.avgNbPeak(Math.round(mean / spectraNb)).build();
	}

	public double getMinMz(Iterator<? extends JPLIPeakList> it) {
		double min = 0.0d;

		// first value to compare
		if (it.hasNext()) {
			// Seeds min from the first list so that the 0.0 start value cannot win the comparison.
			min = it.next().getMzAt(0);
		}

		while (it.hasNext()) {
			JPLIPeakList spectrum = it.next();
			if (spectrum.getMzAt(0) < min) {
				min = spectrum.getMzAt(0);
			}
		}

		return min;
	}

	public double getMaxMz(Iterator<? extends JPLIPeakList> it) {
		// Starts at 0.0, which is also the result for an empty iterator.
		double max = 0.0d;

		while (it.hasNext()) {
			JPLIPeakList spectrum = it.next();
			if (spectrum.getMzAt(spectrum.getNbPeak() - 1) > max) {
				max = spectrum.getMzAt(spectrum.getNbPeak() - 1);
			}
		}

		return max;
	}
}
