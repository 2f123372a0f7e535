package org.jalvifen.jpl.msident.format.pepxml.io;

import edu.uci.ics.jung.graph.util.Pair;

import java.io.IOException;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.commons.collections15.Predicate;
import org.jalvifen.jpl.commons.base.TypedDataContainer;
import org.jalvifen.jpl.commons.base.TypedDatum;
import org.jalvifen.jpl.commons.base.cond.Condition;
import org.jalvifen.jpl.commons.base.cond.ConditionInterpreter;
import org.jalvifen.jpl.commons.collection.graph.Edge;
import org.jalvifen.jpl.commons.collection.graph.GraphPredicate;
import org.jalvifen.jpl.commons.collection.graph.KPartiteGraphImpl;
import org.jalvifen.jpl.commons.collection.graph.Node;
import org.jalvifen.jpl.core.mol.polymer.pept.rule.EditionRule;
import org.jalvifen.jpl.core.mol.polymer.prot.Protein;
import org.jalvifen.jpl.io.hadoop.ms.HMapMSFileConverter;
import org.jalvifen.jpl.io.hadoop.ms.HMapMSManager;
import org.jalvifen.jpl.msident.format.pepxml.SampleEnzymeElement;
import org.jalvifen.jpl.msident.model.api.AbstractMSIdentNode;
import org.jalvifen.jpl.msident.model.api.PSMResults;
import org.jalvifen.jpl.msident.model.impl.MSMergeCandidate;
import org.jalvifen.jpl.msident.model.impl.MSSCandidate;
import org.jalvifen.jpl.msident.model.impl.PeptideCandidate;
import org.jalvifen.jpl.msident.model.impl.query.DatabaseSearchSettings;
import org.jalvifen.jpl.msident.model.impl.query.ProteinCandidate;
import org.jalvifen.jpl.msident.model.impl.result.PPMResults;
import org.jalvifen.jpl.msident.model.impl.result.PSMResultsImpl;
import org.jalvifen.jpl.msident.model.impl.result.PSMResultsMerge;
import org.jalvifen.jpl.msident.model.impl.result.PeptideMatchingScore;

/**
 * 
 * An MSn Run consists of: 
 * <ul>
 * <li>a set of {@link MSSCandidate}, </li>
 * <li>a set of peptides and proteins,</li>
 * <li>a graph storing the previous data, and potentially the result of multiple Stages</li>
 * <li>Experimental parameters (like database parameters in each steps)</li>
 * </ul>
 * 
 * 
 *
 */
public class MSnRun {

    /**
     * Shared by all runs; turns the filter expressions given to getPSMs(String) into score
     * conditions.
     */
    private static final ConditionInterpreter<Double> XPCOND_ENGINE = ConditionInterpreter.newInstance();

    /**
     * Node partitions of every run graph, in this order: scans, merged scans, peptides, proteins,
     * then graph instances. The static block fills it before registering the accessor, so forcing
     * class initialization also leaves a complete partition list.
     */
    private static List<Predicate<Node>> GRAPH_PARTITIONS = new ArrayList<Predicate<Node>>();

    static {
        // create graph partitions
        GRAPH_PARTITIONS.add(AbstractMSIdentNode.MS_NODE_PREDICATE);
        GRAPH_PARTITIONS.add(AbstractMSIdentNode.MS_MERGED_NODE_PREDICATE);
        GRAPH_PARTITIONS.add(AbstractMSIdentNode.PEP_NODE_PREDICATE);
        GRAPH_PARTITIONS.add(AbstractMSIdentNode.PROT_NODE_PREDICATE);
        GRAPH_PARTITIONS.add(new GraphPredicate.GraphInstancePredicate());

        // setting the default value of the accessor
        AbstractMSnRunAccessor.setDefault(new MSnRunAccessor());
    }
    
    /**
     * This class contains basic information
     * sample_enzyme (a SampleEnzymeElement) specifies the cleavage site
     *   details of the experimental sample 
     *    specified when the search was conducted.
     */
    public static class ExperimentParameters {

        /**
         * Name of the raw data file.
         */
        private String rawDataFilename;

        /**
         * Specifies the cleavage site details of the experimental 
         * sample specified when the search was conducted.
         */
        private SampleEnzymeElement enzyme;
        
        private List<EditionRule> modifRules;

