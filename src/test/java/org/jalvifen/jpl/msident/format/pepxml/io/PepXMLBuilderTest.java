/*
 * Checks PepXMLBuilder on pepXML text assembled from a run summary and per-query fragments.
 * Parsing gives one MSnRun per run summary, holding experiment parameters, search settings, and a
 * graph of MS scan, peptide and protein nodes joined by PSM and peptide-protein edges. The cases
 * query that graph and its score filter expressions, run the PepXMLScoreFilter example and parse
 * its output back, and give the builder an HMapMSManager over an MGF so PSMs of one peptide are
 * merged and spectra annotated. The last case checks the exceptions raised by damaged files.
 */
package org.jalvifen.jpl.msident.format.pepxml.io;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.nio.file.Files;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.TreeSet;
import java.util.stream.Collectors;

import org.jalvifen.jpl.commons.base.builder.BuilderException;
import org.jalvifen.jpl.io.hadoop.ms.HMapMSManager;
import org.jalvifen.jpl.io.ms.MassSpectrum;
import org.jalvifen.jpl.io.ms.MassSpectrumImpl;
import org.jalvifen.jpl.msident.example.PepXMLScoreFilter;
import org.jalvifen.jpl.msident.model.api.AbstractMSIdentNode;
import org.jalvifen.jpl.msident.model.api.PSMResults;
import org.jalvifen.jpl.msident.model.impl.MSSCandidate;
import org.jalvifen.jpl.msident.model.impl.PeptideCandidate;
import org.jalvifen.jpl.msident.model.impl.SpectrumAnnotator;
import org.jalvifen.jpl.msident.model.impl.query.DatabaseSearchSettings;
import org.jalvifen.jpl.msident.model.impl.result.PSMResultsImpl;
import org.jalvifen.jpl.msident.model.impl.result.PSMResultsMerge;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.xml.sax.SAXException;

class PepXMLBuilderTest {

	/**
	 * The run header: trypsin cutting after K or R but not before P, a SEQUEST search with average
	 * precursor and monoisotopic fragment masses, a variable M modification with its mass, a fixed
	 * C modification without a mass, and one parameter. The run element is left open so queries
	 * can be appended.
	 */
	static final String SUMMARY = "<?xml version=\"1.0\"?>\n"
			+ "<msms_pipeline_analysis xmlns=\"http://regis-web.systemsbiology.net/pepXML\">\n"
			+ "<msms_run_summary base_name=\"/data/run1\" raw_data_type=\"raw\" raw_data=\".mzXML\">\n"
			+ "<sample_enzyme name=\"trypsin\"><specificity cut=\"KR\" no_cut=\"P\" sense=\"C\"/></sample_enzyme>\n"
			+ "<search_summary base_name=\"/data/run1\" search_engine=\"SEQUEST\" precursor_mass_type=\"average\""
			+ " fragment_mass_type=\"monoisotopic\" search_id=\"1\">\n"
			+ "<search_database local_path=\"/db/human.fasta\" type=\"AA\"/>\n"
			+ "<aminoacid_modification aminoacid=\"M\" massdiff=\"15.9949\" mass=\"147.0354\" variable=\"Y\"/>\n"
			+ "<aminoacid_modification aminoacid=\"C\" massdiff=\"57.02146\" variable=\"N\"/>\n"
			+ "<parameter name=\"fragment_ion_tol\" value=\"0.5\"/>\n</search_summary>\n";

	/**
	 * Four queries: PEPTIDE at scans 10 and 14 with high scores, PEPTMIDE at scan 12 with modified
	 * M at position 5, and SAMPLER over scans 16 to 17 at charge 3 with a modified mass not
	 * declared in the summary.
	 */
	static final String PEPXML = SUMMARY
			+ query("run1.10.10.2", 10, 10, 2, "PEPTIDE", "", 2.8, 0.98)
			+ query("run1.12.12.2", 12, 12, 2, "PEPTMIDE",
					"<modification_info><mod_aminoacid_mass position=\"5\" mass=\"147.0354\"/></modification_info>", 1.5, 0.41)
			+ query("run1.14.14.2", 14, 14, 2, "PEPTIDE", "", 3.1, 0.99)
			// an undeclared modified mass: the difference to the residue (A, 71.03711)
			+ query("run1.16.17.3", 16, 17, 3, "SAMPLER",
					"<modification_info><mod_aminoacid_mass position=\"2\" mass=\"85.05276\"/></modification_info>", 2.2, 0.9)
			+ "</msms_run_summary>\n</msms_pipeline_analysis>\n";

