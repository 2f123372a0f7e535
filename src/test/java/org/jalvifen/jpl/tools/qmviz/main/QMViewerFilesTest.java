/*
 * Builds a small search on disk from two MGF files. It converts both to hms, serialises match
 * lists and a per-charge false discovery rate map, and writes a parameter file pointing at all of
 * them. Both tests call writeSearch and then construct SearchParams, because the later file names,
 * tolerance and paths come from its static fields. The first test reads the results into tables,
 * the delta mass histogram and the score panels. The second loads scans, aligns a query to its
 * library scan and draws them together, checking the peak colours under matching and hovering.
 */
package org.jalvifen.jpl.tools.qmviz.main;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertThrows;

import java.awt.Color;
import java.awt.Rectangle;
import java.awt.event.MouseEvent;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import org.jalvifen.jpl.core.mol.polymer.pept.Peptide;
import org.jalvifen.jpl.core.mol.polymer.pept.PeptideType;
import org.jalvifen.jpl.core.ms.spectrum.PeakList;
import org.jalvifen.jpl.core.ms.spectrum.PeakListImpl;
import org.jalvifen.jpl.core.ms.spectrum.PeakListSetter;
import org.jalvifen.jpl.core.ms.spectrum.annot.FragmentAnnotation;
import org.jalvifen.jpl.core.ms.spectrum.editor.IntensityTransformer;
import org.jalvifen.jpl.core.ms.spectrum.filter.SpectrumProcessorManager;
import org.jalvifen.jpl.io.hadoop.HMapDeserializer;
import org.jalvifen.jpl.io.hadoop.ms.HMapMSFileConverter;
import org.jalvifen.jpl.io.ms.MassSpectrum;
import org.jalvifen.jpl.tools.qm.dataloader.SinglePeakListLoader;
import org.jalvifen.jpl.tools.qm.export.QMFileHandling;
import org.jalvifen.jpl.tools.qm.matching.OpenModMatcher;
import org.jalvifen.jpl.tools.qm.misc.QMPrecursor;
import org.jalvifen.jpl.tools.qm.params.SearchParams;
import org.jalvifen.jpl.tools.qm.results.FalseDiscoveryRate;
import org.jalvifen.jpl.tools.qm.results.LibrarySearchMatch;
import org.jalvifen.jpl.tools.qm.results.QueryMatchList;
import org.jalvifen.jpl.tools.qmviz.panels.DeltaMassHistogramPanel;
import org.jalvifen.jpl.tools.qmviz.panels.SSMPanel;
import org.jalvifen.jpl.tools.qmviz.panels.ScoreDistributionPanel;
import org.jalvifen.jpl.tools.qmviz.renderer.HistDataItem;
import org.jalvifen.jpl.tools.qmviz.renderer.PeakRenderer;
import org.jfree.chart.ChartMouseEvent;
import org.jfree.chart.ChartPanel;
import org.jfree.chart.entity.XYItemEntity;
import org.jfree.chart.plot.CombinedDomainXYPlot;
import org.jfree.chart.plot.XYPlot;
import org.jfree.data.xy.XYDataset;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * The files of a search result, read and shown as QMViewer joins its parts.
 */
class QMViewerFilesTest {

	/** library scan 10 (precursor m/z 500, 2+); query scan 1 is 16 Da heavier, scan 2 unmodified */
	static final String LIBRARY = "BEGIN IONS\nTITLE=lib.10.10.2\nPEPMASS=500.0 100\nCHARGE=2+\n200 10\n300 20\n400 30\n600 40\nEND IONS\n";
	/**
	 * Scan 1's 416 and 616 are the library's 400 and 600 moved by 16 = (508 - 500) × 2 at 1+; 700
	 * has no library counterpart. Scan 2 repeats the library spectrum.
	 */
	static final String QUERIES = "BEGIN IONS\nTITLE=exp.1.1.2\nPEPMASS=508.0 100\nCHARGE=2+\n200 5\n300 5\n416 5\n616 10\n700 1\nEND IONS\n"
			+ "BEGIN IONS\nTITLE=exp.2.2.2\nPEPMASS=500.0 100\nCHARGE=2+\n200 5\n300 5\n400 5\n600 5\nEND IONS\n";

	/**
	 * Writes the records one after another into one object stream, which the sequential
	 * deserializer later reads back in order.
	 */
	static void writeRecords(File file, Serializable... records) throws IOException {
		try (ObjectOutputStream out = new ObjectOutputStream(new FileOutputStream(file))) {
			for (Serializable record : records) {
				out.writeObject(record);
			}
		}
	}