        /**
         * If true, rawDataFilename is not used: it is coded in attribute
         * 'spectrum' of the spectrum_query element.
         */
        private boolean ignoreRawDataFilename = false;
        

        public final boolean isIgnoreRawDataFilename() {
            return ignoreRawDataFilename;
        }

        /**
         * Set the indicator for ignoring the raw data filename; if true, the filename is cleared.
         * 
         * @param ignoreRawDataFilename
         */
        public void setIgnoreRawDataFilename(boolean ignoreRawDataFilename) {
            // Switching to true drops any filename already set; switching back to false does not
            // restore it.
            this.ignoreRawDataFilename = ignoreRawDataFilename;
            if (ignoreRawDataFilename) {
                this.rawDataFilename = null;
            }
        }

        public String getRawDataFilename() {
            return rawDataFilename;
        }

        public void setRawDataFilename(String rawDataFilename) {
            this.rawDataFilename = rawDataFilename;
        }

        public SampleEnzymeElement getEnzyme() {
            return enzyme;
        }

        public void setEnzyme(SampleEnzymeElement enzyme) {
            this.enzyme = enzyme;
        }

        public List<EditionRule> getModifRules() {
            return modifRules;
        }

        public void setModifRules(List<EditionRule> rules) {
            this.modifRules = rules;
        }

        @Override
        public String toString() {

            StringBuilder sb = new StringBuilder();
            sb.append("infos: raw filename="); 
            // When the filename is coded per spectrum query, a fixed note is printed instead of
            // the field.
            if (!this.ignoreRawDataFilename) {
                sb.append(this.rawDataFilename);
            } else {
                sb.append("coded in attribute 'spectrum' of <spectrum_query> element");

            }
            sb.append(", ");
            if (this.enzyme != null) {
                sb.append("  enzyme=" + this.enzyme);
            }
            return sb.toString();
        }

    }



    private HMapMSManager MSManager;

    private String name;
    /**
     * These maps are created on first insert and stay null until then. An entry with an equal id
     * replaces the earlier one.
     */
    private Map<String, MSSCandidate> scanCandidates;
    private Map<String, PeptideCandidate> peptideCandidates;
    private Map<String, ProteinCandidate> proteinCandidates;
    private Collection<PPMResults> ppms;

    private KPartiteGraphImpl<Node, Edge> graph;

    /** Parameters of the experiment.*/
    private ExperimentParameters parameters;

    /** information on the database index and the search engine used in each step*/
    private Map<Integer, DatabaseSearchSettings> dbSearchSettings; 



    /**
     * Constructor with minimal information.
     * 
     */
    MSnRun(String name) {

        this.name = name;

        // The graph id is the run name.
        this.graph = KPartiteGraphImpl.newInstance(GRAPH_PARTITIONS, false);
        this.graph.setId(name);

        // Unlike the candidate maps, the PPM list exists from construction, so getPPMs never
        // returns null.
        this.ppms = new ArrayList<PPMResults>();

    }
    
    // ------------------------- Set Internal Reference ---------------------
    
    /**
     * Set the MS Manager.
     * 
     * @param manager
     */
    public void setMSManager(HMapMSManager manager) {
        this.MSManager = manager;
    }

    public final HMapMSManager getMSManager() {
        return this.MSManager;
    }

    // ------------------- Setting information ---------------------

    /**
     * Add a PSM to this MSnRun object.
     * Add to the graph a scan, a peptide, the psm result and a ppm result 
     * for each protein containing the peptide.
     * 
     * @param scan
     * @param pep
     * @param results
     */
    void addMatch(MSSCandidate scan, PeptideCandidate pep, PSMResultsImpl results) {

        // Scan and peptide are added on every call, so the same objects may be passed for several
        // matches.
        this.graph.addVertex(scan);

        this.graph.addVertex(pep);
        loadPeptideCandidate(pep.getId(), pep);

        // The PSM edge is added with the scan first and the peptide second. mergeMSNodes checks
        // both endpoints anyway.
        this.graph.addEdge(results, scan, pep);

        //add one PPM for each protein containing this peptide
        for (Protein prot: pep.getPeptide().getProteins()) {
            // A new ProteinCandidate is built on each call, so the map keeps the one from the
            // latest match for that protein id. A peptide matched twice adds two PPMResults to the
            // list.
            ProteinCandidate protCand = new ProteinCandidate(this, prot);

            loadProteinCandidate(prot.getId(), protCand);
            this.graph.addVertex(protCand);

            PPMResults ppm = new PPMResults(pep, protCand);

            this.ppms.add(ppm);

            this.graph.addEdge(ppm, pep, protCand);
        }
    }

