/*
 * Builds the pepXML text of one spectrum_query. The constructor creates one empty hit list per
 * search summary, and addSearchHit files each SearchHit under its 0-based search index, so hits
 * can only be added after construction and for indices below the summary count. toPepXMLString
 * writes the query attributes, then each list as a search_result whose search_id is its index plus
 * one. Each hit in turn writes its own attributes, then its alternative proteins, its optional
 * modification_info and its scores, all in the order they were added.
 */
package org.jalvifen.jpl.msident.format.pepxml;

import java.util.ArrayList;
import java.util.List;

import org.jalvifen.jpl.commons.base.TypedDatum;

/**
 * A pepXML spectrum_query: the spectrum and its precursor as attributes, then one search_result
 * for each search summary of the run (search ids 1 to n), each with its search hits.
 */
public class SpectrumQueryElement implements PepXMLElement {

	private String spectrum;
	private int startScan;
	private int endScan;
	private double retentionTimeSec;
	private double precursorNeutralMass;
	private int assumedCharge;
	private int index;
	/**
	 * Holds one hit list per search_result. The list at index i is written as search_id i + 1, and
	 * its hits keep the order in which they were added.
	 */
	private List<List<SearchHit>> searchResults = new ArrayList<List<SearchHit>>();

	/**
	 * @param searchSummaryNumber the number of search summaries, each giving a search_result
	 */
	public SpectrumQueryElement(String spectrum, int startScan, int endScan, double retentionTimeSec,
			double precursorNeutralMass, int assumedCharge, int index, int searchSummaryNumber) {

		this.spectrum = spectrum;
		this.startScan = startScan;
		this.endScan = endScan;
		this.retentionTimeSec = retentionTimeSec;
		this.precursorNeutralMass = precursorNeutralMass;
		this.assumedCharge = assumedCharge;
		this.index = index;
		// With a searchSummaryNumber of zero or less, no lists are created, so no search_result is
		// written and every addSearchHit call throws IndexOutOfBoundsException.
		for (int i = 0; i < searchSummaryNumber; i++) {

			searchResults.add(new ArrayList<SearchHit>());
		}
	}

	/**
	 * @param searchIndex the 0-based index of the search result (the search id less one)
	 */
	public void addSearchHit(SearchHit hit, int searchIndex) {

		// For a search id of 2, the searchIndex is 1. An index outside 0 to searchSummaryNumber -
		// 1 throws IndexOutOfBoundsException from ArrayList.get. Hits are appended as given and
		// are never sorted by rank.
		searchResults.get(searchIndex).add(hit);
	}

	/**
	 * A search_hit: the rank, the peptide, its main protein and masses as attributes, then its
	 * alternative proteins, modifications and scores.
	 */
	public static class SearchHit implements PepXMLElement {

		private int rank;
		private String peptide;
		private String protein;
		private int numTotProteins;
		private double calcNeutralPepMass;
		private double massDiff;
		/**
		 * num_tol_term and num_missed_cleavages stay at the int default of 0 until their setters
		 * are called, and 0 is then written to the attributes.
		 */
		private int numTolTerm;
		private int numMissedCleavages;
		private List<AlternativeProtein> alternativeProteins = new ArrayList<AlternativeProtein>();
		/**
		 * This stays null until setModifInfos is called, and while it is null the
		 * modification_info element is left out.
		 */
		private ModificationInfo modifInfos;
		private List<SearchScore> searchScores = new ArrayList<SearchScore>();

		public SearchHit(int rank, String peptide, String protein, int numTotProteins,
				double calcNeutralPepMass, double massDiff) {

			this.rank = rank;
			this.peptide = peptide;
			this.protein = protein;
			this.numTotProteins = numTotProteins;
			this.calcNeutralPepMass = calcNeutralPepMass;
			this.massDiff = massDiff;
		}

		public void setNumTolTerm(int numTolTerm) {

			this.numTolTerm = numTolTerm;
		}

		public void setNumMissedCleavages(int numMissedCleavages) {

			this.numMissedCleavages = numMissedCleavages;
		}

		public void addAlternativeProtein(AlternativeProtein protein) {

			alternativeProteins.add(protein);
		}

		public void setModifInfos(ModificationInfo modifInfos) {

			this.modifInfos = modifInfos;
		}

		public void addSearchScore(SearchScore score) {

			searchScores.add(score);
		}

		/**
		 * An alternative_protein element.
		 */
		public static class AlternativeProtein implements PepXMLElement {

			private String protein;

