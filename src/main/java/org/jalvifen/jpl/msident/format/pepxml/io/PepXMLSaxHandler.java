/*
 * Turns a pepXML document into calls on a PepXMLBuilder as a SAX parser streams through it:
 * startElement reads each known element's attributes and endElement finishes the work for
 * search_summary, search_hit and sample_enzyme. The handler keeps the run id, search setting id,
 * spectrum name and the peptide candidate being built as shared fields, so elements must arrive
 * nested in document order (msms_run_summary, sample_enzyme then specificity, search_summary then
 * its children, spectrum_query, search_result, search_hit then its children). A
 * mass-to-mass-difference table filled from aminoacid_modification elements is used later to
 * resolve mod_aminoacid_mass entries. A nested error handler prints warnings and turns errors into
 * exceptions.
 */
package org.jalvifen.jpl.msident.format.pepxml.io;

import java.io.PrintStream;
import java.util.HashMap;
import java.util.Map;

import org.jalvifen.jpl.commons.base.builder.BuilderException;
import org.jalvifen.jpl.core.mol.chem.MassCalculator;
import org.jalvifen.jpl.core.mol.monomer.aa.AminoAcid;
import org.jalvifen.jpl.bio.sequence.io.fasta.JPLFastaReader;
import org.jalvifen.jpl.msident.format.pepxml.SampleEnzymeElement;
import org.jalvifen.jpl.msident.model.impl.PeptideCandidate;
import org.xml.sax.Attributes;
import org.xml.sax.ErrorHandler;
import org.xml.sax.SAXException;
import org.xml.sax.SAXParseException;
import org.xml.sax.helpers.DefaultHandler;

public class PepXMLSaxHandler extends DefaultHandler {

   	/**
   	 * Attribute names read from pepXML elements; the same strings double as keys in the maps
   	 * handed to the builder, so changing one changes both the lookup and the map contents.
   	 */
   	public static String ENGINE 			= "search_engine";
   	public static String PREC_MASS_TYPE 	= "precursor_mass_type";
   	public static String FRAG_MASS_TYPE 	= "fragment_mass_type";
   	
   	public static String SEARCH_ID          = "search_id";
   	
   	public static String AA 				= "aminoacid";
   	public static String MASS_DIFF 			= "massdiff";
   	public static String MODIF_MASS 		= "mass";
   	public static String VARIABLE 			= "variable";
   	
   	public static String NAME 				= "name";
   	public static String VALUE 				= "value";
   	
   	public static String SPECTRUM_NAME 			= "spectrum";
   	public static String START_SCAN_ID 			= "start_scan";
   	public static String END_SCAN_ID  			= "end_scan";
   	public static String PREC_NEUTRAL_MASS 		= "precursor_neutral_mass";
   	public static String PREC_ASSUMED_CHARGE 	= "assumed_charge";
   	public static String SPECTRUM_INDEX 		= "index";
   	public static String SPECTRUM_RT 	= "retention_time_sec";
   	
   	/**
   	 * Same string as SPECTRUM_INDEX, so both constants name the "index" attribute on their
   	 * respective elements.
   	 */
   	public static String HIT_INDEX 				= "index";
   	public static String HIT_RANK 				= "hit_rank";
   	public static String PEPTIDE_CANDIDATE 		= "peptide";
   	public static String PROTEIN_CANDIDATE 		= "protein";
   	public static String NUM_MATCHED_IONS 		= "num_matched_ions";
   	public static String TOT_NUM_IONS 			= "tot_num_ions";
   	public static String NUM_TOL_TERM 			= "num_tol_term";
   	public static String NUM_MISSED_CLEAVAGES 	= "num_missed_cleavages";
   	
   	public static String CUT = "cut";
   	public static String NO_CUT = "no_cut" ;
   	public static String SENSE = "sense" ;
   	