    /**
     * Set the parameters of the searche engine protocol 
     * 
     * @param runParameters
     */
    void setExperimentParameters(ExperimentParameters runParameters) {
        this.parameters = runParameters;
    }

    /**
     * Add a database search setting in the MSn Run. 
     *
     * @param dbSearchSetting
     */
    void addDbSearchSetting(DatabaseSearchSettings dbSearchSetting) {
        if (this.dbSearchSettings == null) {
            this.dbSearchSettings = new HashMap<Integer, DatabaseSearchSettings>(); 
        }
        // Stored under searchId - 1: search 1 is key 0, search 2 is key 1. A repeated searchId
        // replaces the earlier setting.
        this.dbSearchSettings.put((dbSearchSetting.getSearchId() -1), dbSearchSetting);
    }

    /**
     * Register a mass spectrum scan candidate.
     * 
     * @param id
     * @param spectrum
     */
    void loadMSnSpectrumCandidate(String id, MSSCandidate spectrum){
        if (this.scanCandidates == null){
            this.scanCandidates = new HashMap<String, MSSCandidate>();
        }
        this.scanCandidates.put(id, spectrum);
    }

    /**
     * For each peptide, if several spectra are present, merge them.
     * Then create new nodes and edges for this peptide node: 
     * <li>create the merged node </li>
     * <li>add an edge between the peptide and the mergedms node </li>
     */
    void  mergeMSNodes() {
        // Peptides with a single scan are left untouched. For the others, each PSM edge is moved
        // from the peptide to a new merged node, and one PSMResultsMerge edge joins the peptide to
        // that node. After this, getPSMs returns the merged edge for those peptides, not the
        // scan-level ones.
        Collection<Node> vertices = this.graph.getVertices(AbstractMSIdentNode.PEP_NODE_PREDICATE);
        for(Node pepNode : vertices) {
            Collection<Edge> psmEdges = this.graph.getIncidentEdges(pepNode, AbstractMSIdentNode.MS_NODE_PREDICATE);
            Collection<Node> psmNeighs = this.graph.getNeighbors(pepNode, AbstractMSIdentNode.MS_NODE_PREDICATE);
            if (psmNeighs.size() > 1) {
                List<MSSCandidate> msScans = new ArrayList<MSSCandidate>();
                MSMergeCandidate msMergeNode = new MSMergeCandidate(this);
                this.graph.addVertex(msMergeNode);
                Set<PSMResults> psmsLocal = new HashSet<PSMResults>();
                for(Edge psmEdge : psmEdges) {
                    Pair<Node> ends = this.graph.getEndpoints(psmEdge);
                    MSSCandidate msScan = null;
                    // Either endpoint may be the scan, so both are checked.
                    if (ends.getFirst() instanceof MSSCandidate){
                        msScan = (MSSCandidate) ends.getFirst();
                    } else {
                        msScan = (MSSCandidate) ends.getSecond();
                    }
                    
                    msScans.add(msScan);
                    
                    // A set, so the same PSM is kept once.
                    psmsLocal.add((PSMResultsImpl)psmEdge);
                    // reconnect the psm edge between the merged node and the ms node
                    this.graph.removeEdge(psmEdge);
                    this.graph.addEdge(psmEdge, msMergeNode, msScan);

                }
                
                msMergeNode.addScans(msScans);
                
                // merge the scans
                try {
                    // If merging throws, the error is printed and the merged node keeps no cluster,
                    // as when no scan is found; the peptide still gets its merged edge below.
                    msMergeNode.merge();
                } catch (HMapMSFileConverter.MS2HMSConvertException e) {
                    System.err.println(e.getMessage() + ": cannot merge " + msScans);
                } catch (ParseException e) {
                    System.err.println(e.getMessage() + ": cannot merge " + msScans);
                } catch (IOException e) {
                    System.err.println(e.getMessage() + ": cannot merge " + msScans);
                }
                PSMResultsMerge psmg = new PSMResultsMerge((PeptideCandidate) pepNode, msMergeNode,psmsLocal);
                this.graph.addEdge(psmg, pepNode, msMergeNode);
                
            }
        }
    }

    
    /**
     * add a {@link PeptideCandidate}.
     * 
     * @param id
     * @param peptide
     */
    private void loadPeptideCandidate(String id, PeptideCandidate peptide){
        if (this.peptideCandidates == null){
            this.peptideCandidates = new HashMap<String, PeptideCandidate>();
        }
        this.peptideCandidates.put(id, peptide);
    }

