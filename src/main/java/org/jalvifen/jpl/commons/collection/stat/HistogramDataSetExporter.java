/*
 * Writes data as tab-separated text files: either a "data" column of raw values, or one row per
 * histogram bin pairing a bin coordinate with its frequency or weight. The bin coordinate comes
 * from the BinValue chosen at construction or set later, so it must be set before export is
 * called.
 */
package org.jalvifen.jpl.commons.collection.stat;

import java.io.BufferedWriter;
import java.io.FileWriter;
import java.io.IOException;

import org.jalvifen.jpl.commons.collection.Interval;

public final class HistogramDataSetExporter {
	/**
	 * Chooses whether a bin row starts with the bin's center or its lower bound; the no-argument
	 * constructor picks CENTER.
	 */
	private BinValue binValue;
	
	public static enum BinValue {CENTER, LOWER}
	
	public HistogramDataSetExporter() {
		this(BinValue.CENTER);
	}
	
	public HistogramDataSetExporter(BinValue value) {
		this.binValue = value;
	}
	
	public static HistogramDataSetExporter newInstance() {
		return new HistogramDataSetExporter();
	}
	
	public void setBinValue(BinValue value) {
		this.binValue = value;
	}
	
	public BinValue getBinValue() {
		return this.binValue;
	}
	
	public void export(double[] values, String filename)  throws IOException{
		try (FileWriter fstream = new FileWriter(filename)) {
			BufferedWriter out = new BufferedWriter(fstream);
			out.write("data");
			out.write("\n");
			for (double value: values) {
				out.write(String.valueOf(value)) ;
				out.write("\n");
			}
			// Closing the buffered writer flushes its buffer; the try-with-resources block only
			// closes the underlying FileWriter.
			out.close();
		} catch (IOException e){//Catch exception if any
			e.printStackTrace();
			throw new IOException("Can't create file " + filename);
		}
	}
	
	public void export(HistogramDataSet histo, String filename)  throws IOException{
		try (FileWriter fstream = new FileWriter(filename)) {
			BufferedWriter out = new BufferedWriter(fstream);
			Interval<Double> interval;
			double[] bins = null;

			if (histo.getType() == HistogramDataSet.Type.FREQUENCY) 
				out.write("bin\tfrequency\n");
			else
				out.write("bin\tweight\n");
					
			bins = histo.getBins(bins);
			
			for (int i=0; i<bins.length; i++) {
				// With lower bound 2.0 and bin width 0.5, bin 1 spans [2.5, 3.0] and its center is
				// 2.75.
				interval = histo.getIntervalAtBin(i);
				// Bins holding a negative value produce no row.
				if (bins[i] >= 0) {
					if (this.binValue == BinValue.CENTER)
						out.write(String.valueOf(interval.getCenter())) ;
					else
						out.write(String.valueOf(interval.getLowerBound())) ;
					out.write("\t"+ bins[i] +"\n");
				}
			}
			out.close();
		} catch (IOException e){//Catch exception if any
			e.printStackTrace();
			throw new IOException("Can't create file " + filename);
		}
	}

}