	/** writes the spectra, the results and the parameters; returns the parameters file */
	static File writeSearch(File dir) throws Exception {
		Files.writeString(new File(dir, "lib.mgf").toPath(), LIBRARY);
		Files.writeString(new File(dir, "exp.mgf").toPath(), QUERIES);
		// The loaders and the viewer read the hms files; the MGF files only feed the conversion.
		HMapMSFileConverter.convert(new File(dir, "lib.mgf"), new File(dir, "lib.hms"));
		HMapMSFileConverter.convert(new File(dir, "exp.mgf"), new File(dir, "exp.hms"));
		// Spectrum id 10 and the peptide are what the table rows and the library loader look up.
		QMPrecursor library = new QMPrecursor.Builder(500.0, 100).charge(2).peptide(new Peptide.Builder("PEPTIDEK").build())
				.proteinTag("P1").spectrumId(10).build();
		QMPrecursor modified = new QMPrecursor.Builder(508.0, 100).charge(2).title("exp.1.1.2").spectrumId(1).build();
		// No title here, so its table row shows "" where scan 1 shows its title.
		QMPrecursor unmodified = new QMPrecursor.Builder(500.0, 100).charge(2).spectrumId(2).build();
		File results = new File(dir, "results");
		results.mkdir();
		// Two records: the second holds a null first, so after reading, resultList has three
		// entries (modified, null, unmodified). In the first match's scores, 5 at T (index 3) is
		// highest, so the 16 goes there.
		writeRecords(new File(results, "exp_lib_r1.hser"),
				new ArrayList<QueryMatchList>(List.of(new QueryMatchList(List.of(
						new LibrarySearchMatch(library, modified, 0.8, new int[] { 0, 0, 1, 5, 0, 0, 0, 0 }))))),
				new ArrayList<QueryMatchList>(Arrays.asList(null, new QueryMatchList(List.of(
						new LibrarySearchMatch(library, unmodified, 0.9, new int[8]))))));
		HashMap<Integer, FalseDiscoveryRate> fdr = new HashMap<Integer, FalseDiscoveryRate>();
		// Arrays differ in length so the counts identify them: the third array of charge 3 is the
		// only one with three values, and the second of charge 2 the only empty one.
		fdr.put(3, new FalseDiscoveryRate(new double[] { 0.5 }, new double[] { 0.1 }, new double[] { 0.4, 0.6, 0.7 }, new double[] { 0.2 }));
		fdr.put(2, new FalseDiscoveryRate(new double[] { 0.8 }, new double[0], new double[] { 0.9, 0.3 }, new double[] { 0.1 }));
		writeRecords(new File(results, "exp_lib_r1.fser"), fdr);
		File params = new File(dir, "search.params");
		// Spaces around '=' are written on purpose; the loaded values must come out trimmed.
		Files.writeString(params.toPath(), "fragmentMzTol = 0.5\nexpFiles = " + new File(dir, "exp.mgf") + "\nlibFiles = "
				+ new File(dir, "lib.mgf") + "\nresDirectory = " + results + "\nresultsFileLabel = r1\n");
		return params;
	}

