/*
 * Forwards each call of the abstract accessor to the package-private method of the same name on
 * the given MSnRun, so callers holding only AbstractMSnRunAccessor.getDefault() can create and
 * fill runs. MSnRun's static initializer registers one instance through setDefault, and a second
 * registration throws IllegalStateException.
 */
package org.jalvifen.jpl.msident.format.pepxml.io;

import org.jalvifen.jpl.commons.collection.graph.Edge;
import org.jalvifen.jpl.commons.collection.graph.KPartiteGraphImpl;
import org.jalvifen.jpl.commons.collection.graph.Node;
import org.jalvifen.jpl.msident.model.impl.MSSCandidate;
import org.jalvifen.jpl.msident.model.impl.PeptideCandidate;
import org.jalvifen.jpl.msident.model.impl.query.DatabaseSearchSettings;
import org.jalvifen.jpl.msident.model.impl.result.PSMResultsImpl;

/**
 * Internal use only
 * 
 *
 */
final class MSnRunAccessor extends AbstractMSnRunAccessor {

    @Override
    protected void addDbSearchSetting(MSnRun run, DatabaseSearchSettings dbSearchSetting) {
        // The setting is stored under its search id minus one, so a setting with search id 1 is
        // read back by getDbSearchSetting(1).
        run.addDbSearchSetting(dbSearchSetting);
    }

    @Override
    protected void loadMSnSpectrumCandidate(MSnRun run, String id, MSSCandidate spectrum) {
        run.loadMSnSpectrumCandidate(id, spectrum);
    }

    @Override
    protected void addMatch(MSnRun run, MSSCandidate scan, PeptideCandidate pep,
            PSMResultsImpl results) {
        // Adds the scan and peptide nodes, the PSM edge between them, and one protein node with a
        // PPM edge for each protein of the peptide.
        run.addMatch(scan, pep, results);     
    }

    @Override
    protected KPartiteGraphImpl<Node, Edge> getGraph(MSnRun run) {
        return run.getGraph();
    }

    @Override
    protected void mergeMSNodes(MSnRun run) throws Exception {
        // The run prints merge failures instead of throwing them, so nothing from merging reaches
        // this declared Exception.
        run.mergeMSNodes();     
    }

    @Override
    protected MSnRun newMSnRun(String name) {
        // The new run's graph takes the name as its id.
        return new MSnRun(name);
    }

    @Override
    protected void setExperimentParameters(MSnRun run, MSnRun.ExperimentParameters runParameters) {
        run.setExperimentParameters(runParameters);
    }
}
