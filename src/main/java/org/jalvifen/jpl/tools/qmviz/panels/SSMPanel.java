package org.jalvifen.jpl.tools.qmviz.panels;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics2D;
import java.awt.Paint;
import java.awt.geom.RectangularShape;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import javax.swing.JPanel;

import org.jalvifen.jpl.core.mol.polymer.pept.PeptideType;
import org.jalvifen.jpl.core.ms.spectrum.PeakList;
import org.jalvifen.jpl.core.ms.spectrum.annot.FragmentAnnotation;
import org.jalvifen.jpl.msmatch.PeakListMatcher;
import org.jalvifen.jpl.msmatch.PeakListMatcherImpl;
import org.jalvifen.jpl.tools.qmviz.renderer.PeakDataItem;
import org.jalvifen.jpl.tools.qmviz.renderer.PeakRenderer;
import org.jfree.chart.ChartMouseEvent;
import org.jfree.chart.ChartMouseListener;
import org.jfree.chart.ChartPanel;
import org.jfree.chart.JFreeChart;
import org.jfree.chart.LegendItem;
import org.jfree.chart.LegendItemCollection;
import org.jfree.chart.LegendItemSource;
import org.jfree.chart.annotations.XYTextAnnotation;
import org.jfree.chart.axis.AxisLocation;
import org.jfree.chart.axis.NumberAxis;
import org.jfree.chart.block.BlockBorder;
import org.jfree.chart.entity.ChartEntity;
import org.jfree.chart.entity.XYItemEntity;
import org.jfree.chart.plot.CombinedDomainXYPlot;
import org.jfree.chart.plot.PlotOrientation;
import org.jfree.chart.plot.XYPlot;
import org.jfree.chart.renderer.xy.StandardXYBarPainter;
import org.jfree.chart.renderer.xy.XYBarRenderer;
import org.jfree.chart.title.LegendTitle;
import org.jfree.data.xy.XYSeries;
import org.jfree.data.xy.XYSeriesCollection;
import org.jfree.ui.HorizontalAlignment;
import org.jfree.ui.RectangleEdge;

/**
 * Builds the spectrum-spectrum mirror panel.
 */
public class SSMPanel extends JPanel implements ChartMouseListener {

    private static final long serialVersionUID = 6886854382953252196L;

    private ChartPanel chartPanel;
    private JFreeChart chart;

    private XYSeriesCollection annotSpectrumData;
    private XYSeriesCollection querySpectrumData;

    /**
     * The matcher is static, so every panel shares one instance, one tolerance and one last
     * alignment; computeMatch must run right before the alignment is read in createPeakDataset.
     */
    private static PeakListMatcher MATCHER = PeakListMatcherImpl.newInstance();

    static {
        // important to get not conflict resolution !!
        MATCHER.disableConflictResolution();
    }

    /**
     * Empty panel use for initialization.
     */
    public SSMPanel() {

        super(new BorderLayout());

        // Both fields point at one collection holding a single empty series, so the two subplots
        // and the hover handler always find a series 0.
        XYSeriesCollection xyData = new XYSeriesCollection();
        xyData.addSeries(new XYSeries(""));

        this.annotSpectrumData = xyData;
        this.querySpectrumData = xyData;

        this.chart = this.createChart();
        chartPanel = new ChartPanel(this.chart);
        this.add(chartPanel, BorderLayout.CENTER);

        this.chartPanel.addChartMouseListener(this);
    }

    /**
     * Builds the spectrum spectrum mirror panel.
     *
     * @param annotSpectrum spectrum annotated with a peptide fragment annotation
     * @param querySpectrum annotated match spectrum
     */
    public SSMPanel(PeakList annotSpectrum, PeakList querySpectrum) {

        createChartData(annotSpectrum, querySpectrum);

        this.chart = this.createChart();

        // The combined plot always holds exactly two subplots, the annotated spectrum first and
        // the query spectrum second, as built in createChart.
        CombinedDomainXYPlot combinedPlot = (CombinedDomainXYPlot) this.chart.getXYPlot();
        List<XYPlot> subplots = combinedPlot.getSubplots();
        XYPlot upperPlot = subplots.get(0);
        XYPlot lowerPlot = subplots.get(1);

        upperPlot.setDataset(0, this.annotSpectrumData);
        lowerPlot.setDataset(0, this.querySpectrumData);

        chartPanel = new ChartPanel(this.chart);

        this.add(chartPanel);

        this.chartPanel.addChartMouseListener(this);
    }