			public AlternativeProtein(String protein) {

				this.protein = protein;
			}

			@Override
			public String toPepXMLString() {

				return "<alternative_protein protein=\"" + protein + "\"/>";
			}
		}

		/**
		 * A modification_info element with its mod_aminoacid_mass elements.
		 */
		public static class ModificationInfo implements PepXMLElement {

			private List<ModAminoacidMass> modAminoacidMasses = new ArrayList<ModAminoacidMass>();

			public void addModAminoacidMass(ModAminoacidMass modAminoacidMass) {

				modAminoacidMasses.add(modAminoacidMass);
			}

			/**
			 * A mod_aminoacid_mass element: the 1-based position and the modified residue mass.
			 */
			public static class ModAminoacidMass implements PepXMLElement {

				private int position;
				private double mass;

				public ModAminoacidMass(int position, double mass) {

					this.position = position;
					this.mass = mass;
				}

				@Override
				public String toPepXMLString() {

					return "<mod_aminoacid_mass position=\"" + position + "\" mass=\"" + mass + "\"/>";
				}
			}

			@Override
			public String toPepXMLString() {

				// The mod_aminoacid_mass elements are written one per line in insertion order.
				// With none added, an empty modification_info element is still written.
				StringBuilder sb = new StringBuilder("<modification_info>\n");

				for (ModAminoacidMass modAminoacidMass : modAminoacidMasses) {

					sb.append(modAminoacidMass.toPepXMLString() + "\n");
				}

				sb.append("</modification_info>");

				return sb.toString();
			}
		}

		/**
		 * A search_score element: the score name and value.
		 */
		public static class SearchScore implements PepXMLElement {

			private String name;
			private TypedDatum<?> value;

			public SearchScore(String name, TypedDatum<?> value) {

				this.name = name;
				this.value = value;
			}

			@Override
			public String toPepXMLString() {

				// The score's value is turned into text by string concatenation, so it comes out
				// as the toString of whatever object getValue returns.
				return "<search_score name=\"" + name + "\" value=\"" + value.getValue() + "\"/>";
			}
		}

		@Override
		public String toPepXMLString() {

			StringBuilder sb = new StringBuilder();

			sb.append("<search_hit hit_rank=\"" + rank + "\" peptide=\"" + peptide + "\" protein=\"" + protein + "\"");
			// The double attributes use Java's default double-to-text conversion. For example,
			// 1234.5 is written as "1234.5" and 0.00001 as "1.0E-5".
			sb.append(" num_tot_proteins=\"" + numTotProteins + "\" calc_neutral_pep_mass=\"" + calcNeutralPepMass + "\"");
			sb.append(" massdiff=\"" + massDiff + "\" num_tol_term=\"" + numTolTerm + "\"");
			sb.append(" num_missed_cleavages=\"" + numMissedCleavages + "\">\n");

			for (AlternativeProtein alternative : alternativeProteins) {

				sb.append(alternative.toPepXMLString() + "\n");
			}

			// The null check means a hit without modifications writes no modification_info element
			// at all.
			if (modifInfos != null) {

				sb.append(modifInfos.toPepXMLString() + "\n");
			}

			for (SearchScore score : searchScores) {

				sb.append(score.toPepXMLString() + "\n");
			}

			sb.append("</search_hit>");

			return sb.toString();
		}
	}

	@Override
	public String toPepXMLString() {

		StringBuilder sb = new StringBuilder();

		// The attributes are written in a fixed order, with retention_time_sec last. That value is
		// 0.0 unless the caller passes a retention time.
		sb.append("<spectrum_query spectrum=\"" + spectrum + "\" start_scan=\"" + startScan + "\" end_scan=\"" + endScan + "\"");
		sb.append(" precursor_neutral_mass=\"" + precursorNeutralMass + "\" assumed_charge=\"" + assumedCharge + "\"");
		sb.append(" index=\"" + index + "\" retention_time_sec=\"" + retentionTimeSec + "\">\n");

		// The search ids are 1-based.
		for (int i = 0; i < searchResults.size(); i++) {

			sb.append("<search_result search_id=\"" + (i + 1) + "\">\n");
			// A summary with no hits still gets an empty search_result. For example, with two
			// summaries and hits added only at index 0, the output holds search_id 1 with its hits
			// and then an empty search_id 2.
			for (SearchHit hit : searchResults.get(i)) {

				sb.append(hit.toPepXMLString() + "\n");
			}
			sb.append("</search_result>\n");
		}

		sb.append("</spectrum_query>");

		return sb.toString();
	}
}
