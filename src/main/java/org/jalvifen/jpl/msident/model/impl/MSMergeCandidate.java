package org.jalvifen.jpl.msident.model.impl;

import java.io.IOException;
import java.text.ParseException;
import java.util.Collection;
import java.util.HashSet;
import java.util.Iterator;

import org.jalvifen.jpl.core.ms.spectrum.PeakList;
import org.jalvifen.jpl.core.ms.spectrum.cons.SpectrumCluster;
import org.jalvifen.jpl.io.hadoop.ms.HMapMSFileConverter;
import org.jalvifen.jpl.msident.format.pepxml.io.MSnRun;
import org.jalvifen.jpl.msident.model.api.AbstractMSIdentNode;

public class MSMergeCandidate extends AbstractMSIdentNode  {

	/**
	 * Shared by all instances. Each construction takes its current value as id and advances it.
	 */
	private static int COUNTER_ID;
	private static String PREFIX_ID = "MSCLUS-";
	
	private String id;
	/**
	 * This is a HashSet, so a scan whose id equals one already present is added only once.
	 */
	private Collection<MSSCandidate> scanCandidates;
	private SpectrumCluster cluster;
	
	/**
	 * Shared by every merge candidate; merge() resets it before use.
	 */
	private static SpectrumCluster.Builder CLUSTER_BUILDER = new SpectrumCluster.Builder();
	
	/**
	 * initialize an empty merge candidate
	 * 
	 * @param parentRun
	 */
	public MSMergeCandidate(MSnRun parentRun) {
		super(parentRun); 
		this.scanCandidates = new HashSet<MSSCandidate>();
		id = PREFIX_ID + String.valueOf(COUNTER_ID++);
	}
	
	public void addScan(MSSCandidate scan) {
		this.scanCandidates.add(scan);
	}
	
	public void addScans(Collection<MSSCandidate> scans) {
		this.scanCandidates.addAll(scans);
	}

	/**
	 * @return the original scans that will be merged
	 */
	public Collection<MSSCandidate> getCandidates() {
		// This returns the live set, and merge() may unselect scans in it.
		return scanCandidates;
	}
	
	/**
	 * analyzes the scan candidate to be merged: does the following tasks<br>
	 * - opens the original scan files and extracts the corresponding peak list
	 * - checks the peak list: an empty peak list is rejected and its scan unselected
	 * - builds a cluster from the accepted peak lists
	 * 
	 * @throws IOException
	 * @throws ParseException
	 * @throws HMapMSFileConverter.MS2HMSConvertException
	 */
	public void merge() 
			throws HMapMSFileConverter.MS2HMSConvertException, ParseException, IOException {
		// merge
		if (scanCandidates.size() > 1) {
			// Clears spectra left over from the previous merge.
			CLUSTER_BUILDER.reset();
			StringBuilder sb = new StringBuilder();
			Iterator<MSSCandidate> iter = scanCandidates.iterator();
			while (iter.hasNext()) {
				 MSSCandidate next = iter.next();
				 PeakList pl = next.getMSPeakList();
				 
				 // An empty peak list means the scan was not found. It is left out of the cluster
				 // and unselected.
				 if (pl.size() > 0) {
					 // add only 'acceptable' peak lists 				 
					 CLUSTER_BUILDER.addSpectrum(pl);
					 sb.append(next.getId() + "|");
				 }
				 else {
					 // unselect too
					 next.setSelected(false);
				 }
			}
			// If every scan was rejected, the cluster is null.
			if (! CLUSTER_BUILDER.isEmpty()) {
				cluster = CLUSTER_BUILDER.build();
			}
			else {
				cluster = null;
			}
		}
		else {
			// With zero or one scan the cluster is left untouched.
			System.err.println("nothing to merge: not enough scans (" + scanCandidates + ")");
		}
	}

	/**
	 * @return the cluster of peak lists
	 */
	public final SpectrumCluster getCluster() {
		return cluster;
	}
	
	/** {@inheritDoc} */
	public final String getId() {
		return id;
	}

}