	@SuppressWarnings("unchecked")
	@Test
	void resultsFillTheTablesHistogramAndScorePanels(@TempDir File dir) throws Exception {
		new SearchParams(writeSearch(dir));
		String expFile = SearchParams.EXPFILES[0];
		// The hms path comes from the experiment file's parent directory plus its hms name.
		assertEquals(new File(dir, "exp.hms").getPath(),
				QMFileHandling.addFileSeparator(new File(expFile).getParent()) + QMFileHandling.getHmsFileName(expFile));
		HMapDeserializer<Serializable> deserializer = HMapDeserializer.newSequentialAccessInstance();
		// Built from the loaded parameters, this name must equal the exp_lib_r1.hser written
		// above.
		deserializer.parse(new File(QMFileHandling.getOutPutFileName(SearchParams.RESDIRECTORY, expFile, SearchParams.LIBFILES[0],
				SearchParams.RESULTSFILELABEL, ".hser")));
		List<QueryMatchList> resultList = new ArrayList<QueryMatchList>();
		for (Iterator<Serializable> it = deserializer.iterator(); it.hasNext();) {
			// Each record is a list of match lists; appending keeps the null entry, which shifts
			// the unmodified match to index 2.
			resultList.addAll((List<QueryMatchList>) it.next());
		}
		deserializer.parse(new File(SearchParams.RESDIRECTORY + "exp_lib_r1.fser"));
		// The fser file holds a single record, the map.
		HashMap<Integer, FalseDiscoveryRate> fdrPerCharge = (HashMap<Integer, FalseDiscoveryRate>) deserializer.iterator().next();

		NoOmsTableModel noOms = new NoOmsTableModel(resultList);
		// Three entries but two rows: the null entry yields none.
		assertEquals(2, noOms.getRowCount());
		// The delta column shows 508.0 - 500.0 = 8.0, the m/z difference, while the histogram bins
		// 8 × 2 = 16 Da; the score is read back as a float.
		assertEquals(List.of("exp.1.1.2", "PEPTIDEK", 508.0, 2, 8.0, 0.8f, "P1", 10, 1), rowOf(noOms, 0));
		assertEquals(List.of("", "PEPTIDEK", 500.0, 2, 0.0, 0.9f, "P1", 10, 2), rowOf(noOms, 1));

		DeltaMassHistogramPanel histogram = new DeltaMassHistogramPanel();
		histogram.updateHistogram(resultList);
		// Two bins, 0 and 16 Da; item 1 is the 16 bin.
		assertEquals(2, histogram.getHistData().getItemCount(0));
		HistDataItem bin16 = (HistDataItem) histogram.getHistData().getSeries(0).getDataItem(1);
		assertEquals(16.0, bin16.getXValue());
		assertEquals(1.0, bin16.getYValue());
		// A hover reports the item through its entity; the title then shows that bin's mass and
		// count.
		histogram.mouseMovedUpdate(new ChartMouseEvent(histogram.getChart(), mouseMoved(histogram.getChartPanel()),
				new XYItemEntity(new Rectangle(), histogram.getHistData(), 0, 1, null, null)));
		assertEquals("16.0 Da, matches: 1", histogram.getChart().getTitle().getText());
		OmsTableModel oms = new OmsTableModel(bin16.getMatchList());
		// The 16 is placed at T, the highest score, as in the positioning test.
		assertEquals("PEPT(16.0)IDEK", oms.getValueAt(0, 1).toString());
		// Unlike the no-oms table's 8.0, this column holds the 16 Da difference.
		assertEquals(16.0, oms.getValueAt(0, 4));
		assertArrayEquals(new int[] { 0, 0, 1, 5, 0, 0, 0, 0 }, (int[]) oms.getValueAt(0, 9));
		OmsTableModel unmodified = new OmsTableModel(((HistDataItem) histogram.getHistData().getSeries(0).getDataItem(0)).getMatchList());
		// A zero difference leaves the library peptide object itself in the peptide column.
		assertSame(resultList.get(2).getMatches().get(0).getLsPrecursor().getPeptide(), unmodified.getValueAt(0, 1));

		ScoreDistributionPanel scores = new ScoreDistributionPanel();
		scores.createNewPanel(fdrPerCharge, true);
		// One chart per charge, in the order 2 then 3.
		assertEquals(List.of("Charge 2", "Charge 3"), List.of(titleAt(scores, 0), titleAt(scores, 1)));
		// With true, charge 3's series 0 counts the three values of its third array.
		assertEquals(3.0, countAt(scores, 1, 0));
		scores.createNewPanel(fdrPerCharge, false);
		// A second call replaces the charts rather than adding to them.
		assertEquals(2, scores.getComponentCount());
		assertEquals(1.0, countAt(scores, 1, 0));
		// With false, charge 2's series 1 counts its empty second array.
		assertEquals(0.0, countAt(scores, 0, 1));
	}

	/**
	 * A bare mouse-moved event at 0,0; the handlers tested here act on the entity passed with it.
	 */
	static MouseEvent mouseMoved(ChartPanel panel) {
		return new MouseEvent(panel, MouseEvent.MOUSE_MOVED, 0, 0, 0, 0, 0, false);
	}

	static List<Object> rowOf(NoOmsTableModel model, int row) {
		List<Object> cells = new ArrayList<Object>();
		for (int col = 0; col < model.getColumnCount(); col++) {
			cells.add(model.getValueAt(row, col));
		}
		return cells;
	}

	static String titleAt(ScoreDistributionPanel panel, int index) {
		return ((ChartPanel) panel.getComponent(index)).getChart().getTitle().getText();
	}

	/** the number of scores of a series of a chart */
	static double countAt(ScoreDistributionPanel panel, int index, int series) {
		// Adds up the y-values of one series, so histogram bin heights add up to how many scores
		// it holds.
		XYDataset scores = ((ChartPanel) panel.getComponent(index)).getChart().getXYPlot().getDataset();
		double count = 0;
		for (int i = 0; i < scores.getItemCount(series); i++) {
			count += scores.getYValue(series, i);
		}
		return count;
	}