   	/**
   	 * Receives every parsed item; the handler itself keeps only the state needed to tie nested
   	 * elements to their parents.
   	 */
   	private PepXMLBuilder builder;
   	/**
   	 * Set by msms_run_summary and used as the run key by every later builder call until the next
   	 * run summary.
   	 */
   	private String currentMSnRunId;
	/**
	 * Parsed from search_summary's search_id; search_database, aminoacid_modification and
	 * summary-level parameter elements attach to this setting.
	 */
	private int currentSettingId;
   	private String currentSpectrumName;

	/**
	 * Created at each search_hit start and filled by alternative_protein, mod_aminoacid_mass and
	 * parameter children before endElement hands it to the builder.
	 */
	private PeptideCandidate.Builder currentJPLPeptideCandidateBuilder;
	/**
	 * Attribute map of the current search_hit, passed on with the candidate when the hit ends.
	 */
	private Map<String, String> currentSearchHitInfos;
	/**
	 * Taken from search_result's search_id (default 1) and used to file each hit under its search
	 * setting.
	 */
	private int currentSearchSummaryIndex;
	/**
	 * Collects the massdiff, search_score and peptideprophet values of one hit; cleared when the
	 * hit ends.
	 */
	private Map<String, String> currentScores;
	
	/**
	 * Tells a parameter element whether it belongs to a search summary or to a search hit, since
	 * both use the same element name.
	 */
	private boolean isInsideSearchSummaryElement = false;
	private boolean isInsideSearchHitElement = false;
	private JPLFastaReader fasReader;
	/**
	 * Maps a modified residue mass, as the exact attribute text, to its declared mass difference;
	 * entries are added per aminoacid_modification and never removed.
	 */
	private Map<String, Double> Mass2MassDiff;
	/**
	 * Built at sample_enzyme start, given specificities by nested elements, and passed to the
	 * builder at sample_enzyme end.
	 */
	private SampleEnzymeElement enzyme;

   	public PepXMLSaxHandler(PepXMLBuilder builder) throws SAXException {
   		this.builder = builder;
   		Mass2MassDiff = new HashMap<String, Double>();
   		currentScores = new HashMap<String, String>();
   	}
   	
   	public void setFastaReader(JPLFastaReader reader) {
   		this.fasReader = reader;
   	}
   	
   	public JPLFastaReader getFastaReader() {
   		return this.fasReader;
   	}
   	
