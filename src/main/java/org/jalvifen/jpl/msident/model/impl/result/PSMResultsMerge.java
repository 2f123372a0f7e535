/*
 * Represents one peptide matched to a merged cluster of scans, summarising the set of single
 * matches that share it. Search ids and ranks are the union over the member matches. A numeric
 * variable is the maximum over the members, computed by getValue and wrapped as a number datum by
 * getVariable and getTypedVariable; hasScore requires that maximum to be positive. Identity is the
 * peptide plus the merge id. annotateSpectrum runs the cluster's consensus spectrum through a
 * PSMFactory, much as a single match does with its scan.
 */
package org.jalvifen.jpl.msident.model.impl.result;

import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;

import org.jalvifen.jpl.commons.base.TypedDatum;
import org.jalvifen.jpl.commons.collection.graph.Edge;
import org.jalvifen.jpl.core.mol.polymer.pept.Peptide;
import org.jalvifen.jpl.core.ms.spectrum.PeakList;
import org.jalvifen.jpl.core.ms.spectrum.PeakListImpl;
import org.jalvifen.jpl.core.ms.spectrum.PeakListSetter;
import org.jalvifen.jpl.core.ms.spectrum.peak.Peak;
import org.jalvifen.jpl.core.ms.spectrum.peak.PeakImpl;
import org.jalvifen.jpl.msident.model.api.PSMResults;
import org.jalvifen.jpl.msident.model.impl.MSMergeCandidate;
import org.jalvifen.jpl.msident.model.impl.MSSCandidate;
import org.jalvifen.jpl.msident.model.impl.PeptideCandidate;
import org.jalvifen.jpl.msmatch.PSMFactory;

/**
 * A Peptide-Spectrum match built from a {@link MSMergeCandidate}, a {@link PeptideCandidate}
 * and the set of merged {@link PSMResults}.
 *  
 */
public class PSMResultsMerge
implements PSMResults{
   
    private MSMergeCandidate merge;
    private PeptideCandidate peptide;
    /**
     * Member matches; getValue and getSearchIdAndRanks read them on every call, so later changes
     * to this set show up there.
     */
    private Set<PSMResults> psms;

    public PSMResultsMerge(PeptideCandidate peptide, MSMergeCandidate merge, Set<PSMResults> psms){
	this.merge=merge; 
	this.peptide=peptide; 
	this.psms=psms;
    }

    public MSMergeCandidate getMSScanCandidate() { return merge; }
    public PeptideCandidate getPeptideCandidate() { return peptide; }
    
    @Override
    public final String getId() { return peptide+"<-->"+merge.getId(); }
 
    @Override
    public Set<SearchIdAndHitRank> getSearchIdAndRanks(){ 
	Set<SearchIdAndHitRank> ids = new HashSet<SearchIdAndHitRank>();
	for(PSMResults psm: psms) ids.addAll(psm.getSearchIdAndRanks());
	return ids; 
    }

    @Override
    public TypedDatum<?> getVariable(String param){
	// Null as soon as any member lacks the variable.
	Double value = getValue(param);
	if(value == null) return null;
	
	try {
	// Wrapped as a number datum; a failed assignment is rethrown as an IllegalArgumentException.
	TypedDatum<Number> var = TypedDatum.newInstance(param, PeptideMatchingScore.NUMBER_TYPE);
        var.assign(value);

        return var;}
	catch (TypedDatum.IllegalDataAssignmentException e){
	    throw new IllegalArgumentException("cannot get typed datum "+param, e);
        }
    }

    @SuppressWarnings({ "unchecked", "hiding" })
    @Override
    public <T> TypedDatum<T> getTypedVariable(String param, TypedDatum.Type<T> type){
	// Only requests of a type a Double fits (Double, Number) are answered, because getValue yields only doubles.
	if(type.getDataClass().isAssignableFrom(Double.class)) return (TypedDatum<T>) getVariable(param);
	// For other types a warning is printed and null returned.
	System.err.println("warning: typed variable '"+param+"' is not of type "	+type.getDataClass().getSimpleName());
	return null;
    }

    /** Maximum value of the given variable over the merged PSMs (-1 values ignored), or null if one lacks it. */
    public Double getValue(String key){
	// The maximum starts at 0, so negatives and an empty set give 0.0, and non-Double values are
	// skipped; e.g. member values 2.5, -1 and 1.0 give 2.5.
	double val=0; 
	double max=0; 
	Iterator<PSMResults> iter = psms.iterator();
	while(iter.hasNext()){
    	TypedDatum<?> var = iter.next().getVariable(key);
	    Object value=null;
	    if(var==null) return null;
	    value = var.getValue();
	    if(value instanceof Double){
		val = (Double)var.getValue(); 
		if(val != -1)
		if(val>max) max=val;
	    }
	}

	return max;
    }

    
    @Override
    public boolean hasScore(String scoreId){ 
	Double value = getValue(scoreId);
	// Null or a maximum of 0 means no score; e.g. members all at -1 give 0.0, hence false.
	return value!=null && value>0;
    }
    
    @Override
    public boolean equals(Object o){ 
	if(o instanceof PSMResultsMerge)	
	    return getId().equals(((PSMResultsMerge)o).getId());
	
	return false;
    }
    
    @Override
    public String getStringValues(){ return psms.toString(); }

    /**
     * The set handed to the constructor, not a copy.
     */
    public Set<? extends Edge> getPSMResultsSet(){ return psms; }
    
    @Override
    public PeakList annotateSpectrum(PSMFactory factory){ 
	// Annotation needs both a merge and its cluster; otherwise it falls to the warning branch
	// below.
	if(merge!=null && merge.getCluster()!=null){
	    PeakList peaklist=merge.getCluster().getConsensusSpectrum();
	    // A missing or empty consensus spectrum returns an empty list without calling the factory.
	    if(peaklist==null || peaklist.size()==0) return PeakListImpl.emptyInstance();

	    Peptide precursor = new Peptide.Builder(peptide.getPeptide())
		.protons( peaklist.getPrecursor().getCharge() ).build();
	    try{ factory.process(precursor, peaklist); }
	    catch(Exception e){ 
		StringBuilder sb=new StringBuilder();
	        // Candidate ids are joined with ", " for the warning; the trailing separator is
	        // dropped only when at least one candidate exists.
	        for(MSSCandidate cand: merge.getCandidates()){
	            sb.append(cand.getId());
	            sb.append(", ");
	        }
	        if(merge.getCandidates().size()>0) sb.delete(sb.length()-2, sb.length());
		System.err.println("Warning: "+e.getMessage()+", prec="+precursor+", scans="+sb.toString());
		return PeakListImpl.emptyInstance();
	    }
	    
	    PeakListSetter setter = PeakListSetter.getInstance();
 	    // Read only after process has run; its precursor becomes a peak built from the peptide at
 	    // the consensus charge.
 	    PeakList pl = factory.getUpdatedExpPeakList();
    	    Peak precPeak =  new PeakImpl.Builder(peptide.getPeptide())
    		.charge(peaklist.getPrecursor().getCharge())
    		.build();
    	    setter.setPrecursor((PeakListImpl)pl, precPeak);
	    
 	return pl;
	}else{
	    System.err.println("no spectrum scan found");
	    return PeakListImpl.emptyInstance(); 
        }
    }

    @Override
    public int hashCode(){ return getId().hashCode(); } 
 
    @Override
    public String toString(){ return getId();
	}      

}
