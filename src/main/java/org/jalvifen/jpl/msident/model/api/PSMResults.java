/*
 * A peptide-spectrum match is an edge that links a peptide candidate to the scan node it explains.
 * It records each search that reported the match together with the hit's rank in that search.
 */
package org.jalvifen.jpl.msident.model.api;

import java.util.Set;

import org.jalvifen.jpl.commons.collection.graph.Edge;
import org.jalvifen.jpl.core.ms.spectrum.PeakList;
import org.jalvifen.jpl.msident.model.impl.PeptideCandidate;
import org.jalvifen.jpl.msmatch.PSMFactory;

/**
 * interface representing a 'Peptide Spectrum Match'.
 * 
 * 
 */
public interface PSMResults extends Edge {

	public PeakList annotateSpectrum(PSMFactory factory) throws Exception;

	public boolean hasScore(String scoreName);

	public PeptideCandidate getPeptideCandidate();
	
	public AbstractMSIdentNode getMSScanCandidate();
	
	public Set<SearchIdAndHitRank> getSearchIdAndRanks();

	/**
	 * Neither equals nor hashCode is overridden, so a Set of these keeps pairs with equal values
	 * as separate entries.
	 */
	static public class SearchIdAndHitRank {
		private int searchId, hitRank;

		public SearchIdAndHitRank(int searchId, int hitRank) {
			this.searchId = searchId;
			this.hitRank = hitRank;
		}

		public final int getSearchId() {
			return searchId;
		}

		public final int getHitRank() {
			return hitRank;
		}
	}

}