   	/**
   	 * Dispatches on the qualified element name; elements with no matching branch are ignored.
   	 */
   	@Override
   	public void startElement(String namespaceURI, String simpleName, String qualifiedName, Attributes attrs) throws SAXException {
   		String nomElement = qualifiedName;

   		if (nomElement.equals("msms_run_summary")) {
   			String rawFilename = getRawFilename(attrs);
   			// Keeps everything before the first dot of base_name+raw_data, e.g. "run1" + ".mzXML"
   			// gives "run1.mzXML" and the run id "run1".
   			this.currentMSnRunId = rawFilename.split("\\.")[0];
   			builder.addMSnRun(currentMSnRunId); 
   			try {
				builder.setMSnRunParameter(currentMSnRunId, rawFilename);
			} catch (BuilderException e) {
				throw new BuilderException("cannot set parameter for " + currentMSnRunId, e);
			}
   		} else if (nomElement.equals("sample_enzyme")) {
   			try {
   				enzyme = new SampleEnzymeElement(getSampleEnzymeName(attrs));
   			} catch (BuilderException e) {
				throw new SAXException("cannot set enzyme for " + currentMSnRunId, e);
			}
		} else if (nomElement.equals("specificity")) {
			try {
				Map<String, String> infos = getEnzymeSpec(attrs);
				SampleEnzymeElement.Specificity spec =
						new SampleEnzymeElement.Specificity( infos.get(CUT), infos.get(SENSE).charAt(0) );
				if(infos.containsKey(NO_CUT)) {
					spec.setNoCut( infos.get(NO_CUT) );
				}
				// Relies on a preceding sample_enzyme start having created the enzyme for this
				// run.
				enzyme.addSpecificity(spec);
			} catch (BuilderException e) {
				throw new SAXException("cannot set enzyme for " + currentMSnRunId, e);
			}
		} else if (nomElement.equals("search_summary")) {
   			try {
   				Map<String, String> infos = getSearchSummaryAttributes(attrs);
   				// Must be set before any search_database, aminoacid_modification or parameter
   				// child is handled, since those use it as the setting key.
   				currentSettingId = Integer.parseInt(infos.get(SEARCH_ID));
				builder.addMSnRunDbSearchSetting(currentMSnRunId, infos);
			} catch (BuilderException e) {
				throw new SAXException("cannot set db search setting into builder for " + currentMSnRunId, e);
			}
   			// Reset in endElement so parameter elements outside the summary are no longer read as
   			// settings.
   			isInsideSearchSummaryElement = true;
   		} else if (nomElement.equals("search_database")) {
   			String[] dbNameNType = getDbNameNType(attrs);
			try {
				builder.setMSnRunDbSearchSettingDatabaseName(
						currentMSnRunId, currentSettingId, dbNameNType[0], dbNameNType[1]);
			} catch (BuilderException e) {
				throw new SAXException("cannot set db name for " + currentMSnRunId, e);
			}
   		} else if (nomElement.equals("aminoacid_modification")) {
   			try {
   				
   				Map<String, String> infos = getAAModification(attrs);
   				// Stored keyed by the mass string so a later mod_aminoacid_mass with the same mass
   				// text can reuse the declared difference without recomputing it.
   				this.Mass2MassDiff.put(infos.get(MODIF_MASS), Double.parseDouble(infos.get(MASS_DIFF)));
   				builder.addMSnRunDbSearchSettingAAModification(currentMSnRunId, currentSettingId, infos);
   			} catch (BuilderException e) {
				throw new SAXException("cannot set db search setting into builder for " + currentMSnRunId, e);
			}
   		} else if (nomElement.equals("parameter")) {
   			// Parameters outside a search summary and outside a search hit are dropped silently.
   			if(isInsideSearchSummaryElement || isInsideSearchHitElement) {
	   			try {
	   				String[] kv = getSearchParameter(attrs);
	   				if(isInsideSearchSummaryElement) {
	   					builder.addMSnRunDbSearchSettingParam(currentMSnRunId, currentSettingId, kv[0], kv[1]);
	   				} else if(kv[0].equals("spectrum_lib_scan")) {
		   				int scanId = Integer.parseInt(kv[1]);
		   				this.currentJPLPeptideCandidateBuilder.annotatedMSScanId(scanId);
	   				}
				} catch (BuilderException e) {
					throw new SAXException("cannot set db search setting into builder for " + currentMSnRunId, e);
				}
	   			
   			}
   		} else if (nomElement.equals("spectrum_query")) {
			try {
				Map<String, String> infos = getSpectrumInfos(attrs);
				builder.addMSnSpectrum(currentMSnRunId, infos);
				// Remembered so each following search_hit is attached to this spectrum.
				currentSpectrumName = infos.get(SPECTRUM_NAME);
			} catch (BuilderException e) {
				throw new SAXException("cannot set spectrum_query infos into builder for " + currentMSnRunId, e);
			}
   		} else if (nomElement.equals("search_result")) {
			currentSearchSummaryIndex = getSearchResultId(attrs);
   		} else if (nomElement.equals("search_hit")) {
			try {
				this.currentSearchHitInfos = getSearchHitInfos(attrs);
				// The candidate starts with the hit's peptide and main protein;
				// alternative_protein elements later add more proteins to the same builder.
				currentJPLPeptideCandidateBuilder = new PeptideCandidate.Builder(
						this.builder.getMSnRun(currentMSnRunId), 
						currentSearchHitInfos.get(PEPTIDE_CANDIDATE)).belongsToProtein(currentSearchHitInfos.get(PROTEIN_CANDIDATE));
				

   				// Seeds the hit's score map with the already cleaned mass difference so it is
   				// reported alongside the search scores.
   				this.currentScores.put(MASS_DIFF, currentSearchHitInfos.get(MASS_DIFF));
			} catch (BuilderException e) {
				throw new SAXException("cannot set spectrum_query infos into builder for " + currentMSnRunId, e);
			}
			isInsideSearchHitElement=true;
   		} else if (nomElement.equals("peptideprophet_result")) {
			try {
				Map<String, String> infos = new HashMap<String, String>() ;
				
				// The probability is stored under the score name "peptideprophet" in the hit's
				// score map.
				infos.put(NAME, "peptideprophet");
				infos.put(VALUE, getPPProbability(attrs));
				this.currentScores.put(infos.get(NAME), infos.get(VALUE));
			} catch (BuilderException e) {
				throw new SAXException("cannot set peptide prophet prob for " + currentMSnRunId, e);
			}
		} else if (nomElement.equals("alternative_protein")) {
   			try {
				this.currentJPLPeptideCandidateBuilder.belongsToProtein(getAlternativeProteinId(attrs));
			} catch (BuilderException e) {
				throw new SAXException("cannot add alternative_protein for " + currentMSnRunId, e);
			}
   		} else if (nomElement.equals("mod_aminoacid_mass")) {
   			try {
				int position = getModifiedAminoAcidPosition(attrs);
				double massDiff = getModifiedAminoAcidMassDiff(attrs);
				// A zero mass difference means no real modification, so no position is recorded.
				if(massDiff !=0.0)
					builder.addModificationPosition(currentJPLPeptideCandidateBuilder, position, massDiff);
			} catch (BuilderException e) {
				throw new SAXException("cannot add mod_aminoacid_mass position for " + currentMSnRunId, e);
			}
		} else if (nomElement.equals("search_score")) {
			try {
				String[] kv = getSearchScore(attrs);
				// Later scores with the same name overwrite earlier ones within a hit.
				this.currentScores.put(kv[0], kv[1]);
			} catch (BuilderException e) {
				throw new SAXException("cannot set spectrum_query infos into builder for " + currentMSnRunId, e);
			}
		}
		
   	}
   	