    private void createChartData(PeakList annotSpectrum, PeakList querySpectrum) {

        // matches the fragments
        MATCHER.computeMatch(annotSpectrum, querySpectrum);

        XYSeriesCollection xyData = new XYSeriesCollection();
        xyData.addSeries(new XYSeries(""));

        // transform the spectra to data acceptable for the chart
        this.annotSpectrumData = this.createPeakDataset(annotSpectrum, true);
        this.querySpectrumData = this.createPeakDataset(querySpectrum, false);
    }

    private XYSeriesCollection createPeakDataset(PeakList spectrum,
                                                        boolean isAnnotSpec) {

        XYSeriesCollection peaksData = new XYSeriesCollection();

        // build the peak series for this spectrum
        double[] mzs = spectrum.getMzs();
        double[] intensities = spectrum.getIntensities();
        XYSeries peakSeries = new XYSeries("");
        for (int i = 0; i < intensities.length; i++) {
            double intensity = intensities[i];
            double mz = mzs[i];
            // build the annotation
            List<FragmentAnnotation> annots = spectrum.getAnnotationsAt(i);
            // Stays empty when the peak has no annotations; otherwise each annotation is followed
            // by a space, e.g. "b2 y3 ".
            String annotString = "";

            for (Iterator<FragmentAnnotation> iterator = annots.iterator(); iterator.hasNext(); ) {
                FragmentAnnotation jplFragmentAnnotation = iterator.next();
                annotString += jplFragmentAnnotation.toString() + " ";
            }
            // build the peak data item with annotation
            PeakDataItem peak = new PeakDataItem(mz, intensity, annotString);
            // add the peak
            peakSeries.add(peak);
        }

        // update the peaks that match and set the index of the matching peak
        Set<Integer> matchedPeaks;
        if (isAnnotSpec) {
            // matched indices of the annotated spectrum
            matchedPeaks = MATCHER.getAlignment().getMatchIndices1();
        } else {
            matchedPeaks = MATCHER.getAlignment().getMatchIndices2();
        }

        // go through the indices of the matched peaks of this spectrum
        for (Iterator<Integer> iterator = matchedPeaks.iterator(); iterator.hasNext(); ) {
            // This index is used as a series item index, which assumes the series keeps the peak
            // list order; XYSeries sorts by x by default, so this holds when the peak list is in
            // ascending m/z order.
            int startIndex = iterator.next();
            int index = startIndex;
            // get the m/z val of this item
            PeakDataItem peak = (PeakDataItem) peakSeries.getDataItem(index);
            double mz = peak.getXValue();
            // get the indices of the matched peaks
            Set<Integer> otherSpecIndices;
            if (isAnnotSpec) {
                otherSpecIndices = MATCHER.getAlignment().getMatchIndices2FromIndex1(index);
            } else {
                otherSpecIndices = MATCHER.getAlignment().getMatchIndices1FromIndex2(index);
            }

            // first the peaks with the same m/z at and after the matching peak
            while ((index < peakSeries.getItemCount()) &&
                    (mz == ((PeakDataItem) peakSeries.getDataItem(index)).getXValue())) {
                // get the next peak
                peak = (PeakDataItem) peakSeries.getDataItem(index);
                // Called once per matched index in the other spectrum.
                for (Iterator<Integer> iterator2 = otherSpecIndices.iterator(); iterator2.hasNext(); ) {
                    Integer integer = iterator2.next();
                    // add the match
                    peak.setMatchingPeakIndex(integer);
                }
                index++;
            }

            // then the peaks that are before the matching peak
            index = startIndex;
            // The bound check comes first so getDataItem is never called with -1.
            while ((index >= 0) &&
                    (mz == ((PeakDataItem) peakSeries.getDataItem(index)).getXValue())) {
                peak = (PeakDataItem) peakSeries.getDataItem(index);
                for (Iterator<Integer> iterator2 = otherSpecIndices.iterator(); iterator2.hasNext(); ) {
                    Integer integer = iterator2.next();
                    // add the match
                    peak.setMatchingPeakIndex(integer);
                }
                index--;
            }
        }

        // builds the dataset for the spectrum
        peaksData.addSeries(peakSeries);

        return peaksData;
    }

