package org.jalvifen.jpl.bio.sequence.io.fasta;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

/**
 * A Fasta header is defined by a pattern (defined by a regex and a field delimitor pattern). 
 * 
 * Wrapper of a hashMap of {@link JPLFastaHeaderFormat}
 * Define a bunch of well know custom header format (this is not exhaustive). 
 */

public class JPLFastaHeaderFormatManager {


	
	private Map<String, JPLFastaHeaderFormat> formats;
	
	/**
	 * Its accession field is set in the later static block.
	 */
	public static JPLFastaHeaderFormat SWISSPROT_HEADER ;
	static {
		SWISSPROT_HEADER = new JPLFastaHeaderFormat(
				"swissprot",
				"^sp\\|.+$" ,
				'|');
	}
	
	static JPLFastaHeaderFormat defaultFormat = new  JPLFastaHeaderFormat(
			"default",
			"^.+$" ,
			'|');

	static{
		// default format must have an accession position defined
		defaultFormat.setAccessionNumberField(0);
		// see static block.
		SWISSPROT_HEADER.setAccessionNumberField(1);
	}


	/**
	 * Every manager starts with the default and swissprot formats, so it always holds at least
	 * two.
	 */
	public JPLFastaHeaderFormatManager() {

		this.formats = new HashMap<String, JPLFastaHeaderFormat>();
		
		this.formats.put(
				defaultFormat.getName() , 
				defaultFormat);

		this.formats.put(SWISSPROT_HEADER.getName(), SWISSPROT_HEADER);
	}

	public void addHeaderFormat(JPLFastaHeaderFormat format){

		// A duplicate name throws, but a duplicate regex is ignored and the earlier format is
		// kept.
		if(this.formats.containsKey(format.getName())){
			throw new IllegalStateException("format "+format.getName()+" already exists.");
			
		}else{
			if( ! isRegexAlreadyDefined(format.getRegEx())){
				this.formats.put(format.getName(), format);
			}
		}
	}
	
	public boolean isRegexAlreadyDefined( String regex){


		Iterator<JPLFastaHeaderFormat> formatsIter = formats.values().iterator();
		while (formatsIter.hasNext()) {
			JPLFastaHeaderFormat format = formatsIter.next();
			if(format.getRegEx().equals(regex)){
				return true;
			}
		}
		return false;
	}

	public static JPLFastaHeaderFormat getDefaultFormat(){
		return defaultFormat;
	}

	/**
	 * Tries to return the matching format of the current Fastaheader fragment. 
	 * Does not use the default format which matches any header 
	 * @param header
	 * @return the default format if no other format matches the header.
	 */
	public JPLFastaHeaderFormat getHeaderFormat(String header){

		// HashMap order is unspecified, so when several formats match, which one is returned is
		// not fixed.
		Iterator<JPLFastaHeaderFormat> formatsIter = formats.values().iterator();
		while (formatsIter.hasNext()) {
			JPLFastaHeaderFormat format = formatsIter.next();
			// The default format matches any header, so it is skipped here and only returned as
			// the fallback.
			if( ! format.getName().equals("default") ){
				if( format.isheaderSignatureMatch(header)){
					return format;
				}
			}
		}
		return getDefaultFormat();
	}
	
	public int getNumberOfFormats(){
		return formats.size();
	}
}