   	/**
   	 * Closing tags that need no finishing step are ignored.
   	 */
   	@Override
   	public void endElement(String namespaceURI, String simpleName, String qualifiedName) throws SAXException {
   		String nomElement = qualifiedName;
   		if (nomElement.equals("search_summary")) {
   			this.isInsideSearchSummaryElement = false;
   		} else if (nomElement.equals("search_hit")) {	
   			// Hands over the complete hit: run, spectrum, search index, candidate builder, hit
   			// attributes and scores gathered from its children.
   			this.builder.addMSnSpectrumSearchResult(currentMSnRunId, currentSpectrumName, currentSearchSummaryIndex, currentJPLPeptideCandidateBuilder, this.currentSearchHitInfos, this.currentScores);
			// Clearing here keeps one hit's scores out of the next hit's map.
			this.currentScores.clear();
			this.isInsideSearchHitElement = false;
   		} else if (nomElement.equals("sample_enzyme")) {
   			// The enzyme is registered only at the end tag, after all of its specificity children
   			// have been added.
   			this.builder.setMSnRunParameterEnzyme(currentMSnRunId, this.enzyme);
   		}
   	}
   	
   	/**
   	 * Requires both base_name and raw_data and joins them without a separator.
   	 */
   	private String getRawFilename(Attributes attrs) throws SAXException {
   		int baseNameIdx = attrs.getIndex("base_name");
   		int rawDataIdx = attrs.getIndex("raw_data");

   		if(baseNameIdx != -1 && rawDataIdx != -1) {
   			return attrs.getValue(baseNameIdx) + attrs.getValue(rawDataIdx);
   		} else {
   			throw new SAXException("raw data filename is not defined.");
   		}
   	}
   	
