/*
 * Turns the peptide-to-spectrum matches held in an MSn run's graph into annotated mass spectra
 * with descriptive comments. After optional setup of the fragment factory, the filter expression
 * and the progress bar, process() walks every peptide candidate node, takes its single edge to a
 * spectrum or merged-spectrum node, and checks that match's scores against the parsed filter
 * condition. A passing match annotates its spectrum, and each non-empty peak list becomes a
 * MassSpectrum whose comment lists modifications, protein accessions, scores and the scan name.
 * The spectra are read back with getAnnotatedSpectra(), and score values pass through one static
 * container shared by all instances.
 */
package org.jalvifen.jpl.msident.model.impl;

import edu.uci.ics.jung.graph.util.Pair;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.regex.Pattern;

import org.apache.commons.collections15.Predicate;
import org.apache.commons.collections15.iterators.FilterIterator;
import org.jalvifen.jpl.commons.base.Pluggable;
import org.jalvifen.jpl.commons.base.Registrable;
import org.jalvifen.jpl.commons.base.TypedDataContainer;
import org.jalvifen.jpl.commons.base.TypedDatum;
import org.jalvifen.jpl.commons.base.cond.Condition;
import org.jalvifen.jpl.commons.base.cond.ConditionInterpreter;
import org.jalvifen.jpl.commons.base.string.StringConverters;
import org.jalvifen.jpl.commons.base.task.ProgressBar;
import org.jalvifen.jpl.commons.base.task.TerminalProgressBar;
import org.jalvifen.jpl.commons.collection.graph.Edge;
import org.jalvifen.jpl.commons.collection.graph.KPartiteGraphImpl;
import org.jalvifen.jpl.commons.collection.graph.Node;
import org.jalvifen.jpl.core.mol.polymer.pept.Peptide;
import org.jalvifen.jpl.core.mol.polymer.prot.Protein;
import org.jalvifen.jpl.core.ms.spectrum.PeakList;
import org.jalvifen.jpl.core.ms.spectrum.peak.Peak;
import org.jalvifen.jpl.io.ms.MassSpectrum;
import org.jalvifen.jpl.io.ms.MassSpectrumImpl;
import org.jalvifen.jpl.io.ms.writer.SPTXTWriter;
import org.jalvifen.jpl.msident.format.pepxml.io.MSnRun;
import org.jalvifen.jpl.msident.model.api.AbstractMSIdentNode;
import org.jalvifen.jpl.msident.model.api.PSMResults;
import org.jalvifen.jpl.msident.model.impl.result.PSMResultsImpl;
import org.jalvifen.jpl.msident.model.impl.result.PSMResultsMerge;
import org.jalvifen.jpl.msident.model.impl.result.PeptideMatchingScore;
import org.jalvifen.jpl.msmatch.PSMFactory;

public class SpectrumAnnotator implements Pluggable<ProgressBar> {

    /**
     * One interpreter shared by all instances; it turns the filter expression into a condition
     * over double-valued score variables.
     */
    private static ConditionInterpreter<Double> XPCOND_ENGINE = ConditionInterpreter.newInstance();

    /**
     * Factory used until setPSMFactory supplies another one.
     */
    private static PSMFactory DEFAULT_FACTORY = new PSMFactory.Builder().build();

    private static final FilterIterator<Node> NODES_FILTER = new FilterIterator<Node>();

    static {
        NODES_FILTER.setPredicate(AbstractMSIdentNode.MS_NODE_PREDICATE);
    }

    /**
     * Describes double-valued score variables; the pattern takes an optional sign, digits, an
     * optional decimal part and an optional exponent, so "-1.5e3" and "42" both match.
     */
    private static final TypedDatum.Type<Double> DOUBLE_TYPE = TypedDatum.Type.newInstance("TypeDouble", StringConverters.STR_2_DBL, Pattern.compile("[+-]?\\d+\\.?\\d*(?:[eE][-+]?\\d+)?"), Double.class);

