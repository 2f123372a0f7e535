/*
 * Builds a read-only Swing table from library search matches, one row per match, in ten columns.
 * For each match the constructor turns the m/z difference into a charge-scaled mass difference. It
 * passes that value, the match's position histogram, the library peptide and a charge-scaled
 * tolerance to ModificationPositioning.getQueryPeptide, which yields the Peptide cell. One
 * modification manager instance is shared by every model through a static field. The accessors
 * behave like the nine-column model: column classes come from the first row, and a null grid
 * reports one empty row.
 */
package org.jalvifen.jpl.tools.qmviz.main;

import java.util.Iterator;
import java.util.List;

import javax.swing.table.AbstractTableModel;

import org.jalvifen.jpl.core.mol.polymer.modif.ModifContainerManager;
import org.jalvifen.jpl.tools.qm.matching.ModificationPositioning;
import org.jalvifen.jpl.tools.qm.misc.QMPrecursor;
import org.jalvifen.jpl.tools.qm.params.SearchParams;
import org.jalvifen.jpl.tools.qm.results.LibrarySearchMatch;

public class OmsTableModel extends AbstractTableModel {

	private static final long serialVersionUID = 847450006777608695L;

	/**
	 * Fetched once when the class loads and passed to getQueryPeptide for every row.
	 */
	static ModifContainerManager PEPTIDEMANAGER = ModifContainerManager.getInstance();

	private String[] columnNames;
	
	private Object[][] data;

	private static int NBCOLUMNS = 10;

	
	public OmsTableModel(){
		columnNames = new String[] {"Spectrum","Peptide", "Precursor M/z", "Z", "\u0394Mass", "Score","Protein","librarySpectrumId","querySpectrumId","modHist"};
	}

	public OmsTableModel(List<LibrarySearchMatch> matchList){

		this();

		data = new Object[matchList.size()][NBCOLUMNS];

			LibrarySearchMatch lsm;
			QMPrecursor lsPrecursor, qsPrecursor;
			int i = 0;		
			Iterator<LibrarySearchMatch> itr = matchList.iterator();
			
			while (itr.hasNext()){
				lsm = itr.next();
				lsPrecursor = lsm.getLsPrecursor();
				String protein = "";
				if (lsPrecursor.getProteinTag() != null) {
					protein = lsPrecursor.getProteinTag();
				}	
				qsPrecursor = lsm.getQsPrecursor();
				
				double qsMz = qsPrecursor.getMz();
				int charge = qsPrecursor.getCharge();
				// The m/z difference times charge gives a mass difference: (600.5 − 600.0) × 2 =
				// 1.0.
				double deltaMass = (qsMz-lsPrecursor.getMz())*charge;
				String qsIdentifier = "";

				if (qsPrecursor.getPeptide() != null)
					qsIdentifier = qsPrecursor.getPeptide().toAAString();
				else if (qsPrecursor.getTitle() != null)
					qsIdentifier = qsPrecursor.getTitle();

				int [] posHist = lsm.getPosHist();

				data[i][0] = qsIdentifier;
				// The tolerance is multiplied by charge in the same way as deltaMass, so both are
				// compared on the mass scale.
				data[i][1] = ModificationPositioning.getQueryPeptide(lsPrecursor.getPeptide(), posHist, deltaMass, SearchParams.FRAGMENTMZTOL*charge, PEPTIDEMANAGER);
				data[i][2] = qsMz;
				data[i][3] = charge;
				data[i][4] = deltaMass;
				// Stored as getScore returns it, so the Score column's class follows that return
				// type after boxing.
				data[i][5] = lsm.getScore();
				data[i][6] = protein;
				data[i][7] = lsPrecursor.getSpectrumId();
				data[i][8] = qsPrecursor.getSpectrumId();
				// The histogram array itself is stored, so this column reports int[] as its class.
				data[i][9] = posHist;

				i++;
			}

		}

	public int getColumnCount() {
		return NBCOLUMNS;
	}

	public int getRowCount() {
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

		data[row][col] = aValue;
	}

}