     /**
      * cut and sense are required; no_cut is optional and only read when both required attributes
      * exist.
      */
     private Map<String, String> getEnzymeSpec(Attributes attrs) throws SAXException {
         int cutIdx = attrs.getIndex(CUT);
         int nocutIdx = attrs.getIndex(NO_CUT);
         int senseIdx = attrs.getIndex(SENSE);

         Map<String, String> map = new HashMap<String, String>();
         if (cutIdx != -1) {
            map.put(CUT, attrs.getValue(cutIdx));
            if (senseIdx != -1) {
               map.put(SENSE, attrs.getValue(senseIdx));
               if (nocutIdx != -1)
                  map.put(NO_CUT, attrs.getValue(nocutIdx));
            } else {
               throw new SAXException("enzyme cut is not defined.");
            }
         } else {
            throw new SAXException("enzyme cut is not defined.");
         }

         return map;
      }

      /**
       * Returns the sample_enzyme name attribute or fails when it is absent.
       */
      private String getSampleEnzymeName(Attributes attrs) throws SAXException {
   		int idx = attrs.getIndex("name");
   		if(idx != -1) {
   			return attrs.getValue(idx);
   		} else {
   			throw new SAXException("enzyme is not defined.");
   		}
   	}

	/**
	 * All four attributes are required, and both mass types must be exactly "average" or
	 * "monoisotopic"; anything else stops the parse with a SAXException.
	 */
	private Map<String, String> getSearchSummaryAttributes(Attributes attrs) throws SAXException {
   		int engineIdx = attrs.getIndex(ENGINE);
   		int precMassTypeIdx = attrs.getIndex(PREC_MASS_TYPE);
   		int fragMassTypeIdx = attrs.getIndex(FRAG_MASS_TYPE);
   		int searchIdIdx = attrs.getIndex(SEARCH_ID);
   		Map<String, String> map = new HashMap<String, String>();

   		if(engineIdx != -1 && precMassTypeIdx != -1 && fragMassTypeIdx != -1 && searchIdIdx != -1) {
   			if(!attrs.getValue(precMassTypeIdx).equals("average") && !attrs.getValue(precMassTypeIdx).equals("monoisotopic")) {
   				throw new SAXException(attrs.getValue(precMassTypeIdx) + " : bad precursor mass type.");
   			} else if(!attrs.getValue(fragMassTypeIdx).equals("average") && !attrs.getValue(fragMassTypeIdx).equals("monoisotopic")) {
   				throw new SAXException(attrs.getValue(fragMassTypeIdx) + " : bad fragment mass type.");
   			} else {
   				map.put(ENGINE, attrs.getValue(engineIdx));
   				map.put(PREC_MASS_TYPE, attrs.getValue(precMassTypeIdx));
   				map.put(FRAG_MASS_TYPE, attrs.getValue(fragMassTypeIdx));
   				map.put(SEARCH_ID, attrs.getValue(searchIdIdx));
   			}   				
   		} else {
   			throw new SAXException("missing attributes requiredfor db search settings.");
   		}
   		return map;
   	}

	/**
	 * Returns local_path at index 0 and type at index 1, the order the caller passes them to the
	 * builder.
	 */
	private String[] getDbNameNType(Attributes attrs) throws SAXException {
   		int localPathIdx = attrs.getIndex("local_path");
   		int typeIdx = attrs.getIndex("type");
   		String[] dbNameNType = new String[2];
   		
   		if(localPathIdx != -1 && typeIdx != -1) {
   			dbNameNType[0] = attrs.getValue(localPathIdx);
   			dbNameNType[1] = attrs.getValue(typeIdx);
   		} else {
   			throw new SAXException("search_database param is missing.");
   		}

   		return dbNameNType;
   	}
   	
