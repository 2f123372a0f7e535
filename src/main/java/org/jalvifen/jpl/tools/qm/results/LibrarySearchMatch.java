package org.jalvifen.jpl.tools.qm.results;

import java.io.Serializable;

import org.jalvifen.jpl.tools.qm.misc.QMPrecursor;

/**
 * A match of a query spectrum with a library spectrum: their precursors, the score and the
 * histogram of the modification positions on the library peptide.
 */
public class LibrarySearchMatch implements Serializable {

	private static final long serialVersionUID = 1L;

	private final QMPrecursor lsPrecursor;
	private final QMPrecursor qsPrecursor;
	private final double score;
	private final int[] posHist;

	/**
	 * @param posHist for each residue of the library peptide, the evidence that the mass
	 *        difference of the two precursors sits there
	 */
	public LibrarySearchMatch(QMPrecursor lsPrecursor, QMPrecursor qsPrecursor, double score, int[] posHist) {
		this.lsPrecursor = lsPrecursor;
		this.qsPrecursor = qsPrecursor;
		this.score = score;
		this.posHist = posHist;
	}

	public QMPrecursor getLsPrecursor() {
		return lsPrecursor;
	}

	public QMPrecursor getQsPrecursor() {
		return qsPrecursor;
	}

	public double getScore() {
		return score;
	}

	public int[] getPosHist() {
		return posHist;
	}
}