    /**
     * Reused for every match: loadScoreData clears it before refilling it with that match's
     * scores, and the filter condition is evaluated against it.
     */
    private static TypedDataContainer SCORES_CONTAINER = TypedDataContainer.newInstance();

    /**
     * Graph taken from the run; peptide nodes, spectrum nodes and the match edges between them are
     * read from here.
     */
    private KPartiteGraphImpl<Node, Edge> graph;

    private List<MassSpectrum> scans;

    private PSMFactory factory;

    private String conditionalExpression;

    private ProgressBar pb;
    /**
     * When true, process() replaces pb with a new terminal bar sized to the number of peptide
     * nodes, so a bar given through plug() is overwritten.
     */
    private boolean isProgressBarEnabled;

    private SpectrumAnnotator(MSnRun msRun) throws Exception {
        graph = msRun.getGraph();
        scans = new ArrayList<MassSpectrum>();
        factory = DEFAULT_FACTORY;
    }

    public static SpectrumAnnotator newInstance(MSnRun msRun) throws Exception {
        return new SpectrumAnnotator(msRun);
    }

    public void setPSMFactory(PSMFactory factory) {
        this.factory = factory;
    }

    public void setFilterConditionXP(String condition) {
        this.conditionalExpression = condition;
    }

    public void process() throws Exception {

        // Results from an earlier call are dropped, so getAnnotatedSpectra() reflects only this
        // call.
        scans.clear();

        // -1a. iterate over peptide candidate nodes
        Collection<Node> pepNodes = graph.getVertices(AbstractMSIdentNode.PEP_NODE_PREDICATE);
        int count=0;

        // -1b. parse the filter condition and collect the score variables it depends on
        Condition<Double> scorePredicate = XPCOND_ENGINE.translate(conditionalExpression);
        // Only these variables are copied from each match into the score container.
        Set<String> scoreNames = scorePredicate.getDependentVariables();

        // Index of the next emitted spectrum; it advances only when a spectrum is added, so
        // indices stay 0, 1, 2 and so on even when matches are skipped.
        int i = 0;

        // 1. configure progress bar
        if (isProgressBarEnabled) {
            pb = TerminalProgressBar.newInstance(1, pepNodes.size());
            pb.setTaskName(" processing MSn runs");
        }

        for (Node pepNode : pepNodes) {

            count++;
            if (isProgressBarEnabled)
                pb.setValue(count);

            // 1. select edges to MS nodes; only peptides with exactly one such edge are annotated
            Collection<Edge> pep2msEdges =
                    graph.getIncidentEdges(pepNode, Arrays.asList(new Predicate[]{AbstractMSIdentNode.MS_NODE_PREDICATE,
                            AbstractMSIdentNode.MS_MERGED_NODE_PREDICATE}));
            // A peptide linked to zero or to several spectrum nodes is reported on standard error
            // and skipped.
            if (pep2msEdges.size() == 1){

                // The single incident edge is itself the match result, holding the scores and the
                // annotation logic.
                final PSMResults currentPsmResult = (PSMResults) pep2msEdges.iterator().next();

                // test score

                loadScoreData(SCORES_CONTAINER, currentPsmResult, scoreNames);

                // If none of the filter's variables exist for this match, the container is empty
                // and the match passes unfiltered; otherwise the condition decides.
                if (!SCORES_CONTAINER.hasData() || scorePredicate.evaluate(SCORES_CONTAINER)) {
                    PeakList pl = currentPsmResult.annotateSpectrum(factory);
                    // An empty peak list produces no spectrum and does not consume an index.
                    if (pl.size() > 0) {
                        MassSpectrumImpl.Builder builder = new MassSpectrumImpl.Builder(i, pl.size()).peakList(pl);
                        Pair<Node> pair = graph.getEndpoints(currentPsmResult);
                        Registrable msNode = null;
                        // Either endpoint order is handled: the spectrum-side node is whichever
                        // endpoint is not the peptide candidate.
                        if (pair.getFirst() instanceof PeptideCandidate) {
                            msNode = graph.getEndpoints(currentPsmResult).getSecond();
                        } else {
                            msNode = graph.getEndpoints(currentPsmResult).getFirst();
                        }
                        // A single spectrum is named by its own name; a merged node is named by
                        // the string form of its member candidates.
                        if (msNode instanceof MSSCandidate){
                            MSSCandidate ms = (MSSCandidate) msNode;
                            builder.comment(produceComment(ms.getName(), pl, currentPsmResult));
                        } else {
                            MSMergeCandidate ms = (MSMergeCandidate) msNode;
                            builder.comment(produceComment(ms.getCandidates().toString(), pl, currentPsmResult));
                        }
                        scans.add(builder.build());
                        i++;
                    }
                }
            } else {
                System.err.println("cannot process MSs " + pep2msEdges);
            }
        }
    }