   	/**
   	 * aminoacid, massdiff and variable are checked for presence; mass is copied as found.
   	 */
   	private Map<String, String> getAAModification(Attributes attrs) throws SAXException {
   		
   		int aaIdx = attrs.getIndex(AA);
   		int massDiffIdx = attrs.getIndex(MASS_DIFF);
   		int massIdx = attrs.getIndex(MODIF_MASS);
   		int variableIdx = attrs.getIndex(VARIABLE);
   		Map<String, String> map = new HashMap<String, String>();

   		if(aaIdx != -1 && massDiffIdx != -1 && variableIdx != -1) {
   			map.put(AA, attrs.getValue(aaIdx));
   			map.put(MASS_DIFF, attrs.getValue(massDiffIdx));
   			map.put(MODIF_MASS, attrs.getValue(massIdx));
   			map.put(VARIABLE, attrs.getValue(variableIdx));
   		} else {
   			throw new SAXException("aa modification params are missing.");
   		}

   		return map;
   	}
   	
   	/**
   	 * Returns the name at index 0 and the value at index 1; both attributes are required.
   	 */
   	private String[] getSearchParameter(Attributes attrs) throws SAXException {
   		int nameIdx = attrs.getIndex(NAME);
   		int valueIdx = attrs.getIndex(VALUE);
   		String[] keyValue = new String[2];
   		if(nameIdx != -1  && valueIdx != -1) {
   			keyValue[0] = attrs.getValue(nameIdx);
   			keyValue[1] = attrs.getValue(valueIdx);
   		} else {
   			throw new SAXException("search param 'name' and/or 'value' parameters are not defined.");
   		}

   		return keyValue;
   	}
   	
   	/**
   	 * Throws IllegalStateException rather than SAXException when a required attribute is missing;
   	 * retention_time_sec is outside the presence check.
   	 */
   	private Map<String, String> getSpectrumInfos(Attributes attrs) {
   		int nameIdx = attrs.getIndex(SPECTRUM_NAME);
   		int startIdx = attrs.getIndex(START_SCAN_ID);
   		int endIdx = attrs.getIndex(END_SCAN_ID);
   		int pmassIdx = attrs.getIndex(PREC_NEUTRAL_MASS);
   		int pchargeIdx = attrs.getIndex(PREC_ASSUMED_CHARGE);
   		int indexIdx = attrs.getIndex(SPECTRUM_INDEX);
   		int rtIdx = attrs.getIndex(SPECTRUM_RT);
   		Map<String, String> map = new HashMap<String, String>();
   		
   		if(nameIdx != -1  && startIdx != -1  && endIdx != -1 && pmassIdx != -1 && pchargeIdx != -1 && indexIdx != -1 ) {
   			map.put(SPECTRUM_NAME, attrs.getValue(nameIdx));
   			map.put(START_SCAN_ID, attrs.getValue(startIdx));
   			map.put(END_SCAN_ID, attrs.getValue(endIdx));
   			map.put(PREC_NEUTRAL_MASS, attrs.getValue(pmassIdx));
   			map.put(PREC_ASSUMED_CHARGE, attrs.getValue(pchargeIdx));
   			map.put(SPECTRUM_INDEX, attrs.getValue(indexIdx));
   			map.put(SPECTRUM_RT, attrs.getValue(rtIdx));
   		} else {
   			throw new IllegalStateException("spectrum has missing parameters");
   		}

   		return map;
   	}

   	/**
   	 * Falls back to search id 1 when search_result carries no search_id.
   	 */
   	private int getSearchResultId(Attributes attrs) {
   		int summaryIdx = attrs.getIndex(SEARCH_ID);

   		if(summaryIdx != -1)
   			return Integer.parseInt(attrs.getValue(summaryIdx));
   		else 
   			return 1;
   	}
   	
