package org.jalvifen.jpl.msident.format.pepxml.io;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.parsers.SAXParserFactory;

import org.jalvifen.jpl.core.mol.chem.MassCalculator;
import org.jalvifen.jpl.core.mol.modif.ModificationFactory;
import org.jalvifen.jpl.core.mol.polymer.pept.rule.EditionRule;
import org.jalvifen.jpl.io.hadoop.ms.HMapMSManager;
import org.jalvifen.jpl.msident.format.pepxml.SampleEnzymeElement;
import org.jalvifen.jpl.msident.model.impl.MSSCandidate;
import org.jalvifen.jpl.msident.model.impl.PeptideCandidate;
import org.jalvifen.jpl.msident.model.impl.query.DatabaseSearchSettings;
import org.jalvifen.jpl.msident.model.impl.result.PSMResultsImpl;
import org.jalvifen.jpl.msident.model.impl.result.PeptideMatchingScore;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.XMLReader;

/**
 * Builds the {@link MSnRun}s of a pepXML file from what {@link PepXMLSaxHandler} reads. With an MS
 * manager set, the runs get it and the scans of each peptide matched by several spectra are merged.
 */
public class PepXMLBuilder {

	private static final AbstractMSnRunAccessor ACCESSOR = AbstractMSnRunAccessor.getDefault();

	private Map<String, MSnRun> runs = new LinkedHashMap<String, MSnRun>();
	private HMapMSManager msManager;

	/**
	 * @param manager the manager of the spectrum files the scans of the runs come from
	 */
	public void setMSManager(HMapMSManager manager) {
		this.msManager = manager;
	}

	/**
	 * Reads a pepXML file.
	 * 
	 * @return the runs of the file, in their order
	 * @throws SAXException if the file is no well-formed pepXML or lacks a required attribute
	 */
	public List<MSnRun> parse(File pepXMLFile) throws IOException, SAXException, ParserConfigurationException {
		runs.clear();
		XMLReader reader = SAXParserFactory.newInstance().newSAXParser().getXMLReader();
		reader.setContentHandler(new PepXMLSaxHandler(this));
		reader.setErrorHandler(new PepXMLSaxHandler.PepXMLErrorHandler(System.err));
		reader.parse(new InputSource(pepXMLFile.toURI().toString()));
		if (msManager != null) {
			for (MSnRun run : runs.values()) {
				run.setMSManager(msManager);
				try {
					ACCESSOR.mergeMSNodes(run);
				} catch (Exception e) {
					throw new IOException("cannot merge the scans of " + run.getName(), e);
				}
			}
		}
		return new ArrayList<MSnRun>(runs.values());
	}

	public MSnRun getMSnRun(String runId) {
		return runs.get(runId);
	}

	public void addMSnRun(String runId) {
		MSnRun run = ACCESSOR.newMSnRun(runId);
		ACCESSOR.setExperimentParameters(run, new MSnRun.ExperimentParameters());
		runs.put(runId, run);
	}

	/**
	 * @param rawFilename the name of the raw data file
	 */
	public void setMSnRunParameter(String runId, String rawFilename) {
		runs.get(runId).getExperimentParameters().setRawDataFilename(rawFilename);
	}

	public void setMSnRunParameterEnzyme(String runId, SampleEnzymeElement enzyme) {
		runs.get(runId).getExperimentParameters().setEnzyme(enzyme);
	}

	/**
	 * @param infos the search id, the search engine and the mass types ("monoisotopic" or
	 *        "average") of a search_summary
	 */
	public void addMSnRunDbSearchSetting(String runId, Map<String, String> infos) {
		MSnRun run = runs.get(runId);
		DatabaseSearchSettings setting = new DatabaseSearchSettings(run);
		setting.setSearchId(Integer.parseInt(infos.get(PepXMLSaxHandler.SEARCH_ID)));
		setting.setSearchEngine(infos.get(PepXMLSaxHandler.ENGINE));
		setting.setPrecursorMassCalc(getMassCalculator(infos.get(PepXMLSaxHandler.PREC_MASS_TYPE)));
		setting.setFragmentMassCalc(getMassCalculator(infos.get(PepXMLSaxHandler.FRAG_MASS_TYPE)));
		ACCESSOR.addDbSearchSetting(run, setting);
	}

	public void setMSnRunDbSearchSettingDatabaseName(String runId, int searchId, String name, String type) {
		runs.get(runId).getDbSearchSetting(searchId).setDb(name, type);
	}

