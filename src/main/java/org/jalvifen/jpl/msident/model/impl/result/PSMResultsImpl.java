/*
 * Holds one peptide-spectrum match from a single search: the scan candidate, the peptide
 * candidate, the search id with its hit rank, ion counts, the precursor mass difference, and named
 * scores added through addScore. Identity is a string built from scan, search id, rank and
 * peptide, and equals and hashCode use only that, so scores never affect equality.
 * annotateSpectrum turns the scan's spectra into one peak list and runs it through a PSMFactory
 * with the peptide. It returns the factory's updated list, with the peptide set as precursor.
 * getVariable and getTypedVariable expose the stored scores as typed data.
 */
package org.jalvifen.jpl.msident.model.impl.result;

import java.io.IOException;
import java.text.ParseException;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.jalvifen.jpl.commons.base.Registrable;
import org.jalvifen.jpl.commons.base.TypedDatum;
import org.jalvifen.jpl.core.mol.polymer.pept.Peptide;
import org.jalvifen.jpl.core.ms.spectrum.PeakList;
import org.jalvifen.jpl.core.ms.spectrum.PeakListImpl;
import org.jalvifen.jpl.core.ms.spectrum.PeakListSetter;
import org.jalvifen.jpl.core.ms.spectrum.PeakListUtils;
import org.jalvifen.jpl.core.ms.spectrum.peak.Peak;
import org.jalvifen.jpl.core.ms.spectrum.peak.PeakImpl;
import org.jalvifen.jpl.io.hadoop.ms.HMapMSFileConverter;
import org.jalvifen.jpl.io.ms.MassSpectrum;
import org.jalvifen.jpl.io.ms.MassSpectrumImpl;
import org.jalvifen.jpl.msident.model.api.PSMResults;
import org.jalvifen.jpl.msident.model.impl.MSSCandidate;
import org.jalvifen.jpl.msident.model.impl.PeptideCandidate;
import org.jalvifen.jpl.msmatch.PSMFactory;

/**
 * A Peptide-Spectrum match consists of a {@link MSSCandidate} and a {@link PeptideCandidate}.
 *    
 */