   	/**
   	 * rank, peptide, protein and massdiff are required; ion counts are kept only when both are
   	 * present, and termini and missed-cleavage counts when each is present.
   	 */
   	private Map<String, String> getSearchHitInfos(Attributes attrs) {
   		int rankIdx = attrs.getIndex(HIT_RANK);
   		int peptideIdx = attrs.getIndex(PEPTIDE_CANDIDATE);
   		int proteinIdx = attrs.getIndex(PROTEIN_CANDIDATE);
   		int massDiffIdx = attrs.getIndex(MASS_DIFF);
   		
   		int matchedIonsIdx = attrs.getIndex(NUM_MATCHED_IONS);
   		int totIonsIdx = attrs.getIndex(TOT_NUM_IONS);
   		
   		int numTolTermIdx = attrs.getIndex(NUM_TOL_TERM);
   		int numMissedCleavagesIdx = attrs.getIndex(NUM_MISSED_CLEAVAGES);
   		
   		Map<String, String> map = new HashMap<String, String>();

   		
   		if(rankIdx != -1 && peptideIdx != -1 && proteinIdx != -1 && massDiffIdx != -1) {
   			String massDiff = attrs.getValue(massDiffIdx);
   			// Rewrites a "+-" sequence to "+", e.g. "+-0.012" becomes "+0.012", before the value
   			// is stored.
   			massDiff = massDiff.replace("+-", "+");
   			map.put(HIT_RANK, attrs.getValue(rankIdx));
   			map.put(PEPTIDE_CANDIDATE, attrs.getValue(peptideIdx));
   			map.put(MASS_DIFF, massDiff);
   			map.put(PROTEIN_CANDIDATE, attrs.getValue(proteinIdx));

   			if(matchedIonsIdx != -1 && totIonsIdx != -1) {
   				// Ion counts are trimmed of surrounding whitespace before storage.
   				map.put(NUM_MATCHED_IONS, attrs.getValue(matchedIonsIdx).trim());
   				map.put(TOT_NUM_IONS, attrs.getValue(totIonsIdx).trim());
   			}
   			
   			if(numTolTermIdx != -1) {
   				map.put(NUM_TOL_TERM, attrs.getValue(numTolTermIdx));
   			}
   			
   			if(numMissedCleavagesIdx != -1) {
   				map.put(NUM_MISSED_CLEAVAGES, attrs.getValue(numMissedCleavagesIdx));
   			}

   		} else {
   			throw new IllegalStateException("search_hit has missing parameters");
   		}

   		return map;
   	}

	/**
	 * Returns the probability attribute text unparsed.
	 */
	private String getPPProbability(Attributes attrs) throws SAXException {
   		int probIdx = attrs.getIndex("probability");

   		if(probIdx != -1) {
   			return attrs.getValue(probIdx); 
   		} else {
   			throw new SAXException("probability param is missing.");
   		}
   	}
   	
   	/**
   	 * Parses the position attribute as an int; a missing attribute throws IllegalStateException.
   	 */
   	private int getModifiedAminoAcidPosition(Attributes attrs) {
   		int posIdx = attrs.getIndex("position");
   		if(posIdx != -1) {
   			return Integer.parseInt(attrs.getValue(posIdx));
   		} else {
   			throw new IllegalStateException("mod_aminoacid_mass position/mass is not defined.");
   		}
   	}
   	
   	/**
   	 * Prefers the difference declared by a matching aminoacid_modification; otherwise computes it
   	 * from the residue mass and the amino acid at the given position.
   	 */
   	private double getModifiedAminoAcidMassDiff(Attributes attrs) {
   		int massIdx = attrs.getIndex("mass"); // recall PTM mass = focused aminoacid + diff mass
   		if(massIdx != -1) {
   			String key = attrs.getValue(massIdx);
   			if(this.Mass2MassDiff.size() > 0 && this.Mass2MassDiff.containsKey(key)) {
   				return this.Mass2MassDiff.get(key);
   			} else {
	   			double modifiedAAMass = Double.parseDouble(attrs.getValue(massIdx));
				// Position is 1-based, so position 3 in "PEPTIDE" selects charAt(2), the 'P'.
				int position = Integer.parseInt(attrs.getValue(attrs.getIndex("position")));
				String peptide = currentJPLPeptideCandidateBuilder.getPeptideSequence();

				// Reads the peptide from the candidate builder, so a search_hit start must already
				// have run.
				return computeMassDiff(modifiedAAMass, peptide.charAt(position-1));
   			}
   		} else {
   			throw new IllegalStateException("mod_aminoacid_mass mass is not defined.");
   		}
   	}
   	
