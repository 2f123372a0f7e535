/*
 * Main window of a Swing viewer for spectral library search results. The constructor loads search
 * parameters, builds an "OMS" tab (delta mass histogram, match table, spectrum match and
 * modification position charts), a "No OMS" tab (match table and spectrum match chart) and a
 * "Scores" tab, then starts a background thread. That thread opens the two spectrum files, reads
 * the serialized matches and FDR data, and fills the histogram, score panels and No OMS table.
 * Clicking a histogram bar puts that bar's matches into the OMS table. Selecting a row in either
 * table loads both spectra by ID through the shared loaders, scales them with the static filter
 * chain, aligns the library spectrum by the precursor mass difference where needed, and redraws
 * the charts.
 */
package org.jalvifen.jpl.tools.qmviz.main;

import com.jgoodies.looks.HeaderStyle;
import com.jgoodies.looks.Options;
import com.jgoodies.looks.plastic.PlasticLookAndFeel;
import javax.swing.plaf.nimbus.NimbusLookAndFeel;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;
import java.io.File;
import java.io.IOException;
import java.io.Serializable;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import javax.swing.BorderFactory;
import javax.swing.JFrame;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.JTabbedPane;
import javax.swing.KeyStroke;
import javax.swing.ListSelectionModel;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

import org.jalvifen.jpl.core.mol.polymer.pept.Peptide;
import org.jalvifen.jpl.core.ms.spectrum.PeakList;
import org.jalvifen.jpl.core.ms.spectrum.editor.IntensityTransformer;
import org.jalvifen.jpl.core.ms.spectrum.filter.SpectrumProcessorManager;
import org.jalvifen.jpl.core.ms.spectrum.peak.InvalidPeakException;
import org.jalvifen.jpl.io.hadoop.HMapDeserializer;
import org.jalvifen.jpl.io.ms.MassSpectrum;
import org.jalvifen.jpl.tools.qm.dataloader.SinglePeakListLoader;
import org.jalvifen.jpl.tools.qm.export.QMFileHandling;
import org.jalvifen.jpl.tools.qm.matching.OpenModMatcher;
import org.jalvifen.jpl.tools.qm.misc.QMPrecursor;
import org.jalvifen.jpl.tools.qm.params.SearchParams;
import org.jalvifen.jpl.tools.qm.params.SearchParamsException;
import org.jalvifen.jpl.tools.qm.params.SearchParamsLoaderException;
import org.jalvifen.jpl.tools.qm.results.FalseDiscoveryRate;
import org.jalvifen.jpl.tools.qm.results.QueryMatchList;
import org.jalvifen.jpl.tools.qmviz.panels.DeltaMassHistogramPanel;
import org.jalvifen.jpl.tools.qmviz.panels.ModificationPositioningPanel;
import org.jalvifen.jpl.tools.qmviz.panels.SSMPanel;
import org.jalvifen.jpl.tools.qmviz.panels.ScoreDistributionPanel;
import org.jalvifen.jpl.tools.qmviz.renderer.HistDataItem;
import org.jdesktop.swingx.JXTable;
import org.jfree.chart.ChartMouseEvent;
import org.jfree.chart.ChartMouseListener;
import org.jfree.chart.entity.ChartEntity;
import org.jfree.chart.entity.XYItemEntity;

/**
 * One window per construction; all setup runs in the constructor, which returns once the
 * background load has been started.
 */
public class QMViewer extends JFrame {
	
	/**
	 * Appended to the window title, the About text and the FileSelector titles.
	 */
	static final String __VERSION__ = "0.1"; 
	private static final long serialVersionUID = -5222257766464698650L;
	
	/**
	 * Static filter chain, shared by every viewer, applied to both peak lists before each spectrum
	 * match is drawn.
	 */
	private static SpectrumProcessorManager FILTERMANAGER = new SpectrumProcessorManager();
	static {
		// Added once when the class loads, with the BASE_PEAK mode as its only step.
		FILTERMANAGER.add(new IntensityTransformer(IntensityTransformer.BASE_PEAK));
	}

