/*
 * Converts an MSnRun into an MSMSRunSummaryElement. It takes the base name and extension from the
 * raw file name. It builds one search summary per database search setting, adding that setting's
 * modification rules and parameters. It then walks the MS nodes of the run's graph and makes one
 * spectrum query per single-spectrum node, or one per member of a merged node. Each query pairs
 * the spectrum with its first peptide neighbour, the edge holding the match results, and the
 * peptide's proteins. A static map links mass differences to modified-residue masses:
 * EditionRuleTransformer fills it while the search summaries are built, and makeSpectrumQuery
 * reads it afterwards. That order matters, and every transform call shares the one map.
 */
package org.jalvifen.jpl.msident.format.pepxml;

import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.commons.collections15.Predicate;
import org.apache.commons.collections15.Transformer;
import org.jalvifen.jpl.commons.base.record.RecordsCountUtils;
import org.jalvifen.jpl.commons.collection.graph.Edge;
import org.jalvifen.jpl.commons.collection.graph.KPartiteGraphImpl;
import org.jalvifen.jpl.commons.collection.graph.Node;
import org.jalvifen.jpl.core.mol.chem.MassCalculator;
import org.jalvifen.jpl.core.mol.modif.Modification;
import org.jalvifen.jpl.core.mol.polymer.modif.BioPolymerModifContainer;
import org.jalvifen.jpl.core.mol.polymer.pept.Peptide;
import org.jalvifen.jpl.core.mol.polymer.pept.rule.EditionRule;
import org.jalvifen.jpl.msident.format.pepxml.io.MSnRun;
import org.jalvifen.jpl.msident.format.pepxml.io.PepXMLSaxHandler;
import org.jalvifen.jpl.msident.model.api.AbstractMSIdentNode;
import org.jalvifen.jpl.msident.model.impl.MSMergeCandidate;
import org.jalvifen.jpl.msident.model.impl.MSSCandidate;
import org.jalvifen.jpl.msident.model.impl.PeptideCandidate;
import org.jalvifen.jpl.msident.model.impl.query.DatabaseSearchSettings;
import org.jalvifen.jpl.msident.model.impl.query.ProteinCandidate;
import org.jalvifen.jpl.msident.model.impl.result.PSMResultsImpl;
import org.jalvifen.jpl.msident.model.impl.result.PeptideMatchingScore;

public class MSnRun2PepXMLTransformer implements Transformer<MSnRun, MSMSRunSummaryElement> {

	private static final EditionRuleTransformer ER_TRANSFORMER =
		new EditionRuleTransformer();

	/**
	 * Keyed by String.valueOf of a mass difference, so a lookup only hits when the double prints
	 * exactly as it did when it was stored.
	 */
	private static final Map<String, Double> MASSDIFF_2_MASS =
		new HashMap<String, Double>();

