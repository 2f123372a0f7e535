package org.jalvifen.jpl.tools.qmviz.panels;

import java.awt.Dimension;
import java.awt.GridLayout;
import java.util.DoubleSummaryStatistics;
import java.util.Map;
import java.util.TreeMap;
import java.util.stream.DoubleStream;

import javax.swing.JPanel;

import org.jalvifen.jpl.tools.qm.results.FalseDiscoveryRate;
import org.jfree.chart.ChartFactory;
import org.jfree.chart.ChartPanel;
import org.jfree.chart.JFreeChart;
import org.jfree.chart.plot.PlotOrientation;
import org.jfree.data.statistics.HistogramDataset;

/**
 * The target and decoy score distributions of a search, one chart per precursor charge.
 */
public class ScoreDistributionPanel extends JPanel {

	private static final long serialVersionUID = 1L;

	/** the number of bins of a score histogram */
	private static final int NBBINS = 20;

	public ScoreDistributionPanel() {
		super(new GridLayout(1, 0));
	}

	/**
	 * Replaces the charts by the histograms of the target and decoy scores of each charge, on the
	 * same bins, in ascending charge order.
	 * 
	 * @param oms true for the scores of the open modification search, false for the standard search
	 */
	public void createNewPanel(Map<Integer, FalseDiscoveryRate> fdrPerCharge, boolean oms) {
		removeAll();
		for (Map.Entry<Integer, FalseDiscoveryRate> fdr : new TreeMap<Integer, FalseDiscoveryRate>(fdrPerCharge).entrySet()) {
			double[] targetScores = fdr.getValue().getTargetScores(oms);
			double[] decoyScores = fdr.getValue().getDecoyScores(oms);
			DoubleSummaryStatistics range = DoubleStream.concat(DoubleStream.of(targetScores), DoubleStream.of(decoyScores)).summaryStatistics();
			HistogramDataset scores = new HistogramDataset();
			scores.addSeries("target", targetScores, NBBINS, range.getMin(), range.getMax());
			scores.addSeries("decoy", decoyScores, NBBINS, range.getMin(), range.getMax());
			JFreeChart chart = ChartFactory.createHistogram("Charge " + fdr.getKey(), "Score", "Matches", scores,
					PlotOrientation.VERTICAL, true, true, false);
			chart.getXYPlot().setForegroundAlpha(0.6f);
			ChartPanel chartPanel = new ChartPanel(chart);
			// the smallest size: a larger view stretches the charts
			chartPanel.setPreferredSize(new Dimension(300, 200));
			add(chartPanel);
		}
		revalidate();
		repaint();
	}
}
