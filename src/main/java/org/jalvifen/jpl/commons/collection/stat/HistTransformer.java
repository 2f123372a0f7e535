package org.jalvifen.jpl.commons.collection.stat;

import org.apache.commons.collections15.Transformer;

/**
 * Transforms the bins of a histogram with an array transformer (such as a median filter).
 */
public final class HistTransformer implements Transformer<HistogramDataSet, HistogramDataSet> {

	private Transformer<double[], double[]> transformer;
	private boolean isOnPlace;

	public void setTransformer(Transformer<double[], double[]> transformer) {
		this.transformer = transformer;
	}

	/**
	 * @param isOnPlace true to change the bins of the given histogram, false to build a new one
	 */
	public void setOnPlace(boolean isOnPlace) {
		this.isOnPlace = isOnPlace;
	}

	/**
	 * @return the given histogram with transformed bins, or a new one of the same interval and bin
	 *         width
	 */
	@Override
	public HistogramDataSet transform(HistogramDataSet histo) {
		double[] bins = transformer.transform(histo.getBins(null));
		if (isOnPlace) {
			histo.setBins(bins);
			return histo;
		}
		return new HistogramDataSet.Builder(bins, histo.getIntervalOfDefinition()).binWidth(histo.getBinWidth())
				.build();
	}
}
