/*
 * Tests Ms1Ms2Bins, a grid of ratios keyed by MS2 and MS1 bins for one precursor charge:
 * Ms1Ms2BinSerializer writes and reads it, Ms1Ms2BinRenderer draws it as an image and reads ratios
 * back, and the key classes order, hash and print. The serializer and readRatio checks run against
 * both the bins as built and a PNG written and read back, and the process's /proc/self/fd listing
 * confirms that reading leaves no file open.
 */
package org.jalvifen.jpl.core.ms.spectrum.stat;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import gnu.trove.map.hash.TIntByteHashMap;
import gnu.trove.map.hash.TIntDoubleHashMap;

import java.awt.Dimension;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.Map;
import java.util.TreeSet;
import java.util.stream.Stream;

import javax.imageio.ImageIO;

import org.jalvifen.jpl.commons.collection.stat.HistogramDataSet;
import org.jalvifen.jpl.core.ms.spectrum.stat.Ms1Ms2DistHandler.Ms1Ms2Bins;
import org.jalvifen.jpl.core.ms.spectrum.stat.PeakListDistribution.DistType;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class Ms1Ms2BinsTest {

	// 4 MS1 bins of width 250 (m/z 0 to 1000) by 5 MS2 bins of width 200; key = ms2 bin * 4 + ms1 bin
	static final int[] KEYS = { 0 * 4 + 1, 2 * 4 + 3, 4 * 4 + 0 };
	/**
	 * Ratios stored at KEYS in order: 1.5 at MS1 bin 1 / MS2 bin 0, 700 at MS1 bin 3 / MS2 bin 2,
	 * and 0.29 at MS1 bin 0 / MS2 bin 4.
	 */
	static final double[] RATIOS = { 1.5, 700, 0.29 };

	static Ms1Ms2Bins bins(DistType type, TIntByteHashMap regionTypes) {
		// a larger map than the region types', so that the two list their keys in different orders
		TIntDoubleHashMap values = new TIntDoubleHashMap(100);
		for (int i = 0; i < KEYS.length; i++)
			values.put(KEYS[i], RATIOS[i]);
		// Charge 2 with 5 MS2 bins of width 200 and 4 MS1 bins of width 250, the order the getters
		// check after reading back.
		return new Ms1Ms2Bins(2, values, regionTypes, 5, 200, 4, 250, type);
	}

	@Test
	void serializedBinsReadBackEqual(@TempDir File dir) throws Exception {
		Ms1Ms2BinSerializer serializer = new Ms1Ms2BinSerializer();
		TIntByteHashMap single = new TIntByteHashMap();
		single.put(0, (byte) 2);
		Ms1Ms2Bins[] written = { bins(DistType.RAW_TO_SMOOTH_MAX_RATIO, new TIntByteHashMap(KEYS, new byte[] { 0, 3, 9 })),
				bins(DistType.RAW, single) };
		for (Ms1Ms2Bins bins : written) {
			// Naming each file after its distribution type lets the checks that follow reopen
			// RAW_TO_SMOOTH_MAX_RATIO.bin and RAW.bin.
			String file = new File(dir, bins.getMs2DistType() + ".bin").getPath();
			serializer.serialize(file, bins);
			Ms1Ms2Bins read = serializer.deserialize(file);
			assertEquals(bins.getMs2DistType(), read.getMs2DistType());
			assertEquals(List.of(2, 5, 4, 200.0, 250.0), List.of(read.getMs1Charge(), read.getMs2BinNumber(),
					read.getMs1BinNumber(), read.getMs2BinWidth(), read.getMs1BinWidth()));
			assertEquals(bins.getBins(), read.getBins());
			assertEquals(bins.getMsRegionTypes(), read.getMsRegionTypes());
		}
		// Key 11 holds 3 in the first map, while the second map holds only key 0 yet still gives
		// its 2 for key 11.
		assertEquals(3, serializer.deserialize(new File(dir, "RAW_TO_SMOOTH_MAX_RATIO.bin").getPath()).getMsRegionType(11));
		assertEquals(2, serializer.deserialize(new File(dir, "RAW.bin").getPath()).getMsRegionType(11));

		// reading a file leaves no file open
		long open = openFiles();
		for (int i = 0; i < 3; i++)
			serializer.deserialize(new File(dir, "RAW.bin").getPath());
		assertEquals(open, openFiles());
	}

	/**
	 * Closing the listing stream in try keeps the count itself from leaving a descriptor open.
	 */
	static long openFiles() throws Exception {
		try (Stream<Path> files = Files.list(Path.of("/proc/self/fd"))) {
			return files.count();
		}
	}

	@Test
	void renderedImageGivesBackRatios(@TempDir File dir) throws Exception {
		Ms1Ms2BinRenderer renderer = new Ms1Ms2BinRenderer();
		File png = new File(dir, "bins.png");
		Ms1Ms2Bins bins = bins(DistType.RAW_TO_SMOOTH_MAX_RATIO, new TIntByteHashMap(KEYS, new byte[] { 0, 3, 9 }));
		ImageIO.write(renderer.render(bins), "png", png);

		// renderFast draws the bins where render does
		for (BufferedImage image : List.of(ImageIO.read(png), renderer.renderFast(bins))) {
			Map<Integer, BufferedImage> images = Map.of(2, image);
			// Trace: m/z 300 / 250 gives MS1 bin 1 and 100 / 200 gives MS2 bin 0, so key 0 * 4 + 1
			// = 1 gives 1.5.
			assertEquals(1.5, renderer.readRatio(images, 2, 300, 100, 250, 200, 1000));
			assertEquals(700.0, renderer.readRatio(images, 2, 800, 500, 250, 200, 1000));
			assertEquals(0.29, renderer.readRatio(images, 2, 10, 900, 250, 200, 1000));
			// MS1 bin 0 with MS2 bin 0 has no stored ratio, and charge 3 has no image, so both
			// read 0.0.
			assertEquals(0.0, renderer.readRatio(images, 2, 10, 100, 250, 200, 1000));
			assertEquals(0.0, renderer.readRatio(images, 3, 800, 500, 250, 200, 1000));
		}

		PrintStream out = System.out;
		ByteArrayOutputStream printed = new ByteArrayOutputStream();
		System.setOut(new PrintStream(printed));
		try {
			renderer.readImage(png, new Dimension(5, 4));
		} finally {
			System.setOut(out);
		}
		String[] lines = printed.toString().split("\n");
		// The dump prints three lines, the second ending with the 700 ratio.
		assertEquals(3, lines.length);
		assertTrue(lines[1].startsWith("2, 0, ") && lines[1].endsWith("ratio=700.0, disttype=3"), lines[1]);
	}

	@Test
	void keysOrderAndPrint() {
		TreeSet<Ms1BinKey> keys = new TreeSet<Ms1BinKey>(List.of(new Ms1BinKey(2, 400.5, 401, 0, DistType.RAW),
				new Ms1BinKey(2, 400.25, 401, 1, DistType.RAW), new Ms1BinKey(1, 900, 901, 0, DistType.RAW),
				new Ms1BinKey(2, 400.25, 401, 0, DistType.RAW_TO_SMOOTH_MAX_RATIO)));
		// Keys sort by charge first, then by the first m/z, and print their fields joined by '_'.
		assertEquals("[1_900.0_901.0_0_RAW, 2_400.25_401.0_0_RAW_TO_SMOOTH_MAX_RATIO, 2_400.25_401.0_1_RAW, "
				+ "2_400.5_401.0_0_RAW]", keys.toString());
		assertEquals(new Ms1BinKey(2, 400.5, 401, 0, DistType.RAW).hashCode(), keys.last().hashCode());

		Ms1Ms2BinKey key = new Ms1Ms2BinKey(2, DistType.RAW, 1);
		assertEquals("2_RAW_1", key.toString());
		assertEquals(key, new Ms1Ms2BinKey(2, DistType.RAW, 1));
		assertEquals(key.hashCode(), new Ms1Ms2BinKey(2, DistType.RAW, 1).hashCode());
		// With charge 2 on both keys, the RAW key with 1 sorts after the RAW_TO_SMOOTH_MAX_RATIO
		// key with 0.
		assertTrue(key.compareTo(new Ms1Ms2BinKey(2, DistType.RAW_TO_SMOOTH_MAX_RATIO, 0)) > 0);
	}

	@Test
	void decoratorWritesDistributions(@TempDir File dir) throws Exception {
		// Bins of width 0.5 from 101.0 hold 1, 1, 0, 0, 1 for 101.2, 101.7 and 103.1, the figures
		// each written line ends with.
		HistogramDataSet histo = new HistogramDataSet.Builder().addValues(new double[] { 101.2, 101.7, 103.1 })
				.binWidth(0.5).build();
		Ms1Ms2PeakDists.Builder builder = new Ms1Ms2PeakDists.Builder()
				.add(new Ms1BinKey(2, 400.5, 401, 0, DistType.RAW), new PeakListDistribution(DistType.RAW, histo))
				.add(new Ms1BinKey(1, 900, 901, 0, DistType.RAW), new PeakListDistribution(DistType.RAW, histo));
		File file = new File(dir, "dists.tsv");
		// The try block closes the writer, so the lines are complete on disk before the file is
		// read.
		try (Ms1Ms2DistBuilderDecoratorWriter writer = new Ms1Ms2DistBuilderDecoratorWriter(builder,
				new KeyValueWriter<Ms1BinKey, PeakListDistribution>())) {
			writer.open(file);
			writer.write(file);
		}
		// Lines follow key order (charge 1 first), not the order the entries were added, each
		// giving type, lower bound, width and bins.
		assertEquals(List.of("1_900.0_901.0_0_RAW\tRAW 101.0 0.5 1.0 1.0 0.0 0.0 1.0",
				"2_400.5_401.0_0_RAW\tRAW 101.0 0.5 1.0 1.0 0.0 0.0 1.0"), Files.readAllLines(file.toPath()));
	}
}