	/** b and y ions of the peptides; scans 16 and 17 are one query */
	static final String MGF = spectrum(10, 2, "400.69", "98.06 120\n227.10 300\n574.27 800\n")
			+ spectrum(12, 2, "474.21", "572.24 300\n721.31 450\n")
			+ spectrum(14, 2, "400.68", "263.09 200\n425.20 350\n")
			+ spectrum(16, 3, "268.47", "304.16 300\n")
			+ spectrum(17, 3, "268.47", "514.30 250\n");

	static String query(String spectrum, int start, int end, int charge, String peptide, String modifications,
			double xcorr, double probability) {
		// For PEPTIDE the string closes the protein attribute and adds num_tot_proteins="2", and
		// the hit also lists sp|P2|B as an alternative protein.
		String protein = peptide.equals("PEPTIDE") ? "sp|P1|A\" num_tot_proteins=\"2" : "sp|P3|C";
		// The index equals the start scan and the retention time is start*100 seconds: scan 16
		// gives 1600.0. The massdiff "+-0.01" and the space-padded ion counts check lenient number
		// reading.
		return "<spectrum_query spectrum=\"" + spectrum + "\" start_scan=\"" + start + "\" end_scan=\"" + end
				+ "\" precursor_neutral_mass=\"800.0\" assumed_charge=\"" + charge + "\" index=\"" + start
				+ "\" retention_time_sec=\"" + (start * 100.0) + "\">\n<search_result>\n"
				+ "<search_hit hit_rank=\"1\" peptide=\"" + peptide + "\" protein=\"" + protein + "\" massdiff=\"+-0.01\""
				+ " num_matched_ions=\" 9\" tot_num_ions=\"12 \" num_tol_term=\"2\" num_missed_cleavages=\"0\">\n"
				+ (peptide.equals("PEPTIDE") ? "<alternative_protein protein=\"sp|P2|B\"/>\n" : "") + modifications
				+ "<search_score name=\"xcorr\" value=\"" + xcorr + "\"/>\n<search_score name=\"expect\" value=\"1.2e-05\"/>\n"
				+ "<analysis_result analysis=\"peptideprophet\"><peptideprophet_result probability=\"" + probability
				+ "\"/></analysis_result>\n</search_hit>\n</search_result>\n</spectrum_query>\n";
	}

	static String spectrum(int scan, int charge, String precursor, String peaks) {
		// Titles take the form run1.<scan>.<scan>.<charge>, matching the spectrum names of the
		// queries.
		return "BEGIN IONS\nTITLE=run1." + scan + "." + scan + "." + charge + "\nPEPMASS=" + precursor + "\nCHARGE=" + charge
				+ "+\n" + peaks + "END IONS\n";
	}

	static File write(File dir, String name, String text) throws Exception {
		File file = new File(dir, name);
		Files.writeString(file.toPath(), text);
		return file;
	}

	static Set<String> ids(Iterable<? extends PSMResults> psms) {
		// A TreeSet, so the ids can be compared as one sorted set.
		Set<String> ids = new TreeSet<String>();
		psms.forEach(psm -> ids.add(psm.getId()));
		return ids;
	}

	/** the PSMs with their scores, the peptides with their modifications and proteins */
	static Map<String, Object> content(MSnRun run) {
		Map<String, Object> content = new TreeMap<String, Object>();
		for (PSMResults psm : run.getPSMs()) {
			Map<String, Object> scores = new TreeMap<String, Object>();
			((PSMResultsImpl) psm).getScores().forEach((name, score) -> scores.put(name, score.getScore().getValue()));
			content.put(psm.getId(), scores);
		}
		for (PeptideCandidate candidate : run.getPeptideCandidates().values()) {
			Set<String> proteins = new TreeSet<String>();
			candidate.getPeptide().getProteins().forEach(protein -> proteins.add(protein.getAccNumber()));
			// Modification masses are cut to four decimals by the regex, e.g. 15.99491 becomes
			// 15.9949, so maps from two parses compare equal. Peptide keys map to protein sets and
			// PSM ids to score maps.
			content.put(candidate.getPeptide().toString().replaceAll("(\\.\\d{4})\\d+", "$1"), proteins);
		}
		return content;
	}

