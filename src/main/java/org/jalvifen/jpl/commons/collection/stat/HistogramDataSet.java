package org.jalvifen.jpl.commons.collection.stat;

import java.math.BigDecimal;
import java.util.Arrays;

import org.apache.commons.collections.primitives.ArrayDoubleList;
import org.apache.commons.collections.primitives.DoubleCollection;
import org.apache.commons.math.stat.StatUtils;
import org.apache.commons.math.util.MathUtils;
import org.jalvifen.jpl.commons.base.builder.BuilderException;
import org.jalvifen.jpl.commons.base.builder.InstanceBuilder;
import org.jalvifen.jpl.commons.base.task.TerminalProgressBar;
import org.jalvifen.jpl.commons.collection.IntegerSequence;
import org.jalvifen.jpl.commons.collection.Interval;
import org.jalvifen.jpl.commons.collection.PrimitiveArrayUtils;
import org.jalvifen.jpl.commons.collection.filter.MedianFilter;

/**
 * A histogram of double values over an interval split into bins of equal width, built through
 * Builder; each bin holds a count or a sum of weights.
 */
public final class HistogramDataSet {

	private static final HistTransformer HIST_MEDIAN_FILTER = new HistTransformer();
	public static double DEFAULT_BIN_WIDTH = 1;	
	
	public enum Type {FREQUENCY, WEIGH}

	// ATTRIBUTES
	// for histogram
	private Interval<Double> intervalOfDefinition;
	private double[]  values;
	private double[]  weights; //freq OR weights
	private double[]  relativeFreqs; //freq / cumul bin
	private double[]  bins;
	private Builder.BinNormType normType;
	private double normValue;
	private double binWidth;
	private int size;
	
	private IntegerSequence originalValueIndices; //values original indices array
		
	private Type type;
	private double cumulBins;
	
	private MedianFilter filter; // set for smoothed histograms
	

	/** The Builder class that builds discretized signal
	 *  based on some characteristics (split size, bins).
	 */
	public static class Builder implements InstanceBuilder<HistogramDataSet> {
		private Type type = Type.FREQUENCY;
		
		// values are updated by addValue() and tranformed into bins by build()
		private DoubleCollection values, weights;
		private IntegerSequence dataIndices;

		private boolean isDeleteData = true;
		// double array (primitive) values to ops with methods (search by index elts)
		private double[] aValues, aWeights; 
		
		private Interval<Double> interval;
		
		// if bin width is initialized by user and is not an int-value, 
		// the total number of bins, size can be 'N bins' or 'N-1 bins'
		// according to the type of intervalOfDefinition at the last bin (closed or open);
		// 0 until set: checkWidth derives it from the bin number or takes DEFAULT_BIN_WIDTH
		private double binWidth = 0;
		private int binNumber = 0;
		
		public static enum BinNormType {CUMULATED_SUM, BIN_MAX}
		private BinNormType normType;
		private double normValue;
		
		// tmp values
		private double cumulBins;
		
		private double[] bins; // bins can be created from added values or set by user
		private double[] relativeFreqs;
		
		// used to throw exception at build time when getters are not allowed
		private BuilderException exception = null;
		
		private TerminalProgressBar pb;
		private boolean enabledPb;
		private String dataName;
		
		/**
		 * Start histogram with {@code Type.FREQUENCY}.
		 */
		public Builder() {
			values = new ArrayDoubleList();
			weights = new ArrayDoubleList();
		}
		
		/**
		 * Start histogram with specified {@code type}.
		 */
		public Builder(Type type) {
			this();
			this.type = type;
		}
				
		/**
		 * Used only to create histo from precalculated bins and interval and width!
		 * Bins property is assiged to bins.
		 */
		public Builder(double[] bins, Interval<Double> interval) {
			if (bins == null) throw new IllegalArgumentException("undefined bins!");
			this.bins = bins;
			this.interval = interval;
		}
		
		public final Builder addValue(double value) {
			values.add(value);
			return this;	
		}
		
		public final Builder addValue(double value, double weight) {
			values.add(value);
			weights.add(weight);
			return this;
		}
		
		public final Builder addValues(double[] vals) {
			for (double value : vals) {
				values.add(value);
			}
			return this;
		}
		