	@Test
	void aSelectedMatchIsDrawnAlignedWithItsMatchedPeaks(@TempDir File dir) throws Exception {
		new SearchParams(writeSearch(dir));
		// Kept to ask later for a scan that is not there.
		SinglePeakListLoader libraryLoader = new SinglePeakListLoader(new File(dir, "lib.hms").getPath());
		MassSpectrum lScan = libraryLoader.loadScan(10);
		MassSpectrum qScan = new SinglePeakListLoader(new File(dir, "exp.hms").getPath()).loadScan(1);
		SpectrumProcessorManager filters = new SpectrumProcessorManager();
		// Base-peak scaling divides by the largest intensity: library 10/40 = 0.25, and the
		// query's 700 peak becomes 1/10 = 0.1.
		filters.add(new IntensityTransformer(IntensityTransformer.BASE_PEAK));
		qScan.setPeakList(filters.transform(qScan.getPeakList()));
		lScan.setPeakList(filters.transform(lScan.getPeakList()));
		QMPrecursor qsPrecursor = (QMPrecursor) qScan.getPeakList().getPrecursor();
		QMPrecursor lsPrecursor = (QMPrecursor) lScan.getPeakList().getPrecursor();
		assertEquals(10, lsPrecursor.getSpectrumId());
		// (508 - 500) × 2 = 16 Da.
		double deltaMass = (qsPrecursor.getMz() - lsPrecursor.getMz()) * qsPrecursor.getCharge();
		// The mass bound is the library m/z times 2 = 1000, and the tolerance is the loaded 0.5.
		PeakList aligned = new OpenModMatcher(qScan, lScan, qsPrecursor.getCharge(), lsPrecursor.getMz() * 2, deltaMass,
				SearchParams.FRAGMENTMZTOL).getAlignedSpectrum();
		// 200 and 300 meet the query unmoved; 400 and 600 move by 16.
		assertArrayEquals(new double[] { 200, 300, 416, 616 }, aligned.getMzs());
		assertArrayEquals(new double[] { 0.25, 0.5, 0.75, 1 }, aligned.getIntensities());

		// the y3 ion of the 616 peak gets a reference bar, the upper plot's dataset 1
		PeakListSetter.getInstance().addAnnotation((PeakListImpl) aligned, 3, new FragmentAnnotation(PeptideType.Y, 3, 1, 0));
		// Set before the panel is built, which it uses for matching peaks.
		SSMPanel.setFragmentMassTol(SearchParams.FRAGMENTMZTOL);
		SSMPanel panel = new SSMPanel();
		// The upper plot holds the aligned library peaks, the lower one the query.
		panel.updateChart(aligned, qScan.getPeakList());
		List<XYPlot> plots = ((CombinedDomainXYPlot) panel.getChartPanel().getChart().getXYPlot()).getSubplots();
		PeakRenderer upper = (PeakRenderer) plots.get(0).getRenderer(0);
		PeakRenderer lower = (PeakRenderer) plots.get(1).getRenderer(0);
		assertEquals(Color.green, upper.getItemPaint(0, 3));
		assertEquals(Color.green, lower.getItemPaint(0, 3));
		// Query index 4, the 700 peak, has no match and is drawn red.
		assertEquals(Color.red, lower.getItemPaint(0, 4));
		// the lower intensity axis covers every query peak, the 700 peak (0.1) past the library's too
		assertEquals(0.1, plots.get(1).getRangeAxis().getLowerBound(), 0.05);

		// hovering the upper 616 peak highlights it and the query peak it matches
		panel.chartMouseMoved(new ChartMouseEvent(panel.getChartPanel().getChart(),
				mouseMoved(panel.getChartPanel()),
				new XYItemEntity(new Rectangle(), plots.get(0).getDataset(0), 0, 3, null, null)));
		// The hovered peak and its matching query peak turn blue; other matched peaks stay green.
		assertEquals(Color.blue, upper.getItemPaint(0, 3));
		assertEquals(Color.blue, lower.getItemPaint(0, 3));
		assertEquals(Color.green, lower.getItemPaint(0, 2));
		// hovering the reference bar changes no highlight
		panel.chartMouseMoved(new ChartMouseEvent(panel.getChartPanel().getChart(),
				mouseMoved(panel.getChartPanel()),
				new XYItemEntity(new Rectangle(), plots.get(0).getDataset(1), 0, 0, null, null)));
		// The entity comes from dataset 1, so the highlight from the last hover stays.
		assertEquals(Color.blue, lower.getItemPaint(0, 3));
		assertEquals(Color.green, lower.getItemPaint(0, 0));

		IOException missing = assertThrows(IOException.class, () -> libraryLoader.loadScan(11));
		// The message names the scan and the file.
		assertEquals("no spectrum 11 in " + new File(dir, "lib.hms"), missing.getMessage());
	}
}