	@Test
	void readsRunsAndAnswersQueries(@TempDir File dir) throws Exception {
		// One msms_run_summary gives one MSnRun.
		List<MSnRun> runs = new PepXMLBuilder().parse(write(dir, "run1.pepXML", PEPXML));
		assertEquals(1, runs.size());
		MSnRun run = runs.get(0);
		assertEquals("/data/run1", run.getName());
		// The raw file name joins base_name and raw_data: "/data/run1" + ".mzXML".
		assertEquals("/data/run1.mzXML", run.getExperimentParameters().getRawDataFilename());
		// cut "KR" and no_cut "P" appear as [KR|^P].
		assertEquals("trypsin=[KR|^P]", run.getExperimentParameters().getEnzyme().toString());
		// Modified C is the residue mass plus the massdiff: 103.00919 + 57.02146 = 160.03065,
		// shown cut to 160.0306.
		DatabaseSearchSettings setting = run.getDbSearchSetting(1);
		assertEquals("SEQUEST /db/human.fasta average monoisotopic 0.5", setting.getSearchEngine() + " "
				+ setting.getDbName() + " " + setting.getPrecursorMassCalc() + " " + setting.getFragmentMassCalc() + " "
				+ setting.getParameter("fragment_ion_tol"));
		// the mass of modified C is computed when the file leaves it out
		assertEquals("[M:147.0354, C:160.0306]",
				setting.getModificationRules().toString().replaceAll("(\\.\\d{4})\\d+", "$1"));

		// The scan candidate's id joins the start and end scans as MS-16/17; its retention time is
		// 16*100 = 1600.0 seconds.
		MSSCandidate scan = run.getMassSpectrumScanCandidate("run1.16.17.3");
		assertEquals("MS-16/17 3 1600.0", scan.getId() + " " + scan.getPrecursorCharge() + " " + scan.getRetentionTime());
		// One MS node per spectrum_query, four in all.
		assertEquals(Set.of("MS-12", "MS-10", "MS-14", "MS-16/17"), run.getGraph()
				.getVertices(AbstractMSIdentNode.MS_NODE_PREDICATE).stream().map(node -> node.getId()).collect(Collectors.toSet()));
		// Alternative proteins become protein candidates too.
		assertEquals(Set.of("sp|P1|A", "sp|P2|B", "sp|P3|C"), run.getProteinCandidates().keySet());
		// Peptide candidates are keyed by sequence and charge.
		assertEquals(Set.of("PEPTIDE/2", "PEPTMIDE/2", "SAMPLER/3"), run.getPeptideCandidates().keySet());
		Map<String, Object> content = content(run);
		assertEquals(Set.of("sp|P1|A", "sp|P2|B"), content.get("PEPTIDE"));
		// a declared modified mass gives its declared difference; another one the difference to its residue
		assertEquals(Set.of("sp|P3|C"), content.get("PEPTM(15.9949)IDE"));
		// 85.05276 − 71.03711 = 14.01565, cut to 14.0156. The declared mass 147.0354 instead takes
		// its declared massdiff of 15.9949.
		assertEquals(Set.of("sp|P3|C"), content.get("SA(14.0156)MPLER"));

		PSMResultsImpl psm = (PSMResultsImpl) run.getPSMsFromMSId("MS-10").iterator().next();
		// search_score values, the peptideprophet probability and the massdiff all end up in one
		// score map; "+-0.01" is read as 0.01.
		assertEquals(Map.of("xcorr", 2.8, "expect", 1.2e-5, "peptideprophet", 0.98, "massdiff", 0.01),
				content.get(psm.getId()));
		// " 9" and "12 " are read despite their spaces.
		assertEquals("0.01 9/12", psm.getMassDiffWithPrecursorIon() + " " + psm.getNumOfSpectrumMatchedIons() + "/"
				+ psm.getNumOfTotalIons());
		// PEPTIDE is linked to two proteins, sp|P1|A and its alternative sp|P2|B.
		assertEquals(2, run.getPPMsFromPep("PEPTIDE/2").size());
		// sp|P3|C is linked to two peptides, PEPTMIDE and SAMPLER.
		assertEquals(2, run.getPPMsFromProt("sp|P3|C").size());

		assertEquals(4, run.getPSMs().size());
		// & is and, ! is not, and parentheses group: scans 10 (2.8, 0.98) and 14 (3.1, 0.99) pass,
		// while scan 12 (1.5) and scans 16/17 (2.2) fail xcorr > 2.5.
		assertEquals(Set.of("MS-10<--[1/1]-->PEPTIDE/2", "MS-14<--[1/1]-->PEPTIDE/2"),
				ids(run.getPSMs("xcorr > 2.5 & !(peptideprophet < 0.95)")));
		// | is or: only scan 12 has xcorr < 2 or a probability below 0.5 (0.41).
		assertEquals(Set.of("MS-12<--[1/1]-->PEPTMIDE/2"), ids(run.getPSMs("xcorr < 2 | peptideprophet < 0.5")));
		// The expression stops after '&', so the error offset is its length, 13.
		assertEquals(13, assertThrows(ParseException.class, () -> run.getPSMs("xcorr > 2.5 &")).getErrorOffset());
		// a PSM without a score of the condition does not pass it
		MSnRun unrated = new PepXMLBuilder().parse(write(dir, "unrated.pepXML", PEPXML.replaceFirst("<analysis_result.*\n", "")))
				.get(0);
		// The first analysis_result line, that of scan 10, was removed, so MS-10 fails even though
		// its score of 0.98 would pass.
		assertEquals(Set.of("MS-14<--[1/1]-->PEPTIDE/2"), ids(unrated.getPSMs("peptideprophet > 0.95")));

		// a run without search_summary has no search engine
		MSnRun bare = new PepXMLBuilder().parse(write(dir, "bare.pepXML", SUMMARY.substring(0, SUMMARY.indexOf("<search_summary"))
				+ "</msms_run_summary>\n</msms_pipeline_analysis>\n")).get(0);
		// Without search_summary there are no search settings, so search 1 has no engine.
		assertNull(bare.getSearchEngine(1));
	}