		public final Builder addValues(double[] values, double[] weights) {
			if (values.length != weights.length) throw new IllegalArgumentException(
					"illegal numbers of values and weights: " + values.length + " values, " + weights.length + " weights!");
			for (int i=0; i<values.length; i++) {
				this.values.add(values[i]);
				this.weights.add(weights[i]);
			}
			return this;
		}
		
		public final Builder interval(Interval<Double> interval) {			
			this.interval = interval;
			return this;
		}

		public final Builder normalize(BinNormType type, double value) {
			normType = type;
			normValue = value;
			return this;
		}
		
		public final Builder binWidth(double binWidth) {
			if (binWidth <= 0) {
				exception = new BuilderException(binWidth + ": bin width cannot be negative or null.");
			} else {
				this.binWidth = binWidth;
			}
			return this;
		}
		
		public final Builder binNumber(int binNumber) {
			if (binNumber <= 0) {
				exception = new BuilderException(binNumber + " : bin number cannot be negative or null.");
			} else {
				this.binNumber = binNumber;
			}		
			return this;
		}
		
		public final Builder keepValues() {
			this.isDeleteData = false;
			return this;
		}
		
		public Builder enablePb(String dataName) {
			this.enabledPb = true;
			this.dataName = dataName;
			return this;
		}
		
		private static double computeBinWidth(Interval<Double> interval, int size) {
			return interval.getRange() / size;
		}
		
		private static int computeExactSize(Interval<Double> interval, double binWidth) {
			// client cannot define binWidth with a low precision
			BigDecimal bigBinWidth = new BigDecimal(String.valueOf(binWidth)); 
			// BigDecimal.divide without a MathContext throws ArithmeticException when the quotient
			// has no finite decimal form, e.g. range 1 with width 0.3.
			int value = interval.getBigRange().divide(bigBinWidth).intValue();
			BigDecimal mod = interval.getBigRange().remainder(bigBinWidth);
			if (mod.compareTo(BigDecimal.ZERO) == 0) {
				// A value equal to a closed upper bound needs one more bin when the range is an
				// exact multiple of the width: range 10, width 2 gives 5 bins, or 6 with the upper
				// bound included.
				if (interval.isUpperBoundIncluded()) value++;
				return value;
			}
			
			return value;
		}
		
		private void checkWidth() {
			if (binNumber > 0) {
				if (binWidth == 0) {
					binWidth = computeBinWidth(interval, binNumber);
				} else if (interval != null && interval.getRange() != Double.POSITIVE_INFINITY) {
					throw new BuilderException("Exclusively set a value for bin width or bin number in interval " + interval);
				}
			} else {
				if (binWidth == 0) binWidth = DEFAULT_BIN_WIDTH;
				// With no bin number set, the count follows from the interval and the width.
				binNumber = computeExactSize(interval, binWidth);
			}
		}
		
		private void binValues() {
			bins = new double[binNumber];
			
			// values are empty or filtered
			if (aValues.length == 0) return; 

			if (this.enabledPb) {
				pb = TerminalProgressBar.newInstance(0, aValues.length);
				pb.setTaskName("Binning hist " + this.dataName);
			}

			int index;
			double weight;
			
			for (int i=0; i<aValues.length; i++) {
				index = HistogramDataSet.getBinIndex(aValues[i], interval, binWidth);
				// Values mapped to -1 lie outside the interval and are not counted.
				if (index != -1) {
					weight = 1;
					// Without weights, each value counts once.
					if (aWeights != null && aWeights.length > 0) weight = aWeights[i];
					bins[index] += weight;
				}
				
				if (this.enabledPb) pb.setValue(i);
			}
						
			if (this.enabledPb) {
				pb.setValue(aValues.length);
				pb.stop();
			}
		}
		
		/**
		 * Compute interval from the bounds of the values:
		 * called when outer interval is null.
		 */
		private final void computeInterval(double[] values) {
			if (values == null) exception = new BuilderException("values are not defined.");
			double min = StatUtils.min(values);
			double max = StatUtils.max(values);
			
			// compute interval with the real bin width
			BigDecimal[] mm = computeExactBounds(min, max, binWidth > 0 ? binWidth : DEFAULT_BIN_WIDTH);
			// The bounds are snapped onto multiples of the bin width (of the default width when a
			// bin number is set) so that every value falls into a bin.
			interval = new Interval.Builder<Double>(mm[0], mm[1]).build();
		}

