package org.jalvifen.jpl.bio.sequence.io.fasta;

import java.util.Iterator;

/**
 * JPLiP fasta format iterator (homemade)
 * 
 */
public interface JPLFastaEntryIterator extends Iterator<JPLFastaEntry> {
	/**
	 * Returns only the header line of the next entry.
	 */
	public String nextFastaHeader();

	/**
	 * Returns only the sequence of the next entry.
	 */
	public String nextFastaSequence();
}