    /**
     * Fills the container with those requested score variables the match can supply as doubles;
     * missing ones are left out rather than given a default.
     */
    private void loadScoreData(TypedDataContainer currentDataScore, PSMResults psmResult, Set<String> scoreNames) {
        // 1. clear previous data
        currentDataScore.clear();

        // 2. load all score data from candidate
        for (String varName : scoreNames) {

            TypedDatum<Double> datum = psmResult.getTypedVariable(varName, DOUBLE_TYPE);
            if (datum != null) // otherwise no such score available in this pepxml file
                currentDataScore.addDatum(datum);
        }
    }

    /**
     * Builds the spectrum comment as space-separated key=value fields: modification text from the
     * precursor's peptide, then proteins, then scores and last the scan name.
     */
    private String produceComment(String scanName, PeakList pl, PSMResults results) {

        StringBuilder comment = new StringBuilder();

        // 0. modifications
        Peak prec = pl.getPrecursor();
        Peptide peptide = prec.getPeptide();
        comment.append(SPTXTWriter.convert2ModsComment(prec.getPeptide()));

        // 1. Protein accessions
        Set<Protein> proteins = peptide.getProteins();
        if (proteins != null && proteins.size()>0){
            comment.append(" Protein=\"");
            for (Protein protein : proteins){
                comment.append(protein.getAccNumber()+", ");
            }
            // Removes the trailing ", " left by the loop, so accessions A and B give Protein="A,
            // B".
            comment.delete(comment.length()-2, comment.length());
            comment.append("\"");
        }

        // 2. scores
        if (results instanceof PSMResultsImpl){
            Map<String, PeptideMatchingScore> scores = ((PSMResultsImpl)results).getScores();
            for (String name : scores.keySet()){
                PeptideMatchingScore score = scores.get(name);
                comment.append(" "+score.getScoreName() + "=" + score.getScore().getValue());
            }
        } else {
            PSMResultsMerge merge = (PSMResultsMerge) results;
            comment.append(" peptideprophet(cons cluster size " + merge.getPSMResultsSet().size() + ")=" + results.getTypedVariable("peptideprophet", DOUBLE_TYPE));
        }

        // 3. scan
        comment.append(" scan="+scanName);

        return comment.toString();
    }

    /**
     * Returns the internal list itself, which the next process() call clears and refills.
     */
    public List<MassSpectrum> getAnnotatedSpectra() {
        return scans;
    }


    public final void enablePlug(boolean enabled) {
        isProgressBarEnabled = enabled;
    }

    public final boolean isPlugEnabled() {
        return isProgressBarEnabled;
    }

    public final void plug(ProgressBar progressBar){
        this.pb = progressBar;
    }

    /**
     * This method and the two below are aliases for enablePlug, plug and isPlugEnabled.
     */
    public final void enableProgressBar(boolean enabled){
        enablePlug(enabled);
    }

    public final void setProgressBar(ProgressBar bar){
        plug(bar);
    }

    public final boolean isProgressBarEnabled(){
        return isPlugEnabled();
    }
}
