/*
 * Wraps a protein as a run-bound node of the identification graph, taking the node id straight
 * from the protein's id.
 */
package org.jalvifen.jpl.msident.model.impl.query;

import org.jalvifen.jpl.core.mol.polymer.prot.Protein;
import org.jalvifen.jpl.msident.format.pepxml.io.MSnRun;
import org.jalvifen.jpl.msident.model.api.AbstractMSIdentNode;

public class ProteinCandidate extends AbstractMSIdentNode {

    private Protein protein;

    public ProteinCandidate(MSnRun parentRun, Protein protein) {
        super(parentRun);
        this.protein = protein;
    }

    public Protein getProtein() {
        return protein;
    }

    @Override
    public final String getId() {
        return protein.getId();
    }
}
