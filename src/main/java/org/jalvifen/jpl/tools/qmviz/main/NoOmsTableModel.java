/*
 * Turns a list of query match lists into a read-only Swing table with one row per library search
 * match. The list constructor first calls the default constructor to set the header names. It then
 * gathers the matches from every non-null list and fills a nine-column Object grid, which the
 * accessors read. Because column classes come from the first row, the cell types chosen in the
 * constructor decide how each column is rendered. When the model is built without a list, the grid
 * stays null.
 */
package org.jalvifen.jpl.tools.qmviz.main;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import javax.swing.table.AbstractTableModel;

import org.jalvifen.jpl.tools.qm.misc.QMPrecursor;
import org.jalvifen.jpl.tools.qm.results.LibrarySearchMatch;
import org.jalvifen.jpl.tools.qm.results.QueryMatchList;

public class NoOmsTableModel extends AbstractTableModel {

	private static final long serialVersionUID = 6891276251549588593L;

	private String[] columnNames;
	
	private Object[][] data;

	/**
	 * Must equal the length of columnNames and the number of cell indices written per row; all
	 * three are nine.
	 */
	private static int NBCOLUMNS = 9;
	
	/**
	 * Default constructor
	 */
	
	public NoOmsTableModel(){
		columnNames = new String[] {"Spectrum","Peptide", "Prec. m/z", "Z", "\u0394m/z", "Score","Protein","librarySpectrumId","querySpectrumId"};
	}

	/**
	 * Constructor from a list of QueryMatchList
	 */
	
	public NoOmsTableModel(List<QueryMatchList> resultList){
		
		// Sets columnNames before any rows are built, so header lookups work for either
		// constructor.
		this();
		List<LibrarySearchMatch> matchList = new ArrayList<>();
		
		Iterator<QueryMatchList> itr = resultList.iterator();
		QueryMatchList qml;
		while (itr.hasNext()){
			qml = itr.next();
			// Null entries in resultList are skipped. An empty input gives a zero-row grid, and
			// getColumnClass then falls back to String.
			if (qml != null) 
				matchList.addAll(qml.getMatches());
		}
	
		data = new Object[matchList.size()][NBCOLUMNS];

		LibrarySearchMatch lsm;
		QMPrecursor lsPrecursor, qsPrecursor;
		int i = 0;

		for (Iterator<LibrarySearchMatch> iterator = matchList.iterator(); iterator.hasNext();) {
			lsm = iterator.next();
			lsPrecursor = lsm.getLsPrecursor();
			String protein = "";
			if (lsPrecursor.getProteinTag() != null) {
				protein = lsPrecursor.getProteinTag();
			}	
			qsPrecursor = lsm.getQsPrecursor();
			
			double qsMz = qsPrecursor.getMz();
			int charge = qsPrecursor.getCharge();
			String qsIdentifier = "";

			// The Spectrum cell uses the query peptide's amino-acid string, else the query title,
			// else stays empty; the Peptide cell below works the same way but falls back to "NA".
			if (qsPrecursor.getPeptide() != null)
				qsIdentifier = qsPrecursor.getPeptide().toAAString();
			else if (qsPrecursor.getTitle() != null)
				qsIdentifier = qsPrecursor.getTitle();

			String label = "NA";

			if (lsPrecursor.getPeptide() != null)
				label = lsPrecursor.getPeptide().toAAString();
			else if (lsPrecursor.getTitle() != null)
				label = lsPrecursor.getTitle();

			data[i][0] = qsIdentifier;
			data[i][1] = label;
			data[i][2] = qsMz;
			data[i][3] = charge;
			// The plain m/z difference, not scaled by charge: a query at 500.30 against a library
			// precursor at 500.25 gives about 0.05.
			data[i][4] = qsMz-lsPrecursor.getMz();
			// Wrapping the score as a Float makes Float the class reported for the Score column.
			data[i][5] = new Float(lsm.getScore());
			data[i][6] = protein;
			data[i][7] = lsPrecursor.getSpectrumId();
			data[i][8] = qsPrecursor.getSpectrumId();

			i++;
		}

	}
	
	public int getColumnCount() {
		return NBCOLUMNS;
	}

	public int getRowCount() {
		// The grid is null only after the default constructor; one row is then reported and
		// getValueAt returns null for each of its cells.
		if (data == null) return 1;
		else return data.length;
	}

	@Override
	public String getColumnName(int col) {
		return columnNames[col];
	}

	public Object getValueAt(int row, int col) {

		if (data != null) return data[row][col];
		else return null;
	}

	/*
	 * Column class is taken from the first row's value, so that JTable
	 * picks a matching renderer.
	 */
	@Override
	public Class getColumnClass(int c) {
		if (data != null && data.length > 0) return getValueAt(0, c).getClass();
		else return String.class;
	}

	/*
	 * Cells are read-only.
	 */
	@Override
	public boolean isCellEditable(int row, int col) {
		return false; 
	}

	@Override
	public void setValueAt(Object aValue, int row, int col) {

		// Writes straight into the grid even though isCellEditable refuses edits, so only direct
		// calls change cells.
		data[row][col] = aValue;
	}

}
