package org.jalvifen.jpl.msident.format.pepxml.io;

import org.jalvifen.jpl.commons.collection.graph.Edge;
import org.jalvifen.jpl.commons.collection.graph.KPartiteGraphImpl;
import org.jalvifen.jpl.commons.collection.graph.Node;
import org.jalvifen.jpl.msident.model.impl.MSSCandidate;
import org.jalvifen.jpl.msident.model.impl.PeptideCandidate;
import org.jalvifen.jpl.msident.model.impl.query.DatabaseSearchSettings;
import org.jalvifen.jpl.msident.model.impl.result.PSMResultsImpl;

/**
 * Abstract class to access to package-private methods of {@link MSnRun} class. 
 * 
 *
 */
public abstract class AbstractMSnRunAccessor {

    /**
     * Set once, by the static initializer of MSnRun. Volatile so a thread calling getDefault sees
     * the instance written by the thread that ran the initializer.
     */
    private static volatile AbstractMSnRunAccessor DEFAULT;
    
    /**
     * Get a reference of the default accessor of the 
     * {@link MSnRun} class.
     * 
     */
    public static AbstractMSnRunAccessor getDefault() {
        AbstractMSnRunAccessor a = DEFAULT;
        if(a != null) {
            return a;
        }
        // invoking the static initializer
        try {
            // Passing true forces MSnRun to initialize, and its static block registers the
            // accessor through setDefault. If that fails, the trace is printed and null is
            // returned below.
            Class.forName(MSnRun.class.getName(), true, MSnRun.class.getClassLoader());
        } catch (Exception e){
            e.printStackTrace();
        }
        return DEFAULT;
    }
    
    /**
     * Accepts one accessor per class loader. A second call throws IllegalStateException, including
     * after MSnRun has registered its own.
     */
    public static void setDefault(AbstractMSnRunAccessor accessor) {
        if(DEFAULT != null) {
            throw new IllegalStateException();
        }
        DEFAULT = accessor;
    }

    /**
     * Static creator method.
     * 
     * @param name
     */
    protected abstract MSnRun newMSnRun(String name);
    
    /**
     * @param run
     * @param runParameters
     * @see MSnRun#setExperimentParameters(MSnRun.ExperimentParameters)
     */
    protected abstract void setExperimentParameters(MSnRun run, MSnRun.ExperimentParameters runParameters);

    /**
     * @param run
     * @param dbSearchSetting
     * @see MSnRun#addDbSearchSetting(DatabaseSearchSettings)
     */
    protected abstract void addDbSearchSetting(MSnRun run, DatabaseSearchSettings dbSearchSetting);
    
    /**
     * @param run
     * @param id
     * @param spectrum
     * @see MSnRun#loadMSnSpectrumCandidate(String, MSSCandidate)
     */
    protected abstract void loadMSnSpectrumCandidate(MSnRun run, String id, MSSCandidate spectrum);
    
    /**
     * @param run
     * @param scan
     * @param pep
     * @param results
     * @see MSnRun#addMatch(MSSCandidate, PeptideCandidate, PSMResultsImpl)
     */
    protected abstract void addMatch(MSnRun run, MSSCandidate scan, PeptideCandidate pep, 
            PSMResultsImpl results);
    
    /**
     * @param run
     * @see MSnRun#getGraph()
     */
    protected abstract KPartiteGraphImpl<Node, Edge> getGraph(MSnRun run);
    
    /**
     * @param run
     * @throws Exception 
     * @see MSnRun#mergeMSNodes()
     */
    protected abstract void mergeMSNodes(MSnRun run)  throws Exception;
}