    private void loadProteinCandidate(String id,ProteinCandidate protein){
        if (this.proteinCandidates == null){
            this.proteinCandidates = new HashMap<String, ProteinCandidate>();
        }
        this.proteinCandidates.put(id, protein);
    }


    // ------------------------------ Get information -----------------------

    public String getName(){
        return name;
    }

    /**
     * Get the parameters of the experiment.
     * 
     * @return the experiment parameters
     */
    public final ExperimentParameters getExperimentParameters(){
        return this.parameters;
    }


    public String getSpectrumInfoFromMzXml() {
        return null;
    }

    /**
     * Check if there were a database search with searchId.
     * 
     * @param searchId the id of the corresponding db search.
     * @return true if it exists
     */
    public boolean hasDbSearchId(int searchId) {
        return this.dbSearchSettings != null && this.getDbSearchSetting(searchId) != null;
    }

    /**
     * @return Returns the databaseSettings which defines the Database 
     *  and the search engine for every step.
     */
    public Map<Integer, DatabaseSearchSettings> getDbSearchSettings(){
        return this.dbSearchSettings;
    }

    /**
     * get the search settings from searchId.
     * 
     * @param searchId
     */
    public DatabaseSearchSettings getDbSearchSetting(int searchId){
        // settings are stored under searchId - 1; none before the first is added
        return this.dbSearchSettings == null ? null : this.dbSearchSettings.get(searchId -1);
    }

    public MSSCandidate getMassSpectrumScanCandidate(String id){
        return this.scanCandidates.get(id);
    }

    /**
     * Get the name of the search engine from settingId
     * 
     * @param settingId
     * @return the search engine name, or null if no such setting
     */
    public String getSearchEngine(int settingId){
        DatabaseSearchSettings settings = this.getDbSearchSetting(settingId);
        if (settings != null){
            return settings.getSearchEngine();
        }
        return null;
    }


    public KPartiteGraphImpl<Node, Edge> getGraph(){
        return this.graph;
    }


    public Map<String, PeptideCandidate> getPeptideCandidates(){
        return this.peptideCandidates == null ? Collections.emptyMap() : Collections.unmodifiableMap(this.peptideCandidates);
    }

    public Map<String, ProteinCandidate> getProteinCandidates(){
        return this.proteinCandidates == null ? Collections.emptyMap() : Collections.unmodifiableMap(this.proteinCandidates);
    }

    public Map<String, MSSCandidate> getMSScanCandidates() {
        return this.scanCandidates == null ? Collections.emptyMap() : Collections.unmodifiableMap(this.scanCandidates);
    }

    public Collection<PSMResults> getPSMs(){
        // no condition to filter -> no exception
        try {
            return this.getPSMs(null);
        } catch (ParseException e) {
            throw new IllegalStateException("this exception is not supposed to be thrown !!", e);
        }
    }
    
