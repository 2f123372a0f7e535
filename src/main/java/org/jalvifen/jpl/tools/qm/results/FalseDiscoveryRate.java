package org.jalvifen.jpl.tools.qm.results;

import java.io.Serializable;

/**
 * The scores of the best target and decoy matches of the queries of one charge, in the open
 * modification search and in the standard search, from which the false discovery rate is judged.
 */
public class FalseDiscoveryRate implements Serializable {

	private static final long serialVersionUID = 1L;

	private final double[] targetScores;
	private final double[] decoyScores;
	private final double[] omsTargetScores;
	private final double[] omsDecoyScores;

	public FalseDiscoveryRate(double[] targetScores, double[] decoyScores, double[] omsTargetScores, double[] omsDecoyScores) {
		this.targetScores = targetScores;
		this.decoyScores = decoyScores;
		this.omsTargetScores = omsTargetScores;
		this.omsDecoyScores = omsDecoyScores;
	}

	/**
	 * @param oms true for the open modification search, false for the standard search
	 */
	public double[] getTargetScores(boolean oms) {
		return oms ? omsTargetScores : targetScores;
	}

	/**
	 * @param oms true for the open modification search, false for the standard search
	 */
	public double[] getDecoyScores(boolean oms) {
		return oms ? omsDecoyScores : decoyScores;
	}
}