	@Override
	public MSMSRunSummaryElement transform(final MSnRun msnRun) {

		// Clears the map so masses recorded for an earlier run are not reused for this one.
		MASSDIFF_2_MASS.clear();

		final MSnRun.ExperimentParameters experiment = msnRun.getExperimentParameters();
		final String rawFilename = experiment.getRawDataFilename();
		// Splits at the first dot, so "run1.mzXML" gives base "run1" and raw data ".mzXML", and
		// "a.b.raw" gives "a" and ".b.raw". A name with no dot gives -1, and substring then throws
		// StringIndexOutOfBoundsException.
		final int dotIndex = rawFilename.indexOf('.');

		final String baseName = rawFilename.substring(0, dotIndex);
		final MSMSRunSummaryElement.Base msnRunSummaryBase =
			new MSMSRunSummaryElement.Base(baseName, "raw", rawFilename.substring(dotIndex));

		msnRunSummaryBase.setEnzyme(experiment.getEnzyme());

		final Map<Integer, DatabaseSearchSettings> settings = msnRun.getDbSearchSettings();
		final Set<Integer> keys = settings.keySet();
		for(Integer key : keys) {

			final DatabaseSearchSettings setting = settings.get(key);
			// The search id is the map key plus one, so key 0 becomes search id 1; summaries
			// follow the map's key iteration order.
			final SearchSummaryElement searchSummary = new SearchSummaryElement(
				baseName, setting.getSearchEngine(),
				setting.getPrecursorMassCalc().toString(),
				setting.getFragmentMassCalc().toString(),
				key+1
			);
			searchSummary.setOutData(".tgz");
			searchSummary.setOutDataType("out");
			searchSummary.addElement(new SearchSummaryElement.Parameter("spectrum_lib",
					setting.getDbName()));

			for(EditionRule rule : setting.getModificationRules()) {

				// Besides building the element, this call records the rule's mass in
				// MASSDIFF_2_MASS for makeSpectrumQuery to use later.
				final SearchSummaryElement.AminoacidModification modif =
					ER_TRANSFORMER.transform(rule);
				searchSummary.addElement(modif);
			}

			final Map<String, String> params = setting.getParameters();
			for(String name : params.keySet()) {

				searchSummary.addElement(new SearchSummaryElement.Parameter(name, params.get(name)));
			}

			msnRunSummaryBase.addSearchSummary(searchSummary);
		}

		final MSMSRunSummaryElement.SpectrumQueryListElement msnRunSummarySpectrumQueryListElement =
			new MSMSRunSummaryElement.SpectrumQueryListElement();

		final KPartiteGraphImpl<Node, Edge> g = msnRun.getGraph();

		@SuppressWarnings("unchecked")
		final Collection<Node> msNodes = g.getVertices(Arrays.asList(new Predicate[] {
				AbstractMSIdentNode.MS_NODE_PREDICATE,
				AbstractMSIdentNode.MS_MERGED_NODE_PREDICATE
		}));

		for(Node msNode : msNodes) {

			SpectrumQueryElement msQuery = null;

			// Only the first peptide neighbour is used; a node with no peptide neighbour makes
			// next() throw NoSuchElementException.
			PeptideCandidate peptide = (PeptideCandidate) g.getNeighbors(msNode,
					AbstractMSIdentNode.PEP_NODE_PREDICATE)
					.iterator().next();

			// A merged node is expanded into one query per member spectrum, each linked to the
			// merged node's peptide.
			if(msNode instanceof MSMergeCandidate) {

				MSMergeCandidate msMerge = (MSMergeCandidate) msNode;
				for(MSSCandidate ms : msMerge.getCandidates()) {

					msQuery = makeSpectrumQuery(g, peptide, ms, msnRunSummaryBase.getSearchSummaryNumber());
					msnRunSummarySpectrumQueryListElement.addSpectrumQuery(msQuery);
				}
			}
			else {

				msQuery = makeSpectrumQuery(g, peptide, (MSSCandidate) msNode,
					msnRunSummaryBase.getSearchSummaryNumber());
				msnRunSummarySpectrumQueryListElement.addSpectrumQuery(msQuery);
			}
		}

		return new MSMSRunSummaryElement(msnRunSummaryBase, msnRunSummarySpectrumQueryListElement);
	}