		// modify interval (enlarge to prevent index out of bound expecs)
		// only when interval is determined and exact bounds are not
		private final void checkExactInterval() {
			// a bin number splits the interval as it is (checkWidth)
			if (binNumber > 0) return;
			BigDecimal bigBinWidth = new BigDecimal(String.valueOf(binWidth));
			BigDecimal mod = interval.getBigRange().remainder(bigBinWidth);
			if (mod.compareTo(BigDecimal.ZERO) != 0) {				
				BigDecimal[] bounds = computeExactBounds(interval.getBigLowerBound(), interval.getBigUpperBound(), bigBinWidth);		
				interval = new Interval.Builder<Double>(bounds[0], bounds[1]).build();
			} 
		}
		
		/**
		 * @param binWidth > 0
		 */
		public static int computeSize(double from, double to, double binWidth) {
			// client cannot define binWidth with a low precision
			BigDecimal bigFrom = new BigDecimal(String.valueOf(from)); 
			BigDecimal bigTo = new BigDecimal(String.valueOf(to)); 
			BigDecimal bigBinWidth = new BigDecimal(String.valueOf(binWidth)); 
			
			return computeSize(bigFrom, bigTo, bigBinWidth);
		}
		
		public static int computeSize(BigDecimal bigFrom, BigDecimal bigTo, BigDecimal bigBinWidth) {
			// small discrepancies... easy to remove a bin
			BigDecimal bigValue = bigTo.subtract(bigFrom).divideToIntegralValue(bigBinWidth);
			BigDecimal bigMod = bigTo.subtract(bigFrom).remainder(bigBinWidth);
			if (bigMod.compareTo(BigDecimal.ZERO) == 0) return bigValue.intValue();
			return bigValue.intValue()+1;
		}
		
		private static BigDecimal[] computeExactBounds(BigDecimal bigStart, BigDecimal bigEnd , BigDecimal bigBinWidth) {
			// compute exact interval with the real bin size			
			// client cannot define binWidth with a low precision

			// subtract remainder to the start value and top+avoid ArrayIndexOutOfBounds
			BigDecimal mod = bigStart.remainder(bigBinWidth);
			BigDecimal[] bounds = new BigDecimal[2];
			bounds[0] = bigStart;
			// The upper bound gets one extra width and is then pulled back onto a multiple, so the
			// largest value always lies strictly inside: min 2.3, max 7.8, width 1 give [2.0,
			// 8.0], while max 8.0 gives an upper bound of 9.0.
			bounds[1] = bigEnd.add(bigBinWidth);
			
			// Subtracting the remainder moves a bound down onto a multiple of the width; a negative
			// remainder is first taken as its positive equivalent, so -1.5 with width 1 gives -2.
			if (mod.compareTo(BigDecimal.ZERO) == -1) mod = mod.add(bigBinWidth);
			if (mod.compareTo(BigDecimal.ZERO) == 1) bounds[0] =bounds[0].subtract(mod);

			mod = bigEnd.remainder(bigBinWidth);
			if (mod.compareTo(BigDecimal.ZERO) == -1) mod = mod.add(bigBinWidth);
			if (mod.compareTo(BigDecimal.ZERO) == 1) bounds[1] = bounds[1].subtract(mod);	
			
			return bounds;
		}
		