    public Collection<PSMResults> getPSMs(String conditionalExpression) throws ParseException{

        Collection<PSMResults> psms = new ArrayList<PSMResults>();
        
        // build the condition predicate
        Set<String> condVarNames = null;
        Condition<Double> scorePredicate = null;
        TypedDataContainer varContainer = null;
        // A null or empty expression means no filter: every PSM is returned.
        if ((conditionalExpression != null) && (conditionalExpression.length() > 0)) {
        
            scorePredicate = XPCOND_ENGINE.translate(conditionalExpression);
            condVarNames = scorePredicate.getDependentVariables();
            varContainer = TypedDataContainer.newInstance();
            for(String varName : condVarNames) {
                try {
                    // Each variable used by the expression is declared with 0 as a placeholder;
                    // the real score is assigned per edge below.
                    varContainer.addDatum(varName, PeptideMatchingScore.NUMBER_TYPE, 0);
                } catch (TypedDatum.IllegalDataAssignmentException e) {
                    // Offset -1: the error is not tied to a position in the expression.
                    throw new ParseException(e.getMessage()
                            + ": cannot build filter for score '" + varName + "'", -1);
                }
            }
        } else {
            condVarNames = new HashSet<String>();
        }
        
        // get collection of peptidecand vertices
        Collection<Node> pepNodes = this.graph.getVertices(AbstractMSIdentNode.PEP_NODE_PREDICATE);
        for (Node pepNode : pepNodes) {
           
            // get neighboring PSMs edges
            Collection<Edge> psmEdges = this.graph.getIncidentEdges(pepNode,
                    Arrays.asList(AbstractMSIdentNode.MS_NODE_PREDICATE, AbstractMSIdentNode.MS_MERGED_NODE_PREDICATE));
            // Edges to both scan and merged-scan nodes count as PSMs; edges to proteins are PPMs
            // and are not returned here.
            psmLoop: for (Edge psmEdge : psmEdges) {
                // test the condition
                if (condVarNames.size() > 0){
                    for(String varName : condVarNames) {
                        TypedDatum<?> score = psmEdge.getTypedVariable(varName, PeptideMatchingScore.NUMBER_TYPE);
                        // A PSM without a score of the condition does not pass it.
                        if (score == null) {
                            continue psmLoop;
                        }
                        // Scores are read as Number and widened to double, whatever numeric type
                        // the edge stores.
                        double varValue = ((Number) score.getValue()).doubleValue();
                        try {
                            varContainer.assignDatum(varName, varValue);
                        } catch (TypedDatum.IllegalDataAssignmentException e) {
                            throw new ParseException(e.getMessage()
                                    + ": cannot test score '" + varName + "'", -1);
                        }
                    }
                    
                    // Every variable was reassigned just above, so the test sees only this edge's
                    // scores.
                    boolean toAdd = scorePredicate.evaluate(varContainer); 
                    if (!toAdd) {
                        continue; //doesn't respect condition  
                    }
                }
                // add to collection
                psms.add((PSMResults) psmEdge);
            }
           
        }
        return psms;
    }
    
    public Collection<PPMResults> getPPMs(){
        // The live list, not a copy: changes made by callers affect this run.
        return this.ppms;
    }

    public Iterator<Edge> getResults(Predicate<Edge> predicate) {

        return null;
    }

    public Set<Edge> getPSMsFromMSId(String scanId) {
        Node node = this.graph.getVertex(scanId);
        Collection<Edge> es = this.graph.getInEdges(node);
        // Copied into a new set, so callers can change it without touching the graph.
        return new HashSet<Edge>(es);
    }

    public Collection<Edge> getPPMsFromPep(String pep) {
        Node node = this.graph.getVertex(pep);
        return this.graph.getIncidentEdges(node, AbstractMSIdentNode.PROT_NODE_PREDICATE);
    }

    public Collection<Edge> getPPMsFromProt(String prot) {
        Node node = this.graph.getVertex(prot);
        return this.graph.getIncidentEdges(node, AbstractMSIdentNode.PEP_NODE_PREDICATE);
    }

    @Override
    public String toString() {

        StringBuilder sb = new StringBuilder();
        sb.append("Description of msn run id named "+ this.name + "\n");
        sb.append("Parameters => " + this.parameters + "\n");
        // The map exists only after a first put, so at least one entry is printed and the delete
        // below strips its trailing ", ". Key order follows the HashMap, not the search order.
        if (this.dbSearchSettings != null) {
            sb.append("Db search settings => {");
            Set<Integer> keys = this.dbSearchSettings.keySet();
            for (Integer key: keys){
                DatabaseSearchSettings settings = this.dbSearchSettings.get(key);
                sb.append(key+ " : "+ settings);
                sb.append(", ");
            }
            
            // remove the trailing separator
            sb.delete(sb.length()-2, sb.length());
            sb.append("}");
        }

        if (this.scanCandidates != null) { 
            sb.append("List of " + this.scanCandidates.size() + " identified Spectra => {");

            //TODO keep the insertion order
            for (MSSCandidate spectrum: this.scanCandidates.values()){
                sb.append(spectrum + ", " );
            }
            

            // The map holds at least one spectrum for the same reason, so the last two characters
            // are the separator.
            sb.delete(sb.length()-2, sb.length());
            sb.append("}");
        }

        return sb.toString();
    }



}