	/**
	 * Adds the rule of an aminoacid_modification to the search setting. Without its modified
	 * residue mass, the mass is the residue's monoisotopic mass plus the mass difference.
	 */
	public void addMSnRunDbSearchSettingAAModification(String runId, int searchId, Map<String, String> infos) {
		String aa = infos.get(PepXMLSaxHandler.AA);
		double massDiff = Double.parseDouble(infos.get(PepXMLSaxHandler.MASS_DIFF));
		String mass = infos.get(PepXMLSaxHandler.MODIF_MASS);
		double modifiedMass = mass != null ? Double.parseDouble(mass) : PepXMLSaxHandler.computeMass(massDiff, aa.charAt(0));
		runs.get(runId).getDbSearchSetting(searchId).addModificationRule(new EditionRule(aa, modifiedMass,
				ModificationFactory.valueOf(massDiff), "Y".equals(infos.get(PepXMLSaxHandler.VARIABLE))));
	}

	public void addMSnRunDbSearchSettingParam(String runId, int searchId, String name, String value) {
		runs.get(runId).getDbSearchSetting(searchId).addParameter(name, value);
	}

	/**
	 * Adds the scan candidate of a spectrum_query, under its spectrum name.
	 */
	public void addMSnSpectrum(String runId, Map<String, String> infos) {
		MSnRun run = runs.get(runId);
		MSSCandidate scan = new MSSCandidate(run, infos.get(PepXMLSaxHandler.SPECTRUM_NAME));
		scan.setStartScanIndex(Integer.parseInt(infos.get(PepXMLSaxHandler.START_SCAN_ID)));
		scan.setEndScanIndex(Integer.parseInt(infos.get(PepXMLSaxHandler.END_SCAN_ID)));
		scan.setPrecursorMass(Double.parseDouble(infos.get(PepXMLSaxHandler.PREC_NEUTRAL_MASS)));
		scan.setPrecursorCharge(Integer.parseInt(infos.get(PepXMLSaxHandler.PREC_ASSUMED_CHARGE)));
		scan.setIndex(Integer.parseInt(infos.get(PepXMLSaxHandler.SPECTRUM_INDEX)));
		if (infos.get(PepXMLSaxHandler.SPECTRUM_RT) != null)
			scan.setRetentionTime(Double.parseDouble(infos.get(PepXMLSaxHandler.SPECTRUM_RT)));
		ACCESSOR.loadMSnSpectrumCandidate(run, scan.getName(), scan);
	}

	/**
	 * @param position the 1-based position of the modified residue
	 * @param massDiff the mass difference of the modification
	 */
	public void addModificationPosition(PeptideCandidate.Builder peptide, int position, double massDiff) {
		peptide.addModificationAtPosition(position - 1, massDiff);
	}

	/**
	 * Adds the match of a search_hit: its peptide candidate, with the charge of the spectrum, and
	 * the PSM with the hit's attributes and scores.
	 */
	public void addMSnSpectrumSearchResult(String runId, String spectrumName, int searchId,
			PeptideCandidate.Builder peptide, Map<String, String> hitInfos, Map<String, String> scores) {
		MSnRun run = runs.get(runId);
		MSSCandidate scan = run.getMassSpectrumScanCandidate(spectrumName);
		PeptideCandidate candidate = peptide.charge(scan.getPrecursorCharge()).build();
		PSMResultsImpl psm = new PSMResultsImpl(scan, candidate,
				Integer.parseInt(hitInfos.get(PepXMLSaxHandler.HIT_RANK)), searchId);
		psm.setMassDiffWithPrecursorIon(Double.parseDouble(hitInfos.get(PepXMLSaxHandler.MASS_DIFF)));
		if (hitInfos.containsKey(PepXMLSaxHandler.NUM_MATCHED_IONS)) {
			psm.setNumOfSpectrumMatchedIons(Integer.parseInt(hitInfos.get(PepXMLSaxHandler.NUM_MATCHED_IONS)));
			psm.setNumOfTotalIons(Integer.parseInt(hitInfos.get(PepXMLSaxHandler.TOT_NUM_IONS)));
		}
		if (hitInfos.containsKey(PepXMLSaxHandler.NUM_TOL_TERM))
			psm.setNumTolTerm(Integer.parseInt(hitInfos.get(PepXMLSaxHandler.NUM_TOL_TERM)));
		if (hitInfos.containsKey(PepXMLSaxHandler.NUM_MISSED_CLEAVAGES))
			psm.setNumMissedCleavages(Integer.parseInt(hitInfos.get(PepXMLSaxHandler.NUM_MISSED_CLEAVAGES)));
		for (Map.Entry<String, String> score : scores.entrySet()) {
			psm.addScore(new PeptideMatchingScore(score.getKey(), score.getValue()));
		}
		ACCESSOR.addMatch(run, scan, candidate, psm);
	}

	private static MassCalculator getMassCalculator(String massType) {
		return massType.equals("average") ? MassCalculator.getAvgAccuracyInstance()
				: MassCalculator.getMonoAccuracyInstance();
	}
}