		private static BigDecimal[] computeExactBounds(double min, double max, double binWidth) {
			// compute exact interval with the real bin size			
			// client cannot define binWidth with a low precision

			// create big decimal
			BigDecimal bigStart = new BigDecimal(String.valueOf(min));
			BigDecimal bigEnd = new BigDecimal(String.valueOf(max));
			BigDecimal bigBinWidth = new BigDecimal(String.valueOf(binWidth)); 
			
			return computeExactBounds(bigStart, bigEnd, bigBinWidth);
		}
		
		
		@Override
		public HistogramDataSet build() throws BuilderException {
			
			// An invalid width or bin number given to the setters is only reported here, as the
			// cause of the thrown exception.
			if (exception != null) throw new BuilderException("cannot bin values!", exception);
			if (binWidth == 0 && binNumber == 0) binWidth = DEFAULT_BIN_WIDTH;
			if (bins == null) {
				// No values gives an empty histogram with zero bins; its relative frequencies stay
				// null.
				if (values == null || values.size()==0) {
					bins = new double[0];
					this.binNumber = 0;
					this.cumulBins = 0;
					return new HistogramDataSet(this);
				}
				aValues = values.toArray();
				aWeights = weights.toArray();
				
				// sort weights by values
				if (aWeights.length > 0) {
					// The value order is taken before aValues is sorted so that each weight stays
					// paired with its value. Weights must be either empty or exactly one per
					// value.
					int[] indices = PrimitiveArrayUtils.sortIndexesUp(aValues);
					double[] tmp = new double[aWeights.length];
					int i=0;
					for (int index : indices) {
						tmp[i++] = aWeights[index];
					}
					aWeights = tmp;
				}
				
				// must be sorted to have sorted values after filtering
				Arrays.sort(aValues);
				
				
				if (interval == null) {
					// interval created here from a sorted values array
					this.computeInterval(aValues);
					// mapping indices on values within [0, values.length] is trivial!
					dataIndices = new IntegerSequence.Builder(0, aValues.length-1).build();
				} else {
										
					// to be sure start at bound (in order to prevent index out of bound)
					this.checkExactInterval();

					// Only values inside the interval are kept, together with their weights; the
					// indices refer to positions in the sorted array.
					dataIndices = PrimitiveArrayUtils.getIndexRange(aValues, interval);	
					// override data array according to filtered indices
					
					
					double[] tmpValues = new double[dataIndices.size()];
					
					double[] tmpWeights = null;
					if (weights != null && aWeights.length > 0) tmpWeights = new double[dataIndices.size()];
					
					int i = 0;
					for (int index=dataIndices.getFrom(); index<dataIndices.getTo(); index++) {
						tmpValues[i] = aValues[index];
						if (tmpWeights != null) tmpWeights[i] = aWeights[index];
						i++;
					}
					aValues = tmpValues;
					aWeights = tmpWeights;
				}
				
				// Must run after the interval is final, because the bin number is derived from it.
				this.checkWidth();
								
				// index out of bound would be thrown at this step!
				try {
					// Any exception while binning, such as an index past the last bin, is rethrown
					// as BuilderException.
					this.binValues();
				} catch (Exception e) {
					throw new BuilderException(e);
				}
				// Unless keepValues was called, values and weights are dropped. The histogram's
				// value getters then return null, and its min and max fall back to bin centers.
				if (isDeleteData) {
					aValues = null;
					aWeights = null;
					values = null;
					weights = null;
				}
			} else {
				// Empty precomputed bins give an empty histogram with no interval.
				if (bins.length == 0) {
					this.binNumber = 0;
					this.cumulBins = 0;
					this.interval = null;
					return new HistogramDataSet(this);
				}
				
				// Unless a bin number was set, it comes from the interval and width here, not from
				// the length of the given bins.
				this.checkWidth();
			}
			
		  if (this.normType != null) {
		  	double max = StatUtils.max(bins);
		  	
		  	// don't update anything if bins only contains 0
		  	if (max > 0) {
			  	if (this.normType == BinNormType.CUMULATED_SUM) {
			  		// Scales the bins so that their sum equals normValue.
			  		bins = MathUtils.normalizeArray(bins, normValue);
			  	} else {
			  		// nothing to do if the bin max already equals the requested value
			  		if (max != normValue) {
						// normalization ratio according to bin'max rather than bin'sum
						double ratio = normValue / max;
						int binCount = 0;
						for (int i=0; i<bins.length; i++) {
							bins[i] *= ratio;
							if (bins[i] > 0) binCount++;
						}
					}
			  	}
		  	}
		  }
			
		  this.cumulBins = StatUtils.sum(bins);
		  this.relativeFreqs = new double[bins.length];
		  // If every bin is zero, each relative frequency is NaN (0/0).
		  for (int i=0; i<bins.length; i++) this.relativeFreqs[i] = bins[i] / this.cumulBins;
			
			return new HistogramDataSet(this);
		}
		
	}