	@Test
	void exampleWritesARunThatReadsBackTheSame(@TempDir File dir) throws Exception {
		File in = write(dir, "run1.pepXML", PEPXML);
		File out = new File(dir, "out.pepXML");
		// The original output stream is restored in finally, even when main throws.
		PrintStream stdout = System.out;
		ByteArrayOutputStream printed = new ByteArrayOutputStream();
		System.setOut(new PrintStream(printed, true));
		try {
			PepXMLScoreFilter.main(new String[] { in.getPath(), "peptideprophet > 0.95", out.getPath() });
		} finally {
			System.setOut(stdout);
		}
		// The printed lines are sorted, since only their set is asserted: one line per PSM above
		// 0.95, MS-10 and MS-14.
		List<String> lines = printed.toString().lines().sorted().toList();
		assertEquals(2, lines.size());
		assertTrue(lines.get(0).startsWith("MS-10<--[1/1]-->PEPTIDE/2 (") && lines.get(1).startsWith("MS-14<--"));

		MSnRun run = new PepXMLBuilder().parse(in).get(0);
		MSnRun back = new PepXMLBuilder().parse(out).get(0);
		// The written file reads back with the same PSM scores, peptides, proteins, parameters and
		// modification rules.
		assertEquals(content(run), content(back));
		assertEquals(run.getExperimentParameters().toString(), back.getExperimentParameters().toString());
		assertEquals(run.getDbSearchSetting(1).getModificationRules().toString(),
				back.getDbSearchSetting(1).getModificationRules().toString());
	}

