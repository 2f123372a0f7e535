package org.jalvifen.jpl.bio.sequence.io.fasta;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * definition for a fasta header format 
 * the basic format is defined by a regex (for match checking) and a delimitor (for splitting).
 * A  position number defines to witch field of the header the accession number refers to.
 * 
 */
public class JPLFastaHeaderFormat {
	private String name;
	private String regex;
	private Pattern pattern;
	
	private char delimitor;
	/**
	 * This is 0 until setAccessionNumberField is called.
	 */
	private int accessionNumberField;
	
	/**
	 * 
	 * @param name
	 * @param regex MUST start with a ^(for matches)
	 * 
	 * @param delimitor any char. |, + spaces are treated as special cases (specials names refers <b>' ' '|'</b>)
	 */
	public JPLFastaHeaderFormat(String name, String regex, char delimitor) {
		
		setName(name);
		setup(regex, delimitor);
	}
	
	private void setup(String regex, char delimitor){

		setAssertRegex(regex);
		setDelimitor(delimitor);
	}
	
	private void setName(String name) {
		this.name = name;
	}
	
	public String getName(){
		
		return this.name;
	}
	
	
	public char getDelimitor() {
		return delimitor;
	}
	
	/**
	 * 
	 * @param regex MUST start with a ^
	 */
	private void setAssertRegex(String regex) {
		
		this.regex = regex;
		// The pattern is compiled once here; an invalid regex makes the constructor throw
		// PatternSyntaxException.
		this.pattern = Pattern.compile(regex);
	}
	
	private void setDelimitor(char delimitor) {

		this.delimitor = delimitor;
	}

	public String getRegEx(){
		return this.regex;
	}
	
	/**
	 * Are the fasta header following the pattern ?
	 * @param header
	 * @return true if the pattern is found in the header
	 */
	public boolean isheaderSignatureMatch(String header){
		Matcher m = pattern.matcher(header);
		// find() accepts a match anywhere in the header, which is why the regex must start with ^
		// to anchor it.
		return m.find();
	}
	
	/**
	 * 
	 * @param header
	 * @param field
	 * @return the given field of the header, or null if the header does not match the format
	 */
	public final String getInfo(String header, int field){
		String sep = getPatternDelimitor();
	
		if ( isheaderSignatureMatch(header)){
		
			// The limit field+2 splits only as far as needed and leaves the rest unsplit. For
			// example, "sp|P1|NAME desc" with field 1 gives ["sp","P1","NAME desc"], and "P1" is
			// returned. field must be below the header's field count.
			return header.split(sep, field+2)[field];
		}else{
			return null;
		}

	}
	/**
	 * return the JavaRegEx pattern delimitor used to split string.
	 * @return
	 */
	private String getPatternDelimitor(){
		String sep="";
		
		// '|' and other regex metacharacters must be escaped; a space delimiter splits on any run of
		// whitespace.
		if(delimitor=='|'){
			sep = "\\|";
		}else if( delimitor == ' '){
			sep = "\\s+";
		}else{
			sep = Pattern.quote(Character.toString(delimitor));
		}
		return sep;
	}
	/**
	 * 
	 * @param header
	 * @return the fields of the header, or null if the header does not match the format
	 */
	public final String[] getInfos(String header){
		String sep = getPatternDelimitor();
		
		if ( isheaderSignatureMatch(header)){
			// Without a limit, split drops trailing empty fields.
			return header.split(sep);
		}else{
			return null;
		}
	}
	
	public void setAccessionNumberField(int field){
		this.accessionNumberField = field;
	}
	
	public int getAccessionNumberField(){
		return this.accessionNumberField;
	}
	
	/**
	 * Fetch the accession number within the header.
	 * @param header
	 * @return the accession number, or null if the header does not match the format
	 */
	public String getAccessionNumber(String header){
		
		return getInfo(header, accessionNumberField);
	}
	
	@Override
	public String toString(){

		StringBuilder sb = new StringBuilder ();
		
		sb.append("name = "+name+"\n");
		sb.append("regex = "+pattern+"\n");
		sb.append("delimitor = "+"\'"+delimitor+"\'"+"\n");
		
	
		return sb.toString();
	}
}
