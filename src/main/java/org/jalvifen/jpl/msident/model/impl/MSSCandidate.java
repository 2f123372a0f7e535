package org.jalvifen.jpl.msident.model.impl;

import java.io.IOException;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.List;

import org.jalvifen.jpl.core.ms.spectrum.PeakList;
import org.jalvifen.jpl.core.ms.spectrum.PeakListImpl;
import org.jalvifen.jpl.core.ms.spectrum.PeakListUtils;
import org.jalvifen.jpl.io.hadoop.ms.HMapMSFileConverter;
import org.jalvifen.jpl.io.ms.MassSpectrum;
import org.jalvifen.jpl.io.ms.MassSpectrumImpl;
import org.jalvifen.jpl.msident.format.pepxml.io.MSnRun;
import org.jalvifen.jpl.msident.model.api.AbstractMSIdentNode;

/**
 * corresponds to a MS scan feature
 * 
 */
public class MSSCandidate extends AbstractMSIdentNode {

	/**
	 * Ids look like "MS-100", "MS-100/102", or "MS-run1-100/102" when the raw data filename is
	 * ignored.
	 */
	private static String PREFIX_ID = "MS-";
	
	private String name;
	private String id;

	private int index;
	
	private int startScanIndex;
	private int endScanIndex;
	private double precursorMass;
	private int precursorCharge;
	private double retentionTime;
	private String msmsRawBasename;

	private boolean isSelected;
	
	/**
	 * initialize a scan candidate with its spectrum name
	 * 
	 * @param parent
	 * @param name
	 */
	public MSSCandidate(MSnRun parent, String name) {
		super(parent);
		this.name = name;
		// 'name' must be set before this call, because the id may be derived from it. Start and
		// end are still 0 here, so the id is "MS-0" or "MS-<basename>-0".
		this.id = buildId();
		isSelected = true;
	}

	/**
	 * @return the MS/MS base name taken from the spectrum name if the raw data
	 *         filename is ignored, <code>null</code> otherwise
	 */
	public String getMSMSBasename() {
		if (parentRun.getExperimentParameters().isIgnoreRawDataFilename()) {
			// The basename is computed from the name once and then reused.
			if (msmsRawBasename == null || msmsRawBasename.length() == 0)
				msmsRawBasename = getMSMSBasename(name);
			return msmsRawBasename;
		}
		else {
			System.err.println("Warning: <msms_run_summary> 'base_name' is not ignored - cannot get MSMS basename");
			return null;
		}
	}
	
