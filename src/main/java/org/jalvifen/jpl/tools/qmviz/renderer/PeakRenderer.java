package org.jalvifen.jpl.tools.qmviz.renderer;

import java.awt.Color;
import java.awt.Paint;

import org.jfree.chart.plot.XYPlot;
import org.jfree.chart.renderer.xy.XYBarRenderer;
import org.jfree.data.xy.XYSeriesCollection;

/**
 * Draws the peaks ({@link PeakDataItem}s of an {@link XYSeriesCollection}) as bars: matched peaks
 * green, the others red, the highlighted one blue.
 */
public class PeakRenderer extends XYBarRenderer {

	private static final long serialVersionUID = 1L;

	private int highlightedItem = -1;

	/**
	 * @param item the index of the peak to highlight, -1 for none
	 */
	public void setHighlightedItem(int item) {
		if (item != highlightedItem) {
			highlightedItem = item;
			fireChangeEvent();
		}
	}

	@Override
	public Paint getItemPaint(int series, int item) {
		if (item == highlightedItem) {
			return Color.blue;
		}
		XYPlot plot = getPlot();
		XYSeriesCollection peaks = (XYSeriesCollection) plot.getDataset(plot.getIndexOf(this));
		return ((PeakDataItem) peaks.getSeries(series).getDataItem(item)).getMatchingPeakIndex() < 0 ? Color.red : Color.green;
	}
}