   	// mass difference between the modified residue mass and the monoisotopic mass of the amino acid
   	public static double computeMassDiff(double mass, char aa) {
		// Uses the monoisotopic calculator and subtracts the amino acid's mass from the given
		// residue mass.
		MassCalculator calc = MassCalculator.getMonoAccuracyInstance();
		double aaMass = calc.getMass(AminoAcid.valueOf(aa));
   		return mass - aaMass;
   	}
   	
   	// modified residue mass from the mass difference and the monoisotopic mass of the amino acid
   	public static double computeMass(double massDiff, char aa) {
   		// Inverse of computeMassDiff: adds the amino acid's monoisotopic mass back onto the
   		// difference.
   		MassCalculator calc = MassCalculator.getMonoAccuracyInstance();
   		return massDiff + calc.getMass(AminoAcid.valueOf(aa));
   	}
   	
   	
   	/**
   	 * Reads the protein attribute of alternative_protein and throws IllegalStateException when it
   	 * is absent.
   	 */
   	private String getAlternativeProteinId(Attributes attrs) {
   		int proteinIdx = attrs.getIndex(PROTEIN_CANDIDATE);

   		if(proteinIdx != -1) {
   			return attrs.getValue(proteinIdx);
   		} else {
   			throw new IllegalStateException("alternative_protein is not defined.");
   		}
   	}

   	/**
   	 * Returns the score name at index 0 and its value at index 1, both required.
   	 */
   	private String[] getSearchScore(Attributes attrs) throws SAXException {
		int nameIdx = attrs.getIndex(NAME);
		int valueIdx = attrs.getIndex(VALUE);
		String[] keyValue = new String[2];
		if(nameIdx != -1  && valueIdx != -1) {
			keyValue[0] = attrs.getValue(nameIdx);
			keyValue[1] = attrs.getValue(valueIdx);
		} else {
			throw new SAXException("missing score parameters.");
		}
		
		return keyValue;
	}

	/**
	 * Warnings are printed to the given stream and parsing continues; errors and fatal errors are
	 * rethrown as SAXException, which ends the parse.
	 */
	public static class PepXMLErrorHandler implements ErrorHandler {

   		private PrintStream out;

   		/**
   		 * Package-private, so only code in this package can create the handler with its output
   		 * stream.
   		 */
   		PepXMLErrorHandler(PrintStream out) {
   			this.out = out;
   		}

   		/**
   		 * Formats the source URI, line number and message; a missing system id is shown as "null".
   		 */
   		private String getParseExceptionInfo(SAXParseException spe) {

   			String systemId = spe.getSystemId();

   			if (systemId == null)
   				systemId = "null";

   			return "URI=" + systemId + " Line="
   					+ spe.getLineNumber() + ": " + spe.getMessage();
   		}

   		public void warning(SAXParseException spe) throws SAXException  {
   			out.println("Warning: " + getParseExceptionInfo(spe));
   		}

   		/**
   		 * Turning a recoverable error into an exception makes any validation error stop the parse.
   		 */
   		public void error(SAXParseException spe) throws SAXException {

   			String message = "Error: " + getParseExceptionInfo(spe);
   			
   			throw new SAXException(message);
   		}

   		/**
   		 * The message is prefixed with "Fatal Error:" and thrown as a SAXException.
   		 */
   		public void fatalError(SAXParseException spe) throws SAXException {

   			String message = "Fatal Error: " + getParseExceptionInfo(spe);

   			throw new SAXException(message);
   		}
   	}

}