	public final static String APPTITLE = "QMViz";
	/**
	 * Set the minimum window size and, through arithmetic in initComponents, the starting panel
	 * sizes and divider positions.
	 */
	public static int APPLICATION_WINDOW_WIDTH = 1200;
	public static int APPLICATION_WINDOW_HEIGHT = 650;

	/**
	 * Static, so each new viewer replaces these with its own menu items.
	 */
	private static JMenuItem OPENMENUITEM;
	private static JMenuItem EXITMENUITEM;
	private static JMenuItem ABOUTMENUITEM;

	/**
	 * Both score panels are fed the same per-charge FDR map; the flag passed to createNewPanel
	 * picks the open modification view or the standard view.
	 */
	private ScoreDistributionPanel omsScoresPanel;
	private ScoreDistributionPanel noOmsScoresPanel;
	private DeltaMassHistogramPanel deltaMassHistPanel;
	private SSMPanel ssmPanelOms;
	private SSMPanel ssmPanelNoOms;
	private ModificationPositioningPanel modifPosPanel;

	private JPanel tablePanelNoOms;
	private JPanel tablePanelOms;
	private JXTable omsTable;
	private JXTable noOmsTable;
	/**
	 * Replaced by a new model each time a histogram bar is clicked.
	 */
	private OmsTableModel omsTableModel;
	private NoOmsTableModel noOmsTableModel;
	private ProgressDialog progressDialog;
	/**
	 * Every QueryMatchList from every record of the .hser file, concatenated in file order by the
	 * parser thread.
	 */
	private List<QueryMatchList> resultList;

	/**
	 * Both loaders are set on the parser thread and read by the table listeners; the tables only
	 * get rows after the loaders are set.
	 */
	private SinglePeakListLoader expSpectrumLoader;
	private SinglePeakListLoader librarySpectrumLoader;

	/**
	 * Loads the search parameters, builds and shows the frame, then reads results on a background
	 * thread. If the parameters fail to load, the exception is printed and shown in a message, and
	 * no frame is built.
	 */
	public QMViewer(String searchParamsFilePath, String lastSelectedFolder) {
		
		try {
			// The new instance is discarded and only static SearchParams fields are read
			// afterwards, so this line must run first to have those fields loaded.
			new SearchParams(new File(searchParamsFilePath));
			
			// The fragment m/z tolerance is passed to SSMPanel as a static setting, so it holds
			// for both spectrum match panels.
			SSMPanel.setFragmentMassTol(SearchParams.FRAGMENTMZTOL);
			lastSelectedFolder = searchParamsFilePath;
			
			// The look and feel is set before any component exists, because Swing components take
			// their UI from the look and feel active when they are created.
			configureUI();
			constructMenu();
			initComponents();
			setTitle(APPTITLE + " " + QMViewer.__VERSION__);
			setMinimumSize(new Dimension(APPLICATION_WINDOW_WIDTH, APPLICATION_WINDOW_HEIGHT));
			setLocationRelativeTo(null);
			// The frame is made visible before the load starts so the progress dialog has a
			// visible owner.
			setVisible(true);	
			insertFiles(lastSelectedFolder);
			
		} catch (IOException e) {
			e.printStackTrace();
			JOptionPane.showMessageDialog(null, e.getMessage(), APPTITLE, JOptionPane.ERROR_MESSAGE);
		} catch (SearchParamsLoaderException e) {
			e.printStackTrace();
			JOptionPane.showMessageDialog(null, e.getMessage(), APPTITLE, JOptionPane.ERROR_MESSAGE);
		} catch (SearchParamsException e) {
			e.printStackTrace();
			JOptionPane.showMessageDialog(null, e.getMessage(), APPTITLE, JOptionPane.ERROR_MESSAGE);
		}					
	}
	