	/**
	 * Builds one spectrum query holding a single search hit. The hit carries the match rank, the
	 * peptide sequence and mass, the proteins, any modification masses and all scores.
	 */
	static SpectrumQueryElement makeSpectrumQuery(
		final KPartiteGraphImpl<Node, Edge> g,
		final PeptideCandidate peptide, final MSSCandidate ms,
		final int searchSummaryNumber ) {

		final SpectrumQueryElement msQuery = new SpectrumQueryElement(
				ms.getName(),
				ms.getStartScanIndex(),
				ms.getEndScanIndex(),
				ms.getRetentionTime(),
				ms.getPrecursorMass(),
				ms.getPrecursorCharge(),
				ms.getIndex(),
				searchSummaryNumber
		);

		final PSMResultsImpl psm = (PSMResultsImpl)
			g.findEdge(ms, peptide);

		final Collection<Node> proteins = g.getNeighbors(peptide,
				AbstractMSIdentNode.PROT_NODE_PREDICATE);
		final Iterator<Node> protIter = proteins.iterator();

		final Peptide pep = peptide.getPeptide();
		final double neutralPepMass = MassCalculator.getMonoAccuracyInstance().getMass(pep);

		// The first protein goes on the hit itself and the count is the total number of proteins;
		// the rest are added below as alternatives. A peptide with no protein neighbour makes
		// next() throw.
		SpectrumQueryElement.SearchHit hit =
			new SpectrumQueryElement.SearchHit(
					psm.getRank(),
					pep.toSymbolString(),
					((ProteinCandidate) protIter.next()).getProtein().getAccNumber(),
					proteins.size(),
					neutralPepMass,
					psm.getMassDiffWithPrecursorIon()
			);
		hit.setNumTolTerm(psm.getNumTolTerm());
		hit.setNumMissedCleavages(psm.getNumMissedCleavages());

		while(protIter.hasNext()) {

			SpectrumQueryElement.SearchHit.AlternativeProtein alternative =
				new SpectrumQueryElement.SearchHit.AlternativeProtein(
					((ProteinCandidate) protIter.next()).getProtein().getAccNumber()
			);
			hit.addAlternativeProtein(alternative);
		}

		if(pep.hasModifs()) {

			SpectrumQueryElement.SearchHit.ModificationInfo modInfos =
				new SpectrumQueryElement.SearchHit.ModificationInfo();

			final BioPolymerModifContainer modifs = pep.getModifs();
			// Positions are visited in sorted order, so modification entries are written in
			// ascending position.
			final List<Integer> positions = modifs.getSortedIndices();
			for(int pos : positions) {

				final double massDiff = RecordsCountUtils.eval(modifs.getModifsAt(pos));
				double mass = 0.0;
				// Uses the residue mass declared by a search rule when one matches this mass
				// difference; otherwise it computes the mass from the difference and the residue.
				if(MASSDIFF_2_MASS.containsKey(String.valueOf(massDiff))) {

					mass = MASSDIFF_2_MASS.get(String.valueOf(massDiff));
				}
				else {

					mass = PepXMLSaxHandler.computeMass(massDiff, pep.charAt(pos));
				}

				// Adds one to the index, so index 0 is written as position 1.
				modInfos.addModAminoacidMass(
					new SpectrumQueryElement.SearchHit.ModificationInfo.ModAminoacidMass(
						pos+1, mass
				));
			}
			hit.setModifInfos(modInfos);
		}

		final Map<String, PeptideMatchingScore> scores = psm.getScores();
		for(String scoreName : scores.keySet()) {

			hit.addSearchScore(
				new SpectrumQueryElement.SearchHit.SearchScore(
					scoreName, scores.get(scoreName).getScore()
			));
		}

		// Subtracts one from the search id, the reverse of the key+1 used for search summary ids,
		// so search id 1 maps to slot 0.
		msQuery.addSearchHit(hit, psm.getSearchId()-1);

		return msQuery;
	}

	/**
	 * Maps one modification rule to an aminoacid_modification element, recording its mass in the
	 * shared map as a side effect.
	 */
	static class EditionRuleTransformer
	 implements Transformer<EditionRule, SearchSummaryElement.AminoacidModification> {

		@Override
		public SearchSummaryElement.AminoacidModification transform(final EditionRule rule) {

			// The part after the first colon of the rule id is the modified-residue mass; for
			// example, id "X:147.0354" gives 147.0354. An id without a colon throws
			// ArrayIndexOutOfBoundsException.
			final String modAAMass = rule.getId().split(":")[1];
			final String pattern = rule.getMatcher().getPattern().pattern();
			// Strips the first and last characters of the regex, so "[M]" becomes "M".
			final String aa = pattern.substring(1, pattern.length()-1);

			// Only the first sequential action of the first alternative action supplies the mass
			// difference.
			final Modification modif = rule.getAlternativeActions().get(0)
					.getSequencialActions().get(0).getModif();
			final double massDiff = modif.getValue();
			final double mass = Double.parseDouble(modAAMass);

			MASSDIFF_2_MASS.put(String.valueOf(massDiff), mass);

			return new SearchSummaryElement.AminoacidModification(
				aa,
				massDiff,
				mass,
				rule.getAlternativeActions().get(0).isModifVariable()
			);
		}
	}
}
