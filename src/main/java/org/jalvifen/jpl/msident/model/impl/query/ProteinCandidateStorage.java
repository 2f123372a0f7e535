/*
 * Process-wide lookup of FASTA entries by protein id, reached through a lazily created single
 * instance. The first entry stored for an id is kept and later ones for that id are ignored.
 * Lookups of unknown ids return null.
 */
package org.jalvifen.jpl.msident.model.impl.query;

import java.util.HashMap;
import java.util.Map;

import org.jalvifen.jpl.bio.sequence.io.fasta.JPLFastaEntry;

public class ProteinCandidateStorage {

    private static ProteinCandidateStorage instance;

    /**
     * Every caller of getInstance() shares this one map.
     */
    private Map<String, JPLFastaEntry> proteins = new HashMap<String, JPLFastaEntry>();

    private ProteinCandidateStorage() {
    }

    public static ProteinCandidateStorage getInstance(){
        if (instance == null)
            instance = new ProteinCandidateStorage();

        return instance;
    }

    public void addProteinEntry(String id, JPLFastaEntry entry){
        if (!proteins.containsKey(id))
            proteins.put(id, entry);
    }

    public JPLFastaEntry getProteinEntry(String id){
        if (proteins.containsKey(id))
            return proteins.get(id);
        else
            return null;
    }

}
