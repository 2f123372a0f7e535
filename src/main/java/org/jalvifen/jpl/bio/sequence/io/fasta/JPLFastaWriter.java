/*
 * Collects entries in memory and writes them all, one line per entry's string form, when flush is
 * called.
 */
package org.jalvifen.jpl.bio.sequence.io.fasta;

import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.List;

/**
 * generate a fasta file. 
 * (see {@link JPLFastaEntry})
 */

public class JPLFastaWriter extends JPLFastaStream {

	private List<JPLFastaEntry> fastaEntries;

	
	public JPLFastaWriter(String filename) throws IOException {
		super(filename);

		fastaEntries = new ArrayList<JPLFastaEntry>();
	}
	
	public void addEntries(List<JPLFastaEntry> entries){
		
		fastaEntries.addAll(entries);
	}
	
	public void addEntry(JPLFastaEntry entry){
		
		fastaEntries.add(entry);
	}
	
	public void flush() throws IOException{
		
		// An empty buffer leaves the file untouched; otherwise FileWriter replaces its content,
		// and as the list is never cleared a second flush writes every entry again.
		if(fastaEntries != null && fastaEntries.size() > 0){
		
			PrintWriter pw = new PrintWriter(new FileWriter(filename));
			for(JPLFastaEntry entry : fastaEntries){
				
				pw.println(entry);
			}
			
			pw.flush();
			pw.close();
			// PrintWriter keeps its write errors until asked.
			if (pw.checkError()) {
				throw new IOException("could not write " + filename);
			}
		}
	}

}