public class PSMResultsImpl
    implements PSMResults {
    
    /**
     * Shared helper, used only to merge several spectra of one scan in annotateSpectrum.
     */
    private static PeakListUtils        PL_UTILS            	= PeakListUtils.getInstance();

    private MSSCandidate 		scan;
    private PeptideCandidate 		peptide;
    //TODO handle multiple search: [searchId, hRank]* 
    private SearchIdAndHitRank  	searchIdNRank;
    private int 			numOfTotalIons; 
    private int 			numOfSpectrumMatchedIons; 
    private double			massDiffWithPrecursorIon; //Dalton
    private int				numTolTerm;
    private int				numMissedCleavages;
    /**
     * Keyed by score id; stays null until the first addScore, which getVariable and
     * getTypedVariable treat as "no score".
     */
    private Map<String, PeptideMatchingScore>  scores;

    public PSMResultsImpl(MSSCandidate scan, 
	    PeptideCandidate peptide, 
	    int rank, 
	    int searchId){
	this.scan=scan; 
	this.peptide=peptide; 
	this.searchIdNRank=new SearchIdAndHitRank(searchId, rank);
    }

    public MSSCandidate getMSScanCandidate() { return scan; }
    public PeptideCandidate getPeptideCandidate() { return peptide; }
    @Override
    public final String getId() { return scan+"<--["+searchIdNRank.getSearchId()+"/"+searchIdNRank.getHitRank()+"]-->"+peptide; }
    public int getRank(){ return searchIdNRank.getHitRank();  }
    public int getSearchId(){ return searchIdNRank.getSearchId(); }
    public Set<SearchIdAndHitRank> getSearchIdAndRanks() { 
	// A fresh set on each call, so callers can change it without touching this match.
	Set<SearchIdAndHitRank> set = new HashSet<SearchIdAndHitRank>(); 
	set.add(searchIdNRank);
	return set;
    }
    public int getNumOfTotalIons() { return numOfTotalIons; }
    public void setNumOfTotalIons(int numOfTotalIons) { this.numOfTotalIons = numOfTotalIons; }
    public int getNumOfSpectrumMatchedIons() { return numOfSpectrumMatchedIons; }
    public void setNumOfSpectrumMatchedIons(int numOfSpectrumMatchedIons) { this.numOfSpectrumMatchedIons=numOfSpectrumMatchedIons;  }
    public double getMassDiffWithPrecursorIon() { return massDiffWithPrecursorIon; } // in dalton(with sign)
    public void setMassDiffWithPrecursorIon(double massDiffWithPrecursorIon) { this.massDiffWithPrecursorIon = massDiffWithPrecursorIon; }
    public void setNumTolTerm(int numTolTerm){ this.numTolTerm=numTolTerm; } 
    public void setNumMissedCleavages(int numMissedCleavages) { this.numMissedCleavages=numMissedCleavages; }
    public int getNumTolTerm() { return numTolTerm; }
    public int getNumMissedCleavages() { return numMissedCleavages; }
    
    public void addScore(PeptideMatchingScore score) { 
	if(scores==null){ scores=new HashMap<String, PeptideMatchingScore>(); }
	// A later score with the same id replaces the earlier one.
	scores.put(score.getId(), score);
    }
    public boolean hasScore(String scoreId){ return scores.containsKey(scoreId); }
    public PeptideMatchingScore getScore(String scoreId){ return scores.get(scoreId); }
    public Map<String, PeptideMatchingScore> getScores() { return scores; }
    
    @Override
    public String getStringValues(){ return scores.toString(); }

    @Override
    public PeakList annotateSpectrum(PSMFactory factory) throws HMapMSFileConverter.MS2HMSConvertException, ParseException, IOException { 
	// Unselected scans are not annotated; a warning is printed and an empty peak list returned.
	if(scan.isSelected()){
	    List<MassSpectrum> scans = scan.getSpectrumScans();
	    final int scanCount = scans.size();

	    PeakList peaklist= null;
	    // With no spectra there is nothing to annotate, so an empty list is returned.
	    if(scanCount==0){ 
		System.err.println("no spectrum scan found");
	        return PeakListImpl.emptyInstance(); 
	    }
	    else if(scanCount>1){
		// Several spectra are merged into one list, which takes the first spectrum's precursor so
		// the charge read below is defined; the cast requires merge to yield a PeakListImpl.
		peaklist = PL_UTILS.merge(MassSpectrumImpl.TO_PEAKLISTS.transform(scans));
		PeakListSetter.getInstance().setPrecursor((PeakListImpl)peaklist, scans.get(0).getPeakList().getPrecursor());
	    }else peaklist = scans.get(0).getPeakList();

	    // The peptide is protonated to the precursor charge so the factory matches ions at that
	    // charge.
	    Peptide precursor = new Peptide.Builder(peptide.getPeptide())
		.protons( peaklist.getPrecursor().getCharge() ).build();
	    // Any failure in the factory is reported and turned into an empty list, not rethrown.
	    try{ factory.process(precursor, peaklist); }
	    catch(Exception e){ 
		System.err.println("Warning: "+e.getMessage()+": prec="+precursor+", scan="+scan.getId());
		return PeakListImpl.emptyInstance();
	    }

	    PeakListSetter setter = PeakListSetter.getInstance();
	    // Read only after process has run; the factory's updated list replaces the input, and its
	    // precursor becomes a peak built from the peptide at the same charge.
	    PeakList pl = factory.getUpdatedExpPeakList();
    	    Peak precPeak =  new PeakImpl.Builder(peptide.getPeptide())
    		.charge(peaklist.getPrecursor().getCharge())
    		.build();
    	    setter.setPrecursor((PeakListImpl)pl, precPeak);
	    
	return pl;
	}else{
	    System.err.println("scan "+scan.getName()+" was not selected");
	    return PeakListImpl.emptyInstance();
	}
    }

    public String getValue(String param){ return null; }

    @SuppressWarnings("unchecked")
    @Override 
    public <T> TypedDatum<T> getTypedVariable(String param, TypedDatum.Type<T> type){
	// Null when no scores exist or none has this id.
	PeptideMatchingScore pmScore = scores==null ? null : scores.get(param);
	if(pmScore!=null){
	    // The stored score is returned only if its value fits the requested type; otherwise the
	    // exception names the type and its format pattern.
	    if(type.isValidType(pmScore.getScore().getValue()))
		return (TypedDatum<T>) pmScore.getScore();
	    else{
		throw new IllegalArgumentException(param+": incompatible type, "
			+"'"+type.getName()+"'"+" format = "+type.getFormat().pattern());
	    }
	}
	return null;
    }

    @Override
    public TypedDatum<?> getVariable(String param){
	if(scores==null || !scores.containsKey(param)) return null;
        PeptideMatchingScore pmScore = scores.get(param); 
        return pmScore.getScore();
    }

    @Override
    public boolean equals(Object o){ 
	// Compared by id only, so matches of the same scan, peptide, search and rank are equal even
	// with different scores.
	if(o instanceof PSMResultsImpl)	
	    return getId().equals(((Registrable)o).getId());
	
	return false;
    }
    
    @Override
    public int hashCode(){ return getId().hashCode(); } 

    @Override
    public String toString(){ 
	return getId()+" ("+scores+")"; }
}