	/**
	 * 
	 * @param spectrumName
	 * @return the basename of the corresponding  MSMS file
	 */
	private static String getMSMSBasename(String spectrumName) {
		// The last three dot-separated fields are scan start, scan end and charge; everything
		// before them is the basename. "sample.a.100.102.2" gives "sample.a". A name with fewer
		// than four fields is rejected.
		String[] fields = spectrumName.split("\\.");
		if (fields.length < 4)
			throw new IllegalArgumentException("bad format (basename.start-scan.end-scan.charge): " + spectrumName);

		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < fields.length - 3; i++) {
			sb.append(fields[i]);
			sb.append(".");
		}
		// Removes the trailing dot added by the loop.
		return sb.substring(0, sb.length() -1).toString();
	}
	
	/**
	 * @return if the scan is selected or not
	 */
	public boolean isSelected() {
		return isSelected;
	}
	
	/**
	 * @param isSelected
	 */
	public void setSelected(boolean isSelected) {
		this.isSelected = isSelected;
	}

	public int getIndex() {
		return index;
	}
	
	/**
	 * set the scan index
	 * 
	 * @param index
	 */
	public void setIndex(int index) {
		this.index = index;
	}
	
	
	/**
	 * @return the spectrum original name
	 */
	public String getName() {
		return name;
	}

	/**
	 * @return the starting scan index in the MSMS file
	 */
	public int getStartScanIndex() {
		return startScanIndex;
	}

	/**
	 * set the starting scan index in the MSMS file
	 * 
	 * @param startScanIndex
	 */
	public void setStartScanIndex(int startScanIndex) {
		this.startScanIndex = startScanIndex;		
		// The id drives equals() and hashCode(), so set the indices before storing this candidate
		// in a hash-based collection.
		this.id = buildId(); // rebuild id
	}

	/**
	 * @return the ending scan index in the MSMS file
	 */
	public int getEndScanIndex() {
		return endScanIndex;
	}

	/**
	 * set the ending scan index in the MSMS file
	 * 
	 * @param endScanIndex
	 */
	public void setEndScanIndex(int endScanIndex) {
		this.endScanIndex = endScanIndex;
		this.id = buildId(); // rebuild id
	}

	/**
	 * @return the precursor mass
	 */
	public double getPrecursorMass() {
		return precursorMass;
	}

	/**
	 * set the precursor mass
	 * 
	 * @param precursorMass
	 */
	public void setPrecursorMass(double precursorMass) {
		this.precursorMass = precursorMass;
	}

	/**
	 * @return the precursor charge
	 */
	public int getPrecursorCharge() {
		return precursorCharge;
	}

	/**
	 * set the precursor charge
	 * 
	 * @param precursorCharge
	 */
	public void setPrecursorCharge(int precursorCharge) {
		this.precursorCharge = precursorCharge;
	}

	/**
	 * @return the retention time
	 */
	public double getRetentionTime() {
		return retentionTime;
	}

	/**
	 * set the retention time
	 * 
	 * @param retentionTime
	 */
	public void setRetentionTime(double retentionTime) {
		this.retentionTime = retentionTime;
	}

	/**
	 * reads the spectrum of the given scan index from the MSMS file (through the
	 * MSManager)
	 * 
	 * @param scanNumber
	 * @return the spectrum read from the corresponding MSMS file, or
	 *         <code>null</code> if unavailable
	 */
	public MassSpectrum readSpectrumScan(int scanNumber)
			throws HMapMSFileConverter.MS2HMSConvertException, ParseException, IOException {

		MSnRun.ExperimentParameters experiment = parentRun.getExperimentParameters();

		String msmsFilename = null;
		// The file is either derived from the spectrum name or taken from the run parameters.
		if (experiment.isIgnoreRawDataFilename()) {
			msmsFilename = getMSMSBasename();
		}
		else {
			msmsFilename = experiment.getRawDataFilename();
		}

		// Per the method contract, this may return null when the scan is unavailable.
		return parentRun.getMSManager().lookup(scanNumber, msmsFilename);
	}

	/**
	 * @return the spectrum scan associated with this scan candidate according
	 *         to the indices internal field
	 */
	public List<MassSpectrum> getSpectrumScans() throws HMapMSFileConverter.MS2HMSConvertException,
			ParseException, IOException {
		List<MassSpectrum> scans = new ArrayList<MassSpectrum>();
		for (int i = startScanIndex; i <= endScanIndex; i++) {
			MassSpectrum scan = this.readSpectrumScan(i);
			// Unavailable scans are skipped, so the list may be empty.
			if (scan != null) scans.add(scan);
		}

		return scans;
	}

	/**
	 * @return the peak list of the scans, merged if there are several, or an
	 *         empty peak list if none was found
	 */
	public PeakList getMSPeakList() throws HMapMSFileConverter.MS2HMSConvertException,
			ParseException, IOException {
		List<MassSpectrum> scans = getSpectrumScans();
		
		// merge spectra
		if (scans.size() == 0) {
			System.err.println("warning: MS scan candidate " + name + " not found in file " + getMSMSBasename());
			return PeakListImpl.emptyInstance();
		}
		else {
			List<PeakList> pls = MassSpectrumImpl.TO_PEAKLISTS.transform(scans);
			// A single spectrum is returned as is; only two or more are merged.
			if (pls.size() == 1) {
				return pls.get(0);
			}
			else {
				// merge
				return PeakListUtils.getInstance().merge(pls);
			}
		}
	}
	
	/**
	 * Build or re-build the unique identifier based on the indices attributes: startScanIndex and endScanIndex
	 * 
	 * @return the identifier
	 */
	private String buildId() {
		StringBuilder sb = new StringBuilder();
		sb.append(PREFIX_ID);
		// Relies on 'name' being set, since getMSMSBasename() parses it.
		if (parentRun.getExperimentParameters().isIgnoreRawDataFilename()) {
			sb.append(getMSMSBasename());
			sb.append("-");
		}
		sb.append(startScanIndex);

		// optional
		if (endScanIndex != startScanIndex) {
			sb.append("/" + endScanIndex);
		}
		
		return sb.toString();
	}
	
	/** {@inheritDoc} */
	public final String getId() {
		return id;
	}
	
	

}
