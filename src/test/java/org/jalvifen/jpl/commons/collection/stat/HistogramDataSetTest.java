/*
 * Tests HistogramDataSet as built by its Builder: plain and weighted binning, a fixed interval,
 * bin width or bin count, normalization, kept raw values and lookups on them, bounds snapped below
 * negative values, and histograms derived by smoothing, ratio or Gaussian curves.
 * HistogramDataSetExporter output is checked line by line, and System.err is captured to read the
 * progress bar.
 */
package org.jalvifen.jpl.commons.collection.stat;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.nio.file.Files;
import java.util.List;

import org.jalvifen.jpl.commons.base.builder.BuilderException;
import org.jalvifen.jpl.commons.collection.Interval;
import org.jalvifen.jpl.commons.collection.filter.MedianFilter;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class HistogramDataSetTest {

	/**
	 * Seven values from 2.3 to 7.8; sorted, they are 2.3, 2.9, 3.1, 3.4, 5.0, 5.5, 7.8.
	 */
	static final double[] VALUES = { 2.3, 7.8, 3.1, 3.4, 5.0, 5.5, 2.9 };

	@Test
	void weightedHistogramIsExported(@TempDir File dir) throws Exception {
		HistogramDataSet histo = new HistogramDataSet.Builder(HistogramDataSet.Type.WEIGH)
				.addValues(VALUES, new double[] { 1, 2, 3, 4, 5, 6, 7 }).build();
		File file = new File(dir, "histo.tsv");
		new HistogramDataSetExporter().export(histo, file.getPath());
		// Weights add up per unit bin, labelled at the bin middle: [2,3) gets 1 + 7 = 8 from 2.3
		// and 2.9, [3,4) gets 3 + 4 = 7, [5,6) gets 5 + 6 = 11 and [7,8) gets 2.
		assertEquals(List.of("bin\tweight", "2.5\t8.0", "3.5\t7.0", "4.5\t0.0", "5.5\t11.0", "6.5\t0.0", "7.5\t2.0"),
				Files.readAllLines(file.toPath()));

		HistogramDataSetExporter lower = new HistogramDataSetExporter(HistogramDataSetExporter.BinValue.LOWER);
		lower.export(new HistogramDataSet.Builder().addValues(new double[] { 0.3, 0.31 }).binWidth(0.1).build(), file.getPath());
		// The LOWER exporter labels bins by their lower bound; 0.3 and 0.31 share the 0.1-wide
		// bin, and an unweighted histogram heads its column "frequency".
		assertEquals(List.of("bin\tfrequency", "0.3\t2.0"), Files.readAllLines(file.toPath()));
	}

	@Test
	void intervalKeepsValuesAndNormalizes() {
		HistogramDataSet histo = new HistogramDataSet.Builder().addValues(VALUES).keepValues()
				.interval(new Interval.Builder<Double>(2.5, 6.0).build()).binWidth(0.5)
				.normalize(HistogramDataSet.Builder.BinNormType.CUMULATED_SUM, 1).build();
		assertEquals(7, histo.size());
		// From 2.5 to 6.0 by 0.5 makes 7 bins holding 1, 2, 0, 0, 0, 1, 1 of the 5 values inside,
		// divided by their sum 5.
		assertArrayEquals(new double[] { 0.2, 0.4, 0, 0, 0, 0.2, 0.2 }, histo.getBins(null), 1e-12);
		assertArrayEquals(new double[] { 2.9, 3.1, 3.4, 5.0, 5.5 }, histo.getValues(null));
		// Indices refer to the sorted values, so 2.9 is 1 and 5.5 is 5, with 2.3 and 7.8 left out.
		assertArrayEquals(new int[] { 1, 2, 3, 4, 5 }, histo.getLoadedValuesIndices().toInts());
		assertArrayEquals(new double[] { 3.1, 3.4 }, histo.getValuesAtBin(1));
		// 3.4 at the lower bound is kept, while 5.5 at the upper bound is not.
		assertArrayEquals(new double[] { 3.4, 5.0 },
				histo.getValuesAtInterval(new Interval.Builder<Double>(3.4, 5.5).build()));
		// 6.0 is the interval's upper bound, so no bin holds it and -1 comes back.
		assertEquals(-1, histo.getBinIndex(6.0));

		HistogramDataSet byMax = new HistogramDataSet.Builder().addValues(VALUES).keepValues()
				.normalize(HistogramDataSet.Builder.BinNormType.BIN_MAX, 10).build();
		// Unit bins from 2 to 8 hold 2, 2, 0, 2, 0, 1; the maximum 2 is scaled to 10, so 1 becomes
		// 5.
		assertArrayEquals(new double[] { 10, 10, 0, 10, 0, 5 }, byMax.getBins(null));
		assertEquals(7, byMax.getLoadedValuesIndices().size());
		assertEquals(2.3, byMax.getMinValue());

		// invalid settings are reported at build time
		BuilderException e = assertThrows(BuilderException.class,
				() -> new HistogramDataSet.Builder().addValues(VALUES).binWidth(0).build());
		// The reported exception carries another BuilderException as its cause.
		assertInstanceOf(BuilderException.class, e.getCause());
	}

	@Test
	void binNumberAndSize() {
		HistogramDataSet histo = new HistogramDataSet.Builder().addValues(VALUES).binNumber(3).build();
		assertEquals(List.of(2.0, 8.0, 2.0), List.of(histo.getIntervalOfDefinition().getLowerBound(),
				histo.getIntervalOfDefinition().getUpperBound(), histo.getBinWidth()));
		// Three bins over [2, 8) are each 2 wide: [2,4) holds four values, [4,6) two and [6,8)
		// only 7.8.
		assertArrayEquals(new double[] { 4, 2, 1 }, histo.getBins(null));
		// Four bins over [2, 6) are each 1 wide, and 7.8 falls outside.
		assertArrayEquals(new double[] { 2, 2, 0, 2 }, new HistogramDataSet.Builder().addValues(VALUES)
				.interval(new Interval.Builder<Double>(2.0, 6.0).build()).binNumber(4).build().getBins(null));

		assertEquals(5, HistogramDataSet.Builder.computeSize(0, 10, 2));
		assertEquals(2, HistogramDataSet.Builder.computeSize(0.0, 1.0, 0.5));
		// Sizes come from range over width, rounded up: 10 / 2 = 5, 1 / 0.5 = 2, and 1 / 0.3 =
		// 3.33 becomes 4.
		assertEquals(4, HistogramDataSet.Builder.computeSize(0, 1, 0.3));
	}

	@Test
	void negativeBoundsSnapOntoMultiplesBelow() {
		HistogramDataSet histo = new HistogramDataSet.Builder().addValues(new double[] { -1.5, 0.5 }).build();
		// The lower bound snaps down to -2, so the unit bins [-2,-1), [-1,0) and [0,1) hold 1, 0
		// and 1.
		assertEquals(-2.0, histo.getIntervalOfDefinition().getLowerBound());
		assertArrayEquals(new double[] { 1, 0, 1 }, histo.getBins(null));
		Interval<Double> below0 = new HistogramDataSet.Builder().addValues(new double[] { -3.2, -1.1 }).build()
				.getIntervalOfDefinition();
		// -3.2 snaps down to -4, and -1.1 rounds up to -1 for the upper bound.
		assertEquals(List.of(-4.0, -1.0), List.of(below0.getLowerBound(), below0.getUpperBound()));
	}

	@Test
	void derivedHistograms() {
		PrintStream err = System.err;
		ByteArrayOutputStream progress = new ByteArrayOutputStream();
		System.setErr(new PrintStream(progress));
		HistogramDataSet histo;
		try {
			histo = new HistogramDataSet.Builder().addValues(VALUES).binWidth(0.5).enablePb("test").build();
		} finally {
			// Restoring System.err in finally keeps a failing build from leaving the stream
			// redirected for later tests.
			System.setErr(err);
		}
		assertTrue(progress.toString().trim().endsWith("Binning hist test [====================] 100%"));
		// Twelve bins of width 0.5 from 2.0: 3.1 and 3.4 share [3,3.5), and 7.8 lands in the last
		// bin, [7.5,8).
		assertArrayEquals(new double[] { 1, 1, 2, 0, 0, 0, 1, 1, 0, 0, 0, 1 }, histo.getBins(null));

		HistogramDataSet smooth = HistogramDataSet.newSmoothHisto(histo, new MedianFilter(1));
		// A median over each bin and its neighbour on either side: bin 2 gets the median of 1, 2
		// and 0, which is 1, and the last bin, with only 0 and itself, gets 0.5.
		assertArrayEquals(new double[] { 1, 1, 1, 0, 0, 0, 1, 1, 0, 0, 0, 0.5 }, smooth.getBins(null));
		assertEquals(1, smooth.getSmoothingLevel());
		assertEquals(histo.getIntervalOfDefinition().getLowerBound(), smooth.getIntervalOfDefinition().getLowerBound());

		HistogramDataSet ratio = HistogramDataSet.newRatioHisto(histo, smooth);
		// Raw over smoothed: 2 / 1 = 2 and 1 / 0.5 = 2, while bins that are 0 in both come out 0.
		assertArrayEquals(new double[] { 1, 1, 2, 0, 0, 0, 1, 1, 0, 0, 0, 2 }, ratio.getBins(null));

		HistogramDataSet gaussian = HistogramDataSet.newGaussianHisto(0.5, new double[] { 10 }, new double[] { 3 });
		assertEquals(3, gaussian.getCumulatedBins(), 1e-12);
		assertEquals(7.0, gaussian.getIntervalOfDefinition().getLowerBound());
		assertEquals(6, gaussian.getBinIndex(10));
		assertEquals(3 * 0.3989, gaussian.getBin(6), 1e-3);
		// The bins sum to 3 and start at 7.0; the mean 10 sits in bin 6 (7.0 + 6 * 0.5), which
		// holds 3 * 0.3989, and bins 5 and 7 are equal, so the curve is symmetric about 10.
		assertEquals(gaussian.getBin(5), gaussian.getBin(7), 1e-12);
	}
}