	private void constructMenu() {
		JMenuBar menuBar = new JMenuBar();
		// Client properties keyed by the JGoodies Looks option names; they only change the menu
		// bar where the active look and feel reads them.
		menuBar.putClientProperty(Options.HEADER_STYLE_KEY,
				HeaderStyle.SINGLE);
		menuBar.putClientProperty(PlasticLookAndFeel.IS_3D_KEY,
				Boolean.FALSE);

		JMenu fileMenu = new JMenu("File");
		fileMenu.setMnemonic(KeyEvent.VK_F);
		JMenu helpMenu = new JMenu("Help");
		helpMenu.setMnemonic(KeyEvent.VK_H);
		menuBar.add(fileMenu);
		menuBar.add(helpMenu);

		OPENMENUITEM = new JMenuItem();
		EXITMENUITEM = new JMenuItem();
		ABOUTMENUITEM = new JMenuItem();

		ABOUTMENUITEM.setMnemonic(KeyEvent.VK_A);
		ABOUTMENUITEM.setText("About");
		ABOUTMENUITEM.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				aboutTriggered();
			}
		});
		helpMenu.add(ABOUTMENUITEM);
		

		// Ctrl+Shift+O opens the file selector, the same as clicking the item.
		OPENMENUITEM.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_O,
				InputEvent.CTRL_MASK | InputEvent.SHIFT_MASK));
		OPENMENUITEM.setMnemonic(KeyEvent.VK_O);
		OPENMENUITEM.setText("Open");
		OPENMENUITEM.setToolTipText("Open New Search Results");
		OPENMENUITEM.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent evt) {
				openActionPerformed(evt);
			}
		});
		fileMenu.add(OPENMENUITEM);

		EXITMENUITEM.setMnemonic(KeyEvent.VK_X);
		EXITMENUITEM.setText("Exit");
		EXITMENUITEM.setToolTipText("Exit XTandem Viewer");
		EXITMENUITEM.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent evt) {
				// Ends the whole JVM, not only this window.
				System.exit(0);
			}
		});
		fileMenu.add(EXITMENUITEM);

		setJMenuBar(menuBar);
	}
	
	private void initComponents() {

		// Closing the window ends the process as well, matching the Exit item.
		setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);

		JTabbedPane tabbedPane = new JTabbedPane();

		omsScoresPanel = new ScoreDistributionPanel();
		omsScoresPanel.setBorder(BorderFactory.createTitledBorder("Open modification search"));
		noOmsScoresPanel = new ScoreDistributionPanel();
		noOmsScoresPanel.setBorder(BorderFactory.createTitledBorder("Standard spectral library search"));
		JSplitPane scoresSplitPane = new JSplitPane(JSplitPane.VERTICAL_SPLIT,
				new JScrollPane(omsScoresPanel), new JScrollPane(noOmsScoresPanel));
		// With the default 650 px height the divider starts at (650 - 100) / 2 = 275 px.
		scoresSplitPane.setDividerLocation((APPLICATION_WINDOW_HEIGHT - 100) / 2);
		scoresSplitPane.setOneTouchExpandable(true);
				
		deltaMassHistPanel = new DeltaMassHistogramPanel();
		deltaMassHistPanel.setBorder(BorderFactory.createTitledBorder("Delta Mass Histogram"));
		// The histogram has a single series, so its legend is hidden.
		deltaMassHistPanel.getChart().getLegend().setVisible(false);
		// With the defaults this is (1200 - 100) / 2 = 550 px wide and 650 / 2 = 325 px tall; the
		// same size is used for the OMS spectrum and position charts.
		deltaMassHistPanel.getChartPanel().setPreferredSize(
				new Dimension((APPLICATION_WINDOW_WIDTH - 100) / 2, (APPLICATION_WINDOW_HEIGHT - 0) / 2));
		deltaMassHistPanel.getChartPanel().addChartMouseListener(new ChartMouseListener() {

			@Override
			public void chartMouseMoved(ChartMouseEvent event) {
				// Mouse movement is forwarded to the panel so it can update its own display.
				deltaMassHistPanel.mouseMovedUpdate(event);
			}
			
			@Override
			public void chartMouseClicked(ChartMouseEvent event) {

				ChartEntity entity = event.getEntity();
				
				// Only clicks on a plotted item react; clicks on the plot background, axes or
				// title are ignored.
				if (entity instanceof XYItemEntity) {
					
					XYItemEntity xie = (XYItemEntity)entity;
					// The item index of the clicked entity picks the data item in series 0, which
					// is cast to HistDataItem to get that bin's match list.
					omsTableModel = new OmsTableModel(
							((HistDataItem)deltaMassHistPanel.getHistData().getSeries(0).getDataItem(xie.getItem())).getMatchList());
					// Setting a new model makes JXTable rebuild its columns from that model, so
					// the three ID and histogram columns must be hidden again after every click.
					omsTable.setModel(omsTableModel);
					omsTable.getColumnExt("librarySpectrumId").setVisible(false);
					omsTable.getColumnExt("querySpectrumId").setVisible(false);	
					omsTable.getColumnExt("modHist").setVisible(false);
				}
			}
		});

		ssmPanelOms = new SSMPanel();
		ssmPanelOms.setBorder(BorderFactory.createTitledBorder("Spectrum Spectrum Match"));
		ssmPanelOms.getChartPanel().setPreferredSize(
				new Dimension((APPLICATION_WINDOW_WIDTH - 100) / 2, (APPLICATION_WINDOW_HEIGHT - 0) / 2));
		
		ssmPanelNoOms = new SSMPanel();
		ssmPanelNoOms.setBorder(BorderFactory.createTitledBorder("Spectrum Spectrum Match"));
		ssmPanelNoOms.getChartPanel().setPreferredSize(
				new Dimension((APPLICATION_WINDOW_WIDTH - 100) / 2, (int)(APPLICATION_WINDOW_HEIGHT/1.5)));
		
		omsTableModel = new OmsTableModel();
		omsTable = new JXTable(omsTableModel);
		// Single selection means the anchor index is the one selected row.
		omsTable.getSelectionModel().setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
		omsTable.getColumnExt("librarySpectrumId").setVisible(false);
		omsTable.getColumnExt("querySpectrumId").setVisible(false);
		omsTable.getColumnExt("modHist").setVisible(false);

		omsTable.getSelectionModel().addListSelectionListener(new ListSelectionListener() {

			@Override
			public void valueChanged(ListSelectionEvent event) {

				ListSelectionModel lsm = (ListSelectionModel)event.getSource();
				// The anchor is a view row index and is -1 when nothing is selected.
				int row = lsm.getAnchorSelectionIndex();

				// Skips the intermediate events of a drag and the empty selection that follows a
				// model change.
				if (!event.getValueIsAdjusting() && row > -1) {
					try {
						// hidden columns are shown briefly so their values can be read by view index
						omsTable.getColumnExt("librarySpectrumId").setVisible(true);
						omsTable.getColumnExt("querySpectrumId").setVisible(true);
						omsTable.getColumnExt("modHist").setVisible(true);
						// Indexes 7, 8 and 9 are view positions. They hold only while the hidden
						// columns are visible and the default column order is kept. Column 9 holds
						// the int[] modification position histogram.
						int lId = (Integer)omsTable.getValueAt(row, 7);
						int qId = (Integer)omsTable.getValueAt(row, 8);
						// Both scans are read from the .hms files through the loaders, so each
						// selection costs disk reads.
						MassSpectrum lScan = librarySpectrumLoader.loadScan(lId);
						MassSpectrum qScan = expSpectrumLoader.loadScan(qId);
						int[] posHist = (int[])omsTable.getValueAt(row,9);
						// Both peak lists go through the same filter chain, so the mirrored charts
						// are drawn on the same intensity scale.
						qScan.setPeakList(FILTERMANAGER.transform(qScan.getPeakList()));
						lScan.setPeakList(FILTERMANAGER.transform(lScan.getPeakList()));
						PeakList qPkl = qScan.getPeakList();
						PeakList lPkl = lScan.getPeakList();
						omsTable.getColumnExt("librarySpectrumId").setVisible(false);
						omsTable.getColumnExt("querySpectrumId").setVisible(false);
						omsTable.getColumnExt("modHist").setVisible(false);
						// The casts assume the loaders return QMPrecursor precursors; a different
						// precursor type would throw ClassCastException, which is not caught here.
						QMPrecursor qsPrecursor = (QMPrecursor)qPkl.getPrecursor();
						QMPrecursor lsPrecursor = (QMPrecursor)lPkl.getPrecursor();
						
						double lsMz = lsPrecursor.getMz();
						int charge = qsPrecursor.getCharge();
						// The m/z difference is scaled by the query charge; e.g. query m/z 500.5,
						// library m/z 498.5 and charge 2 give a delta of 4.0, and the library
						// value passed on is 498.5 × 2 = 997.0.
						double deltaMass = (qsPrecursor.getMz() - lsMz) * charge;
						// The query charge is used for both spectra, so the library precursor
						// charge is not read.
						OpenModMatcher omm = new OpenModMatcher(qScan, lScan, qsPrecursor.getCharge(), lsMz*charge, deltaMass, SearchParams.FRAGMENTMZTOL);
						// The aligned library spectrum replaces the filtered one for drawing; qPkl
						// is kept unaligned.
						lPkl = omm.getAlignedSpectrum();
						
						ssmPanelOms.updateChart(lPkl, qPkl);
						// Column 1 of the OMS model holds the Peptide that the position histogram
						// is drawn against.
						modifPosPanel.updateChart(posHist,(Peptide)(omsTable.getValueAt(row,1)));
					} catch (InvalidPeakException e) {
						e.printStackTrace();
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
			}
			
		});

		
		tablePanelOms = new JPanel(new BorderLayout());
		tablePanelOms.add(omsTable.getTableHeader(), BorderLayout.NORTH);
		tablePanelOms.add(new JScrollPane(omsTable), BorderLayout.CENTER);
		tablePanelOms.setBorder(BorderFactory.createTitledBorder("Match list"));

		noOmsTableModel = new NoOmsTableModel();
		noOmsTable = new JXTable(noOmsTableModel);
		noOmsTable.getSelectionModel().setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
		// Sizes the columns to the empty model; the model set after loading brings its own
		// columns.
		noOmsTable.packAll();
		noOmsTable.getSelectionModel().addListSelectionListener(new ListSelectionListener() {

			@Override
			public void valueChanged(ListSelectionEvent event) {

				ListSelectionModel lsm = (ListSelectionModel)event.getSource();
				int row = lsm.getAnchorSelectionIndex();

				if (!event.getValueIsAdjusting() && row > -1) {
					try {
						// hidden columns are shown briefly so their values can be read by view index
						noOmsTable.getColumnExt("librarySpectrumId").setVisible(true);
						noOmsTable.getColumnExt("querySpectrumId").setVisible(true);
						// Same view indexes as the OMS table, read while the two hidden ID columns
						// are visible.
						int lId = (Integer)noOmsTable.getValueAt(row, 7);
						int qId = (Integer)noOmsTable.getValueAt(row, 8);
						MassSpectrum lScan = librarySpectrumLoader.loadScan(lId);
						MassSpectrum qScan = expSpectrumLoader.loadScan(qId);
						qScan.setPeakList(FILTERMANAGER.transform(qScan.getPeakList()));
						lScan.setPeakList(FILTERMANAGER.transform(lScan.getPeakList()));
						PeakList qPkl = qScan.getPeakList();
						PeakList lPkl = lScan.getPeakList();
						noOmsTable.getColumnExt("librarySpectrumId").setVisible(false);
						noOmsTable.getColumnExt("querySpectrumId").setVisible(false);
						QMPrecursor qsPrecursor = (QMPrecursor)qPkl.getPrecursor();
						QMPrecursor lsPrecursor = (QMPrecursor)lPkl.getPrecursor();
						
						double lsMz = lsPrecursor.getMz();
						int charge = qsPrecursor.getCharge();
						double deltaMass = (qsPrecursor.getMz() - lsMz) * charge;
						// Alignment runs only when the query precursor carries a peptide;
						// otherwise the filtered library spectrum is drawn as loaded.
						if (qsPrecursor.getPeptide() != null) {
							OpenModMatcher omm = new OpenModMatcher(qScan, lScan, qsPrecursor.getCharge(), lsMz*charge, deltaMass, SearchParams.FRAGMENTMZTOL);
							lPkl = omm.getAlignedSpectrum();
						}
						
						ssmPanelNoOms.updateChart(lPkl, qPkl);
						noOmsTable.getColumnExt("librarySpectrumId").setVisible(false);
						noOmsTable.getColumnExt("querySpectrumId").setVisible(false);
					} catch (InvalidPeakException e) {
						e.printStackTrace();
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
			}
			
		});

		tablePanelNoOms = new JPanel(new BorderLayout());
		tablePanelNoOms.add(noOmsTable.getTableHeader(), BorderLayout.NORTH);
		tablePanelNoOms.add(new JScrollPane(noOmsTable), BorderLayout.CENTER);
		tablePanelNoOms.setBorder(BorderFactory.createTitledBorder("Match list"));		
		
		modifPosPanel = new ModificationPositioningPanel();
		modifPosPanel.setBorder(BorderFactory.createTitledBorder("Modification Positioning Evidence"));
		modifPosPanel.getChartPanel().setPreferredSize(
				new Dimension((APPLICATION_WINDOW_WIDTH - 100) / 2, (APPLICATION_WINDOW_HEIGHT - 0) / 2));
				
		JTabbedPane omsTabbedPane = new JTabbedPane();
		// Tabs on the right keep the charts full height inside the OMS view.
		omsTabbedPane.setTabPlacement(SwingConstants.RIGHT);
		omsTabbedPane.add("SSM", new JScrollPane(ssmPanelOms));
		omsTabbedPane.add("POS", new JScrollPane(modifPosPanel));

		JPanel tempPanel = new JPanel(new BorderLayout());
		tempPanel.add(omsTabbedPane, BorderLayout.CENTER); 

		// Histogram on the left and the SSM/POS tabs on the right, starting at half the window
		// width (600 px by default).
		JSplitPane omsSplitPane = new JSplitPane(JSplitPane.HORIZONTAL_SPLIT,
				new JScrollPane(deltaMassHistPanel), tempPanel);
		omsSplitPane.setDividerLocation(APPLICATION_WINDOW_WIDTH / 2);
		omsSplitPane.setOneTouchExpandable(true);

		JSplitPane omsViewSplitPane = new JSplitPane(JSplitPane.VERTICAL_SPLIT,
				omsSplitPane, tablePanelOms);
		// With the defaults the charts get the top (650 + 100) / 2 = 375 px and the match table
		// the rest.
		omsViewSplitPane.setDividerLocation((APPLICATION_WINDOW_HEIGHT + 100) / 2);
		omsViewSplitPane.setOneTouchExpandable(true);
		
		JSplitPane noOmsViewSplitPane = new JSplitPane(JSplitPane.HORIZONTAL_SPLIT,
				tablePanelNoOms, new JScrollPane(ssmPanelNoOms));
		noOmsViewSplitPane.setDividerLocation((APPLICATION_WINDOW_WIDTH) / 2);
		noOmsViewSplitPane.setOneTouchExpandable(true);
		
		// Tab order sets what the user sees first: the OMS view opens by default.
		tabbedPane.add("OMS", omsViewSplitPane);
		tabbedPane.add("No OMS", noOmsViewSplitPane);
		tabbedPane.add("Scores", scoresSplitPane);

		JPanel tempPanel2 = new JPanel(new BorderLayout());
		tempPanel2.add(tabbedPane, BorderLayout.CENTER); 

		add(tempPanel2);

	}
	
	/**
	 * Shows an indeterminate progress dialog and, on a separate thread, loads the .hms spectrum
	 * files and the .hser/.fser result files. It then fills the histogram, score panels and No OMS
	 * table. The dialog is opened on the event dispatch thread, queued before the parser starts, so
	 * the parser does not wait for it and its close always comes after.
	 */
	private void insertFiles(String lastSelectedFolder) {
								
		
		// The dialog is created here but configured and shown later on the event dispatch thread.
		progressDialog = new ProgressDialog(this);
		  SwingUtilities.invokeLater(
		      new Runnable() {
		        public void run() {
		          progressDialog.setTitle("Reading search Results. Please Wait...");
		          progressDialog.setSize(new Dimension(400, 70));
		          progressDialog.setIndeterminate(true);
		          progressDialog.setVisible(true);
		        }
		      });
		    // Reading and deserializing runs off the event dispatch thread so the window stays
		    // responsive while the dialog is shown.
		    new Thread("ParserThread"){
		    	
		    	@Override
		    	public void run() {
			    	HMapDeserializer<Serializable> deserializer = HMapDeserializer.newSequentialAccessInstance();
		    	  try {
		    		  // Only the first experimental and first library file are used, even when
		    		  // more are listed.
		    		  String expFileName = SearchParams.EXPFILES[0]; 
		    		  String libFileName = SearchParams.LIBFILES[0];
		    		  File expFile = new File(expFileName);
		    		  File libFile = new File(libFileName);
		    		  String hmsExpFileName = QMFileHandling.addFileSeparator(expFile.getParent()) + QMFileHandling.getHmsFileName(expFileName);
		    		  String hmsLibFileName = QMFileHandling.addFileSeparator(libFile.getParent()) + QMFileHandling.getHmsFileName(libFileName);
		    		  // Each .hms file is looked for next to its source file first, then in the
		    		  // results directory.
		    		  if(!(new File(hmsExpFileName).exists())) {
		    			  hmsExpFileName = SearchParams.RESDIRECTORY + QMFileHandling.getHmsFileName(expFileName);
		    		  }
		    		  if(!(new File(hmsLibFileName).exists())) {
		    			  hmsLibFileName = SearchParams.RESDIRECTORY + QMFileHandling.getHmsFileName(libFileName);
		    		  }

		    		  expSpectrumLoader = new SinglePeakListLoader(hmsExpFileName);
		    		  librarySpectrumLoader = new SinglePeakListLoader(hmsLibFileName);

		    		  // Built from the results directory, the first experimental and library file
		    		  // names and the results label, with the .hser extension.
		    		  String hserFileName = QMFileHandling.getOutPutFileName(SearchParams.RESDIRECTORY,  SearchParams.EXPFILES[0],
							  SearchParams.LIBFILES[0], SearchParams.RESULTSFILELABEL, ".hser");
		    		  
					  // Each record read from the .hser file is expected to be a
					  // List<QueryMatchList>; the unchecked cast fails at addAll if it is not.
					  deserializer.parse(new File(hserFileName));
					  Iterator<?> it = deserializer.iterator();
					  resultList = new ArrayList<QueryMatchList>();
					  while (it.hasNext()) {
						  resultList.addAll((List<QueryMatchList>) it.next());
					  }

		    		  String fserFileName = QMFileHandling.getOutPutFileName(SearchParams.RESDIRECTORY,  SearchParams.EXPFILES[0],
							  SearchParams.LIBFILES[0], SearchParams.RESULTSFILELABEL, ".fser");
		    		  // The same deserializer is reused; only the first record of the .fser file
		    		  // is read, a map from precursor charge to its FDR data.
		    		  deserializer.parse(new File(fserFileName));
		    		  it = deserializer.iterator();
		    		  HashMap<Integer, FalseDiscoveryRate> fdrPerCharge = (HashMap<Integer, FalseDiscoveryRate>) it.next();
		    		  
			          // The histogram, both score panels and the No OMS table are filled only
			          // after both files have been read completely.
			          deltaMassHistPanel.updateHistogram(resultList);
			          omsScoresPanel.createNewPanel(fdrPerCharge, true);
			          noOmsScoresPanel.createNewPanel(fdrPerCharge, false);
			          
			          // Replacing the model rebuilds the table columns, so the two ID columns are
			          // hidden again right after.
			          noOmsTableModel = new NoOmsTableModel(resultList);
			          noOmsTable.setModel(noOmsTableModel);
			          noOmsTable.getColumnExt("librarySpectrumId").setVisible(false);
			          noOmsTable.getColumnExt("querySpectrumId").setVisible(false);

				    	
		    	  } catch (ParseException e){
		    	    e.printStackTrace();
		    	    JOptionPane.showMessageDialog(QMViewer.this, e.getMessage(), APPTITLE, JOptionPane.ERROR_MESSAGE);
		    	  }
		    	  // Runs after a caught ParseException as well as after success, so the dialog is
		    	  // closed in both cases.
		    	  SwingUtilities.invokeLater(new Runnable() {
		    	    public void run() {
		    	      progressDialog.setVisible(false);
		    	      progressDialog.dispose();
		    	    }
		    	  });
		    	}
		    }.start();
	}

	protected List<QueryMatchList> filterResultsList(
			List<QueryMatchList> resultList,
			HashMap<Integer, FalseDiscoveryRate> fdrPerCharge) {
		return resultList;
	}

	protected void openActionPerformed(ActionEvent evt) {
		// Opens the file selector with this frame as its parent.
		new FileSelector(this, QMViewer.APPTITLE + " " + QMViewer.__VERSION__);
	}
	
	private void helpTriggered() {
		System.out.println("helpTriggered");
	}
	
	private void aboutTriggered() {
	
		// Builds the About text from the title, version and fixed lines, separated by blank lines.
		StringBuffer tMsg = new StringBuffer();
		tMsg.append(QMViewer.APPTITLE + " " + QMViewer.__VERSION__);
		tMsg.append("\n");
		tMsg.append("\n");
		tMsg.append("The " + QMViewer.APPTITLE
				     + " application dispays the results generated in a QuickMod spectral library search.");
		tMsg.append("\n");
		tMsg.append("\n");
		tMsg.append("The latest version is available at http://downloads.example/packages/tools/");
		tMsg.append("\n");
		tMsg.append("\n");
		tMsg.append("If you have questions please contact: ");
		tMsg.append("\n");
		tMsg.append("first.contact@university.example or second.contact@institute.example");
		tMsg.append("\n");
		tMsg.append("\n");
		tMsg.append("");
		tMsg.append("");
		// Shown modally over this frame.
		JOptionPane.showMessageDialog(this, tMsg, "About "+ QMViewer.APPTITLE + " " + QMViewer.__VERSION__, JOptionPane.INFORMATION_MESSAGE);	
	} 

	private void configureUI() {
		
		try {
			// Set in UIManager before the look and feel so it is present when Nimbus is installed.
			UIManager.put("Application.useSystemFontSettings", Boolean.TRUE);
			Options.setDefaultIconSize(new Dimension(30, 30));
			// On failure the message is printed and the default look and feel stays in place; the
			// constructor carries on.
			UIManager.setLookAndFeel(new NimbusLookAndFeel());
		} catch (Exception e) {
			System.err.println("Can't set look & feel:" + e.getMessage());
		}
	}
	
	public static void main(String[] args) {
		// Starts the application with the file selector and no parent frame.
		new FileSelector(null, "QMViewer " + QMViewer.__VERSION__);
	}
}
