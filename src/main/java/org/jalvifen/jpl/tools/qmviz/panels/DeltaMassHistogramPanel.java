package org.jalvifen.jpl.tools.qmviz.panels;

import java.awt.BorderLayout;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import javax.swing.JPanel;

import org.jalvifen.jpl.tools.qm.misc.QMPrecursor;
import org.jalvifen.jpl.tools.qm.results.LibrarySearchMatch;
import org.jalvifen.jpl.tools.qm.results.QueryMatchList;
import org.jalvifen.jpl.tools.qmviz.renderer.HistDataItem;
import org.jfree.chart.ChartFactory;
import org.jfree.chart.ChartMouseEvent;
import org.jfree.chart.ChartPanel;
import org.jfree.chart.JFreeChart;
import org.jfree.chart.entity.XYItemEntity;
import org.jfree.chart.plot.PlotOrientation;
import org.jfree.data.xy.XYSeries;
import org.jfree.data.xy.XYSeriesCollection;

/**
 * The histogram of the precursor mass differences of the matches, one bar per bin holding the
 * matches of the bin.
 */
public class DeltaMassHistogramPanel extends JPanel {

	private static final long serialVersionUID = 1L;

	/** the width of a bin, in Da; the bins are centred on its multiples */
	private static final double BIN_WIDTH = 1;

	private final XYSeriesCollection histData = new XYSeriesCollection(new XYSeries("matches"));
	private final JFreeChart chart;
	private final ChartPanel chartPanel;

	public DeltaMassHistogramPanel() {
		super(new BorderLayout());
		histData.setIntervalWidth(BIN_WIDTH);
		// a blank title keeps the place of the bar annotations shown there
		chart = ChartFactory.createXYBarChart(" ", "\u0394Mass (Da)", false, "Matches", histData,
				PlotOrientation.VERTICAL, true, false, false);
		chartPanel = new ChartPanel(chart);
		add(chartPanel, BorderLayout.CENTER);
	}

	/**
	 * Puts the matches of the lists (null lists skipped) into the bins of their mass difference,
	 * (query m/z - library m/z) * query charge; series 0 gets one {@link HistDataItem} per bin.
	 */
	public void updateHistogram(List<QueryMatchList> resultList) {
		Map<Long, ArrayList<LibrarySearchMatch>> bins = new TreeMap<Long, ArrayList<LibrarySearchMatch>>();
		for (QueryMatchList queryMatches : resultList) {
			if (queryMatches != null) {
				for (LibrarySearchMatch match : queryMatches.getMatches()) {
					QMPrecursor query = match.getQsPrecursor();
					double deltaMass = (query.getMz() - match.getLsPrecursor().getMz()) * query.getCharge();
					bins.computeIfAbsent(Math.round(deltaMass / BIN_WIDTH), k -> new ArrayList<LibrarySearchMatch>()).add(match);
				}
			}
		}
		XYSeries series = histData.getSeries(0);
		series.clear();
		for (Map.Entry<Long, ArrayList<LibrarySearchMatch>> bin : bins.entrySet()) {
			HistDataItem item = new HistDataItem(bin.getKey() * BIN_WIDTH, bin.getValue());
			item.setAnnotation(item.getXValue() + " Da, matches: " + bin.getValue().size());
			series.add(item);
		}
	}

	/**
	 * Shows the annotation of the bar under the mouse as the chart title.
	 */
	public void mouseMovedUpdate(ChartMouseEvent event) {
		String title = " ";
		if (event.getEntity() instanceof XYItemEntity) {
			title = ((HistDataItem) histData.getSeries(0).getDataItem(((XYItemEntity) event.getEntity()).getItem())).getAnnotation();
		}
		chart.setTitle(title);
	}

	public JFreeChart getChart() {
		return chart;
	}

	public ChartPanel getChartPanel() {
		return chartPanel;
	}

	public XYSeriesCollection getHistData() {
		return histData;
	}
}