    private JFreeChart createChart() {

        PeakRenderer renderer1 = new PeakRenderer();
        renderer1.setBarPainter(new StandardXYBarPainter());
        NumberAxis rangeAxis1 = new NumberAxis("Intensity");
        XYPlot subplot1 = new XYPlot(this.annotSpectrumData, null, rangeAxis1, renderer1);
        subplot1.setRangeAxisLocation(AxisLocation.BOTTOM_OR_LEFT);

        PeakRenderer renderer2 = new PeakRenderer();
        renderer2.setBarPainter(new StandardXYBarPainter());
        NumberAxis rangeAxis2 = new NumberAxis("Intensity");
        //make sure 0 is not included, because of the mirror display
        rangeAxis2.setAutoRangeIncludesZero(false);
        XYPlot subplot2 = new XYPlot(this.querySpectrumData, null, rangeAxis2, renderer2);
        subplot2.setRangeAxisLocation(AxisLocation.TOP_OR_LEFT);
        // Inverting the lower axis draws the query bars downward from the shared m/z axis, which
        // gives the mirror layout.
        subplot2.getRangeAxis().setInverted(true);

        CombinedDomainXYPlot plot = new CombinedDomainXYPlot(new NumberAxis("m/z"));
        plot.setGap(10);

        plot.add(subplot1);
        plot.add(subplot2);
        plot.setOrientation(PlotOrientation.VERTICAL);

        JFreeChart chart = new JFreeChart(plot);

        // The default legend is replaced by two fixed entries that do not depend on the series.
        chart.removeLegend();

        // add a legend
        LegendItemSource lis = new LegendItemSource() {
            LegendItem unmatched = new LegendItem("Not matched", Color.red);
            LegendItem matched = new LegendItem("Matched", Color.green);
            //Create the legend item collection
            LegendItemCollection lic = new LegendItemCollection();

            {
                //Add LegendItems
                lic.add(unmatched);
                lic.add(matched);
            }

            @Override
            public LegendItemCollection getLegendItems() {
                return lic;
            }
        };

        chart.addLegend(new LegendTitle(lis));

        LegendTitle legend = chart.getLegend();
        legend.setHorizontalAlignment(HorizontalAlignment.CENTER);
        legend.setPosition(RectangleEdge.BOTTOM);
        legend.setFrame(new BlockBorder());
        legend.setBackgroundPaint(Color.white);

        return chart;
    }

    public void setChartPanel(ChartPanel chartPanel) {
        this.chartPanel = chartPanel;
    }

    public ChartPanel getChartPanel() {
        return this.chartPanel;
    }

    @Override
    public void chartMouseClicked(ChartMouseEvent event) {
        System.out.println("HELLO");
    }

    /**
     * If mouse hovers over one of the peaks, then highlight the peaks on both spectra.
     */
    @Override
    public void chartMouseMoved(ChartMouseEvent event) {

        ChartEntity entity = event.getEntity();

        // The chart is read back from the panel on every move, so a panel set through
        // setChartPanel must hold a chart with the same two-subplot layout.
        JFreeChart spectraChart = this.getChartPanel().getChart();

        CombinedDomainXYPlot spectraPlot = (CombinedDomainXYPlot) spectraChart.getXYPlot();
        List<XYPlot> subPlots = spectraPlot.getSubplots();
        XYPlot upperPlot = subPlots.get(0);
        XYPlot lowerPlot = subPlots.get(1);

        XYSeriesCollection upperData = (XYSeriesCollection) upperPlot.getDataset(0);
        XYSeriesCollection lowerData = (XYSeriesCollection) lowerPlot.getDataset(0);


        // Only renderer 0 is highlighted; renderer 1 holds the reference bars added by
        // displayAAAnnotations, whose hover changes no highlight.
        PeakRenderer upperRenderer = (PeakRenderer) upperPlot.getRenderer(0);
        PeakRenderer lowerRenderer = (PeakRenderer) lowerPlot.getRenderer(0);

        if (entity instanceof XYItemEntity) {
            XYSeries upperPeakSeries = upperData.getSeries(0);

            XYItemEntity xie = (XYItemEntity) entity;
            // get the index of the hovered peak
            int itemIndex = xie.getItem();

            XYSeries lowerPeakSeries = lowerData.getSeries(0);

            if (xie.getDataset().equals(upperData)) {
                upperRenderer.setHighlightedItem(itemIndex);
                PeakDataItem pdi = (PeakDataItem) upperPeakSeries.getDataItem(itemIndex);
                // Indexes the lower series; null means the peak has no match.
                Integer matchingPeakIndex = pdi.getMatchingPeakIndex();
                if (matchingPeakIndex != null) {
                    lowerRenderer.setHighlightedItem(matchingPeakIndex);
                }
            } else if (xie.getDataset().equals(lowerData)) {
                lowerRenderer.setHighlightedItem(itemIndex);
                PeakDataItem pdi = (PeakDataItem) lowerPeakSeries.getDataItem(itemIndex);
                Integer matchingPeakIndex = pdi.getMatchingPeakIndex();
                if (matchingPeakIndex != null) {
                    upperRenderer.setHighlightedItem(matchingPeakIndex);
                }
            }
        }
        else {
            // -1 is passed when the mouse is not over a data item, so that no item stays
            // highlighted.
            upperRenderer.setHighlightedItem(-1);
            lowerRenderer.setHighlightedItem(-1);
        }
    }

