package org.jalvifen.jpl.tools.qmviz.panels;

import java.awt.BorderLayout;

import javax.swing.JPanel;

import org.jalvifen.jpl.core.mol.polymer.pept.Peptide;
import org.jfree.chart.ChartFactory;
import org.jfree.chart.ChartPanel;
import org.jfree.chart.JFreeChart;
import org.jfree.chart.plot.PlotOrientation;
import org.jfree.data.category.DefaultCategoryDataset;

/**
 * The evidence of the modification position on each residue of a peptide.
 */
public class ModificationPositioningPanel extends JPanel {

	private static final long serialVersionUID = 1L;

	private final DefaultCategoryDataset positionData = new DefaultCategoryDataset();
	private final JFreeChart chart = ChartFactory.createBarChart(null, "Residue", "Evidence", positionData,
			PlotOrientation.VERTICAL, false, true, false);
	private final ChartPanel chartPanel = new ChartPanel(chart);

	public ModificationPositioningPanel() {
		super(new BorderLayout());
		add(chartPanel, BorderLayout.CENTER);
	}

	/**
	 * Draws one bar per residue (its letter and 1-based position), titled with the peptide.
	 * 
	 * @param posHist the evidence of each residue of the peptide
	 */
	public void updateChart(int[] posHist, Peptide peptide) {
		positionData.clear();
		for (int i = 0; i < posHist.length; i++) {
			positionData.addValue(posHist[i], "evidence", peptide.charAt(i) + String.valueOf(i + 1));
		}
		chart.setTitle(peptide.toString());
	}

	public ChartPanel getChartPanel() {
		return chartPanel;
	}
}