	/**
	 * Private constructor called by {@link Builder#build()}.
	 */
	private HistogramDataSet(Builder builder) {
		this.type = builder.type;
		
		// The arrays are shared with the builder, not copied.
		this.bins = builder.bins;
		this.relativeFreqs = builder.relativeFreqs;
		
		this.values = builder.aValues;
		this.weights = builder.aWeights;
		
		this.cumulBins = builder.cumulBins;		
		
		this.intervalOfDefinition = builder.interval;
		this.binWidth = builder.binWidth;
		this.size = builder.binNumber;
		
		this.normType = builder.normType;
		this.normValue = builder.normValue;
		
		this.originalValueIndices = builder.dataIndices;
	}

	public static HistogramDataSet newSmoothHisto(HistogramDataSet histo, MedianFilter filter) {
		if (histo == null) throw new IllegalArgumentException("undefined histo!");
		if (filter == null) throw new IllegalArgumentException("undefined filter!");

		// This is a single static transformer, and its filter is set again on every call before
		// use.
		HIST_MEDIAN_FILTER.setTransformer(filter);
		HIST_MEDIAN_FILTER.setOnPlace(false);
		
		HistogramDataSet newHist = HIST_MEDIAN_FILTER.transform(histo);
		newHist.filter = filter;
		return newHist;
	}
	
	public static HistogramDataSet newRatioHisto(HistogramDataSet histo, HistogramDataSet smoothedHisto) {
		if (histo == null) throw new IllegalArgumentException("undefined histo!");
		if (smoothedHisto == null) throw new IllegalArgumentException("undefined smoothed histo!");
		
		if (smoothedHisto.size != histo.size) throw new IllegalArgumentException("unequal number of bins!");
		
		double[] ratios = new double[histo.size()];
		double bin, sbin;
		for (int i=0; i<histo.size(); i++) {
			bin = histo.getBin(i);
			sbin = smoothedHisto.getBin(i);
			// The ratio stays 0 where the smoothed bin is 0 or less; bin 6 over smoothed bin 3
			// gives 2.
			if (sbin > 0) ratios[i] = bin / sbin;
		}

		// The ratios reuse the interval and bin width of the original histogram.
		return new Builder(ratios, histo.getIntervalOfDefinition()).binWidth(histo.getBinWidth()).build();
	}
	
	public static HistogramDataSet newGaussianHisto(double stdev, double[] values, double[] weights) {
		GaussianVar gaussian = new GaussianVar();
		gaussian.setDev(stdev, GaussianVar.DeviationType.STD);
		Builder builder = new Builder(Type.WEIGH);
		// Bin width equals the standard deviation. Weights must hold at least one entry per value.
		builder.binWidth(gaussian.getStdDev());
		double[] vals, ws;
		for (int i=0; i<values.length; i++) {
			gaussian.setMean(values[i]);
			vals = gaussian.getValuesAt12StdDev();
			ws = GaussianVar.getWeightsAt12StdDev(weights[i]);
			builder.addValues(vals, ws);
		}
		
		return builder.build();
	}
	
	public Interval<Double> getIntervalOfDefinition() {
		return intervalOfDefinition;
	}
	
	public int getSmoothingLevel() {
		if (this.filter == null) return 0;
		return this.filter.getWinHalfSize();
	}
	
	public void setFilter(MedianFilter filter) {
		this.filter = filter;
	}
	
	/**
	 * @return the binWidth
	 */
	public double getBinWidth() {
		return binWidth;
	}
	
	public boolean hasBin(double value) {
		// Any exception while locating the bin, such as an undefined interval, counts as no bin.
		try {
			int i = this.getBinIndex(value);
			if (i>=0 && i < this.size) {
				return true;
			}
			return false;
		} catch (Exception e) {
			return false;
		}
	}
	
	public static int getBinIndex(double value, Interval<Double> interval, double binWidth) {
		if (! interval.contains(value)) return -1;
		
		BigDecimal bigValue = new BigDecimal(String.valueOf(value)); 
		BigDecimal bigLowerBound = interval.getBigLowerBound();
		BigDecimal bigBinWidth = new BigDecimal(String.valueOf(binWidth)); 		
		// Built from the decimal strings, so values on a bin boundary go to the upper bin. With
		// lower bound 0 and width 0.1, value 0.3 gives index 3, where double arithmetic gives
		// 2.9999999999999996 and index 2.
		return bigValue.subtract(bigLowerBound).divideToIntegralValue(bigBinWidth).intValue();
	}
	