	@Test
	void mergesScansOfAPeptideAndAnnotatesSpectra(@TempDir File dir) throws Exception {
		// The MGF is named after the run, so the manager over this folder can serve its scans.
		write(dir, "run1.mgf", MGF);
		PepXMLBuilder builder = new PepXMLBuilder();
		builder.setMSManager(new HMapMSManager(dir));
		MSnRun run = builder.parse(write(dir, "run1.pepXML", PEPXML)).get(0);

		// the PSMs of PEPTIDE (scans 10 and 14) are merged into one
		assertEquals(3, run.getPSMs().size());
		// Only the merged PEPTIDE PSM has scores above 0.95.
		PSMResultsMerge merged = (PSMResultsMerge) run.getPSMs("peptideprophet > 0.95").iterator().next();
		assertEquals(Set.of("MS-10<--[1/1]-->PEPTIDE/2", "MS-14<--[1/1]-->PEPTIDE/2"), ids(
				merged.getPSMResultsSet().stream().map(edge -> (PSMResults) edge).toList()));
		// Scans 10 and 14 share no m/z, so their consensus holds 3 + 2 = 5 peaks.
		assertEquals(5, merged.getMSScanCandidate().getCluster().getConsensusSpectrum().size());
		// The merged xcorr is scan 14's 3.1, the larger of 2.8 and 3.1.
		assertEquals(3.1, merged.getValue("xcorr"));

		SpectrumAnnotator annotator = SpectrumAnnotator.newInstance(run);
		// xcorr > 2 keeps the merged PEPTIDE (3.1) and SAMPLER (2.2) but not PEPTMIDE (1.5), so
		// two spectra are annotated.
		annotator.setFilterConditionXP("xcorr > 2");
		annotator.process();
		List<String> spectra = new ArrayList<String>();
		for (MassSpectrum spectrum : annotator.getAnnotatedSpectra()) {
			Set<String> annotations = new TreeSet<String>();
			for (int i = 0; i < spectrum.getPeakList().size(); i++) {
				annotations.add(spectrum.getPeakList().getAnnotationsAt(i).toString());
			}
			spectra.add(((MassSpectrumImpl) spectrum).getComment() + " " + annotations);
		}
		// Natural order puts "Mods=0" before "Mods=1".
		spectra.sort(null);
		assertEquals(2, spectra.size());
		assertTrue(spectra.get(0).matches("Mods=0 Protein=\"sp\\|P.\\|., sp\\|P.\\|.\" peptideprophet\\(cons cluster size 2\\)=.*"),
				spectra.get(0));
		// Each of the five consensus peaks gets one ion, e.g. b1 of P: 97.0528 + 1.0073 = 98.06,
		// and y2 of DE: 115.0269 + 129.0426 + 18.0106 + 1.0073 = 263.09.
		assertTrue(spectra.get(0).endsWith(" [[b1], [b2], [b4], [y2], [y5]]"), spectra.get(0));
		// both scans of the query are annotated: 304.16 of scan 16, 514.30 of scan 17
		assertTrue(spectra.get(1).startsWith("Mods=1/1,A,14.0156"), spectra.get(1));
		// Each peak has two matching ions, a y and a b.
		assertTrue(spectra.get(1).endsWith(" scan=run1.16.17.3 [[y2, b3], [y4, b5]]"), spectra.get(1));
	}

	@Test
	void scansNotReadKeepTheirPSMsOnSeparateMergedNodes(@TempDir File dir) throws Exception {
		// SAMPLER is matched by a second query; the scans of PEPTIDE and SAMPLER cannot be read, first
		// because run1.mgf lacks them, then because there is no run1.mgf
		File in = write(dir, "run1.pepXML", PEPXML.replace("</msms_run_summary>", query("run1.18.18.3", 18, 18, 3,
				"SAMPLER", "<modification_info><mod_aminoacid_mass position=\"2\" mass=\"85.05276\"/></modification_info>",
				2.0, 0.8) + "</msms_run_summary>"));
		write(dir, "run1.mgf", spectrum(12, 2, "474.21", "572.24 300\n"));
		// The same counts must hold whether the MGF lacks the scans or the folder holds no MGF at
		// all.
		for (File folder : new File[] { dir, new File(dir, "none") }) {
			PepXMLBuilder builder = new PepXMLBuilder();
			builder.setMSManager(new HMapMSManager(folder));
			MSnRun run = builder.parse(in).get(0);
			// the PSM of PEPTMIDE and a merged PSM on its own merged node for each of PEPTIDE and SAMPLER
			assertEquals(3, run.getPSMs().size());
			// PEPTIDE and SAMPLER each get their own merged node.
			assertEquals(2, run.getGraph().getVertices(AbstractMSIdentNode.MS_MERGED_NODE_PREDICATE).size());
		}
	}

	@Test
	void badFilesAreRejected(@TempDir File dir) throws Exception {
		PepXMLBuilder builder = new PepXMLBuilder();
		// Text cut at 1000 characters is not complete XML.
		assertThrows(SAXException.class, () -> builder.parse(write(dir, "cut.pepXML", PEPXML.substring(0, 1000))));
		// A precursor mass type of "exact" is reported as a SAXException.
		assertThrows(SAXException.class, () -> builder.parse(write(dir, "t.pepXML", PEPXML.replace("\"average\"", "\"exact\""))));
		assertThrows(IllegalStateException.class,
				() -> builder.parse(write(dir, "c.pepXML", PEPXML.replace("assumed_charge", "charge"))));
		// A non-numeric score, "n/a", fails the build with BuilderException.
		assertThrows(BuilderException.class, () -> builder.parse(write(dir, "s.pepXML", PEPXML.replace("1.2e-05", "n/a"))));
	}
}