    /**
     * @param fragmentMassTol set fragment mass tolerance (used to match the peaks).
     */
    public static void setFragmentMassTol(double fragmentMassTol) {
        MATCHER.setTolerance(fragmentMassTol);
    }

    /**
     * Replaces the data of both subplots in place, reusing the chart, renderers and mouse
     * listener.
     */
    public void updateChart(PeakList annotSpectrum, PeakList querySpectrum) {

        this.createChartData(annotSpectrum, querySpectrum);
        CombinedDomainXYPlot combinedPlot = (CombinedDomainXYPlot) this.chart.getXYPlot();
        List<XYPlot> subplots = combinedPlot.getSubplots();
        XYPlot upperPlot = subplots.get(0);
        XYPlot lowerPlot = subplots.get(1);

        upperPlot.setDataset(0, this.annotSpectrumData);
        lowerPlot.setDataset(0, this.querySpectrumData);

        // only display the annotations for the found peaks
        this.displayAAAnnotations(upperPlot, annotSpectrum);

        // Rescales the axes to the new data, including after a previous zoom.
        this.chartPanel.restoreAutoBounds();
    }

	/*
     * Adds the residue position for all found spectra components.
	 */
    private void displayAAAnnotations(XYPlot plot, PeakList spectrum) {

        // clear annotations on previous peptide fragment
        plot.clearAnnotations();

        // Every reference bar is painted light gray, whatever its row or column.
        XYBarRenderer refBarRenderer = new XYBarRenderer() {
            @Override
            public Paint getItemPaint(int row, int column) {
                return Color.LIGHT_GRAY;
            }
        };

        // no shadows for the reference bars
        refBarRenderer.setBarPainter(new StandardXYBarPainter() {
            @Override
            public void paintBarShadow(Graphics2D g2, XYBarRenderer renderer, int row, int column, RectangularShape bar, RectangleEdge base, boolean pegShadow) {
                return;
            }
        });

        double[] mzs = spectrum.getMzs();

        // builds the carried dataset for implicit annotation of the amino acid positions (necessary to allow for hover)
        XYSeriesCollection refPeaksData = new XYSeriesCollection();
        XYSeries refPeaksSeries = new XYSeries("");

        // build amino acid fragment annotation for each peak in the spectrum
        for (int i = 0; i < mzs.length; i++) {
            if (spectrum.hasAnnotationsAt(i)) {
                // Only the first annotation of a peak is considered.
                FragmentAnnotation annot = spectrum.getAnnotationsAt(i).get(0);
                PeptideType ionType = annot.getIonType();
                // for the moment, only take into account the non labile fragments, i.e., those not containing a neutral loss of size > 0
                if ((!annot.toString().contains("-")) && (annot.c13Number() == 0) && (ionType.isCtFragment() || ionType.isNtFragment())
                        && (annot.getCharge() == 1)) {
                    XYTextAnnotation xyAnnot;
                    // C-terminal fragments in blue
                    if (ionType.isCtFragment()) {
                        // Heights are in intensity units: C-terminal labels go at 1.0 and
                        // N-terminal labels at 0.95, so two labels at nearby m/z do not overlap.
                        xyAnnot = new XYTextAnnotation(annot.toString(), mzs[i], 1d);
                        xyAnnot.setPaint(Color.blue);
                        // Every text label gets a bar at the same position because text
                        // annotations produce no hover entity; the bar provides one.
                        refPeaksSeries.add(new PeakDataItem(mzs[i], 1d));
                    }
                    // N-terminal fragments in black, placed slightly lower
                    else {
                        xyAnnot = new XYTextAnnotation(annot.toString(), mzs[i], 0.95);
                        xyAnnot.setPaint(Color.black);
                        refPeaksSeries.add(new PeakDataItem(mzs[i], 0.95));
                    }
                    xyAnnot.setFont(new Font("SansSerif", Font.PLAIN, 16));
                    plot.addAnnotation(xyAnnot);
                }
            }
        }

        refPeaksData.addSeries(refPeaksSeries);
        // Dataset index 1 keeps the reference bars apart from the peak data in dataset 0, which
        // the hover handler reads.
        plot.setDataset(1, refPeaksData);
        plot.setRenderer(1, refBarRenderer);
    }
}