	public static int getApproxBinIndex(double value, Interval<Double> interval, double binWidth) {
		if (! interval.contains(value)) return -1;
		
		// This is plain double arithmetic truncated toward zero, so near a bin boundary it can be
		// one below getBinIndex.
		int index = (int)((value - interval.getLowerBound()) / binWidth);
		return index;
	}
	
	public static int getApproxBinIndex(double value, double lowerBound, double upperBound, double binWidth) {
		// The range is half-open: lowerBound is inside, upperBound is not.
		if (value < lowerBound || value >= upperBound) return -1;
		int index = (int)((value - lowerBound) / binWidth);
		return index;
	}
	
	public int getBinIndex(double value) {
		return HistogramDataSet.getBinIndex(value, this.intervalOfDefinition, this.binWidth);
	}
	
	private static Interval<Double> getIntervalBinAt(double lowerDomainBound, double binWidth, int i) {
		// A negative index, as returned for a value outside the domain, gives the empty interval.
		if (i < 0) return Interval.emptyInstance();
		double lowerBound = lowerDomainBound + i*binWidth;
		return new Interval.Builder<Double>(lowerBound, lowerBound + binWidth).build();
	}
	
	private double[] getDoubleIntervalAtBin(int i) {
		double lowerBound = this.intervalOfDefinition.getLowerBound() + i*this.binWidth;
		return new double[] {lowerBound, lowerBound + binWidth};
	}

	public static Interval<Double> getIntervalBin(double value, Interval<Double> intervalOfDef, double binWidth) {
		int index = HistogramDataSet.getBinIndex(value, intervalOfDef, binWidth);
		return getIntervalBinAt(intervalOfDef.getLowerBound(), binWidth, index);
	}
	
	public static Interval<Double> computeIntervalOfDefinition(double firstBinLowerBound, double binWidth, int size) {
		return new Interval.Builder<Double>(firstBinLowerBound, firstBinLowerBound + binWidth * size).build();
	}
	
	public Interval<Double> getIntervalAtBin(int i) {
		double lowerBound = this.intervalOfDefinition.getLowerBound() + i*this.binWidth;
		return new Interval.Builder<Double>(lowerBound, lowerBound + binWidth).build();
	}
	
	public int[] getBoundIndicesAtBin(int i) {
		double[] interval = this.getDoubleIntervalAtBin(i);
		// Relies on the builder having kept the values.
		return PrimitiveArrayUtils.getIndexRange(this.values, interval[0], interval[1], false);
	}
	
	public IntegerSequence getValuesIndicesAtInterval(Interval<Double> interval) {
		if (values == null) return IntegerSequence.emptyInstance();
		return PrimitiveArrayUtils.getIndexRange(values, interval);
	}
	
	public IntegerSequence getLoadedValuesIndices() {
		return this.originalValueIndices;
	}
	
	public double getMinValue() {
		// Values are sorted, so index 0 is the minimum; without kept values the center of the
		// first bin is used instead.
		if (values == null) return getIntervalAtBin(0).getCenter();
		return values[0];
	}

	public double getMaxValue() {
		if (values == null) return getIntervalAtBin(size-1).getCenter();
		return values[values.length-1];
	}

	public double[] getValuesAtBin(int index) {
		int[] indices = getBoundIndicesAtBin(index);
		if (indices == null || indices.length == 0 || indices[0] == indices[1]) return new double[0];
		return PrimitiveArrayUtils.mapping(this.values, indices[0], indices[1]);
	}
	
	public double[] getValuesAtInterval(Interval<Double> interval) {
		int[] indices = this.getValuesIndicesAtInterval(interval).toInts();
		return PrimitiveArrayUtils.mapping(this.values, indices);
	}

	/**
	 * Get occurences into the bin, or 0 if no bins are defined.
	 */
	public double getBin(int i) {
		if (bins != null) {
			// Only the upper index is checked; a negative index fails on the array access.
			if (i >= bins.length) throw new IllegalArgumentException(i + " is out of index bound (" + bins.length + " bins), " + this.intervalOfDefinition + ", " + this.binWidth + "!");
			return bins[i];
		}
		return 0;
	}
	
