/*
 * A graph edge linking a peptide candidate to a protein candidate. Its identity is the two
 * candidates' string forms joined by "<-->". That identity drives toString, equals and hashCode,
 * so two links between equal-printing candidates count as one. The variable and value accessors
 * carry no data and return null.
 */
package org.jalvifen.jpl.msident.model.impl.result;

import org.jalvifen.jpl.commons.base.Registrable;
import org.jalvifen.jpl.commons.base.TypedDatum;
import org.jalvifen.jpl.commons.collection.graph.Edge;
import org.jalvifen.jpl.msident.model.impl.PeptideCandidate;
import org.jalvifen.jpl.msident.model.impl.query.ProteinCandidate;

public class PPMResults implements Edge{
    private PeptideCandidate  peptide; 
    private ProteinCandidate protein; 
    
    public PPMResults(PeptideCandidate peptide, ProteinCandidate protein){
	this.peptide=peptide; 
	this.protein=protein;
    }

    public PeptideCandidate getPeptideCandidate() { return peptide; }
    public ProteinCandidate getProteinCandidate() { return protein; }

    public TypedDatum<?> getVariable(String param){ return null; }

    public <T> TypedDatum<T> getTypedVariable(String param, TypedDatum.Type<T> type){ return null; }

    public String getStringValues(){ return null; }
  
    @Override
    public final String getId() { return peptide+"<-->"+protein; }
    
    
    @Override
    public String toString(){ return getId(); } 

    @Override
    public boolean equals(Object o){ 
	// Any PPMResults with the same peptide and protein strings is equal, whatever instance holds
	// them.
	if(o instanceof PPMResults)	
	    return getId().equals(((Registrable)o).getId());
	
	return false;
    }
    
    @Override
    public int hashCode(){ return getId().hashCode(); } 
}
