/*
 * Reads a FASTA file, plain or gzip-compressed, as a stream of entries that a Scanner splits on
 * the inherited newline-plus-'>' delimiter. Every read method takes one raw block through
 * nextBlock, so next, nextFastaHeader and nextFastaSequence share one position and mixing them
 * skips entries. An optional regex filter makes hasNext read ahead and park the first qualifying
 * block in lastBlock with consumeBlock set, which nextBlock hands over and clears. Header formats
 * come from setHeaderFormat or the inherited format manager.
 */
package org.jalvifen.jpl.bio.sequence.io.fasta;

import java.io.BufferedReader;
import java.io.Closeable;
import java.io.FileInputStream;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.Arrays;
import java.util.List;
import java.util.NoSuchElementException;
import java.util.Scanner;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.GZIPInputStream;

final public class JPLFastaReader extends JPLFastaStream implements	JPLFastaEntryIterator, Closeable {
	
	private static boolean FETCH_SEQUENCE = true;
	private Scanner scanner;
	private JPLFastaHeaderFormat format;
	private boolean isFetchSequence = FETCH_SEQUENCE;
	
	private BufferedReader br;
	private FileInputStream fis;
	private GZIPInputStream gzis;
	private InputStreamReader isr;

	private Pattern filter;
	private boolean skipBlock;

	public JPLFastaReader(String filename) throws IOException{		
		super(filename);
		setScanner(filename);
	}
	
	public void setHeaderFormat(JPLFastaHeaderFormat format){
		this.format = format;
	}
	
	private void setScanner(String filename)throws IOException{
		this.filename = filename;
		
		// Only the .gz suffix selects decompression; both branches decode with the platform
		// default charset.
		if (filename.endsWith(".gz")){
			fis = new FileInputStream(filename);
			gzis = new GZIPInputStream (fis);
			isr = new InputStreamReader(gzis);
			br = new BufferedReader (isr);
		}else{
			br = new BufferedReader(new FileReader(filename));
		}
		this.scanner = new Scanner(br);
		// For the text ">A\nMK\n>B\nGG" the Scanner yields ">A\nMK" and then "B\nGG".
		this.scanner.useDelimiter(ENTRY_DELIMITOR);
	}
	
	@Override
	public boolean hasNext() {

		boolean hasNext = scanner.hasNext();
		
		if ( filter != null ){
			
			// a matching block is already pending
			if (consumeBlock && lastBlock != null){
				return true;
			}
			
			boolean found; 
			
			// Blocks that fail the filter are read and dropped here, so hasNext itself advances
			// through the file.
			while(hasNext = scanner.hasNext()){
				
				lastBlock = scanner.next();
				Matcher m = filter.matcher(lastBlock);
				found = m.find();
				
				// A matching filter keeps blocks where the regex is found anywhere, header or
				// sequence lines alike; a skipping filter keeps only blocks where it is not found.
				if ( found && !skipBlock || 
					!found && skipBlock){
					
					consumeBlock = true;
					hasNext = true;
					break;
				}
			}
		}
		
		return hasNext;
	}
	
	private String lastBlock;
	private boolean consumeBlock;
	
	private String nextBlock(){
		String block = null;
		
		if( filter != null){
			
			// With nothing parked, hasNext is asked to fetch the next qualifying block; the
			// short-circuit avoids reading past a block already waiting.
			if(!consumeBlock && !hasNext()){
				throw new NoSuchElementException("no more fasta entry");
			}else{
				block = lastBlock;
				lastBlock = null;
				consumeBlock = false;
			}
		}else{
			block = scanner.next();
		}
		
		// only the first entry keeps its '>', the delimitor swallows the others'
		if(block.charAt(0) == '>'){
			return block.substring(1);
		}else{
			return block;
		}
	}
	
	@Override
	public JPLFastaEntry next() {
		
		String nextEntry = nextBlock();
		return scanEntry(nextEntry);
	}
	

	@Override
	public String nextFastaSequence() {
		
		String nextEntry = nextBlock();
		
		return JPLFastaEntry.block2Line(nextEntry, 1);
	}
	
	@Override
	public String nextFastaHeader() {

		String nextEntry = nextBlock();
		return getEntryHeader(nextEntry);
	}
	
	/**
	 * Closes the file; no entry can be read after.
	 */
	@Override
	public void close() {
		// Closing the Scanner closes the BufferedReader it wraps, and with it the reader and
		// stream chain beneath.
		scanner.close();
	}
	
	@Override
	public void remove() {
		throw new UnsupportedOperationException();
	}
	
	private JPLFastaEntry scanEntry(String fastaEntry){
		
		List<String> currentHeaderNSequence = getEntryHeaderNSequence(fastaEntry);
		String currentHeader =  currentHeaderNSequence.get(0);// isolate header 
		List<String> currentSequence =  currentHeaderNSequence.subList(1, currentHeaderNSequence.size());// isolate sequence
		
		// if the FastaReader is set up in <b>multiformat</b> mode then 
		// match each header against known formats
		if(isMultiFormatMode()){
			// In multi-format mode the format is chosen afresh for each header; otherwise the
			// first one found, or one set through setHeaderFormat, is kept for the rest of the
			// file.
			format = getHeaderFormat(currentHeader);
		}
		// if no format has been set yet, 
		// match the header against known formats
		if( format == null){
			format = getHeaderFormat(currentHeader);
		}
		// split header in sub fields using the found format
		String[] headerInfos = format.getInfos(currentHeader);
		
		// add sequence if requested
		String seq =null;
		// With fetching off the entry gets a null sequence, though the sequence lines were still
		// read and split.
		if( isFetchSequence ){
			seq = JPLFastaEntry.list2Line(currentSequence);
		}
		
		return new JPLFastaEntry (new JPLFastaHeader(headerInfos, format), seq);
	}
	
	public void setFetchSequenceMode(boolean fetchSequence){
		isFetchSequence = fetchSequence;
	}
	
	public String getEntryHeader(String fastaEntry){
		
		// A limit of 2 separates only the first line and leaves the sequence lines joined in the
		// unused second element.
		String[] fastaLines = fastaEntry.split("\n", 2);
		return fastaLines[0];
	}
	
	public List<String> getEntryHeaderNSequence(String fastaEntry){
		
		String[] fastaLines = fastaEntry.split("\n");
		return Arrays.asList(fastaLines);
	}
	
	public void setMatchingFilter (String regex){
		
		setFilter(regex, false);
	}
	
	public void setSkippingFilter(String regex){
		
		setFilter(regex, true);
	}
	
	private void setFilter(String regex, boolean skip) {
		if(regex==null || regex.length()==0){
			throw new IllegalArgumentException(regex+" : invalid regexp filter");
		}
		filter = Pattern.compile(regex);
		skipBlock = skip;
	}
}