	public double getCumulatedBins() {
		return cumulBins;
	}

	/**
	 * Returns a copy (if parameter is not null) of the array or ref to this.values.
	 * Primitive type are copied in order to avoid double array's memory space.
	 */
	public double[] getValues(double[] dest) {
		if (values == null) return null;
		return PrimitiveArrayUtils.loadDoubleArray(values, dest);
	}

	/**
	 * Get observed number (frequency) of the corresponding value.
	 * Not available if type is WEIGH.
	 * Null if weights are not loaded.
	 */
	public int[] getFreqs(int[] dest) {
		if (this.weights == null || this.type != Type.FREQUENCY) return null;
		// The given array is reused only if it is long enough. Weights are truncated to int, so
		// 2.7 becomes 2.
		if (dest == null || dest.length < weights.length) dest = new int[weights.length];
		for (int i=0; i<weights.length; i++) {
			dest[i] = (int)weights[i];
		}
		return dest;
	}

	/**
	 * Returns a copy (if parameter is not null) of the array or ref to the relative frequencies or null.
	 * Primitive type are copied in order to avoid double array's memory space.
	 * The sum of all the frequencies is always equal to 1.
	 */
	public double[] getRelativeFreqs(double[] dest) {
		if (relativeFreqs == null) return null;
		return PrimitiveArrayUtils.loadDoubleArray(relativeFreqs, dest);
	}

	/**
	 * Returns a copy (if parameter is not null) of the array or ref to the weight's value or null.
	 * Primitive type are copied in order to avoid double array's memory space.
	 */
	public double[] getWeights(double[] dest) {
		if (weights == null) return null;
		return PrimitiveArrayUtils.loadDoubleArray(weights, dest);
	}

	/**
	 * Returns a copy (if parameter is not null) of the array or ref to  this.bins.
	 * Primitive type are copied in order to avoid double array's memory space.
	 */
	public double[] getBins(double[] dest) {
		if (bins == null) return null;
		return PrimitiveArrayUtils.loadDoubleArray(bins, dest);
	}
	
	/**
	 * Package private method.
	 * New bins are used to change ref! Use of getBins(dest) to update.
	 */
	void setBins(double[] newBins) {
		if (newBins == null) throw new IllegalArgumentException("undefined bins!");
		// Only the reference is replaced; the cumulated sum and relative frequencies are not
		// recomputed.
		if (newBins.length != bins.length) throw new IllegalArgumentException("");
		bins = newBins;
	}

	/**
	 * @return the type
	 */
	public Type getType() {
		return type;
	}

	public void setType(Type type) {
		this.type = type;
	}

	/**
	 * @return the normValue
	 */
	public double getNormalizedValue() {
		return normValue;
	}
	
	public boolean isDataNormalized() {
		return this.normType != null;
	}

	/**
	 * @return the normType
	 */
	public Builder.BinNormType getBinNormalizationType() {
		return normType;
	}

	/**
	 * Returns number of bins
	 */
	public int size() {
		return size;
	}

	public String toString() {
		StringBuffer sb = new StringBuffer();
		if (values != null && values.length > 0) {
			sb.append("obs#=").append(values.length).append(" data");
			if (normType != null) sb.append("[normalized weights]");
			sb.append(", ");
		}
		sb.append("interval=").append(intervalOfDefinition);
		sb.append(", bin width=").append(binWidth);
		sb.append(", bin#=").append(size);
		sb.append(", cumul=").append(cumulBins);
		if (normType != null) {			
			if (normType == Builder.BinNormType.CUMULATED_SUM) 
				sb.append(" [normalized bin sum : ").append(normValue).append("]");
			else
				sb.append(" [max weight value updated (+array normalization) to : ").append(normValue).append("]");
		}
		
		return sb.toString();
	}

	public static class OutOfUpperBoundException extends Exception {
		private static final long serialVersionUID = 6254862093474313168L;
		
		OutOfUpperBoundException(int index, int max) {
			super(index + " out of upper bound " + max);
		}

	}
	
}
