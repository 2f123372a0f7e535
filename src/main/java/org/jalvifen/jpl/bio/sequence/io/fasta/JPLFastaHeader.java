package org.jalvifen.jpl.bio.sequence.io.fasta;

import java.util.ArrayList;
import java.util.List;

/**
 * object that refer to the header part of a fasta entry.
 * a List<String> is used to hold the info .
 * A valid header definition is defined by a JPLFastaHeaderFormat instance
 */
public class JPLFastaHeader {
	public static int READ_MODE = 1;
	public static int WRITE_MODE = 2;
	
	// list of info compounding the header.
	private List<String> infos;
	
	// points to the next item to be filled out
	private int nextIndex = 0;
	private int mode;
	
	// the format used to instantiate this object
	private JPLFastaHeaderFormat format;
	

	public JPLFastaHeader(String accNumber) {

		// setFormat creates the info list on its first call, so it must run before infos.add.
		setFormat(JPLFastaHeaderFormatManager.getDefaultFormat());
		infos.add(accNumber);
	}
	
	public JPLFastaHeader(String accNumber, JPLFastaHeaderFormat format) {

		// The accession number is first stored at the default format's field; setFormat then
		// moves it to the given format's accession position.
		this(accNumber);
		setFormat(format);
	}

	public JPLFastaHeader(String[] headerInfos, JPLFastaHeaderFormat format) {
		setFormat(format);
		// In read mode, fields are appended in order, so infos mirrors the split header.
		mode = READ_MODE;
		
		for (String info : headerInfos){
			addInfo(info);
		}
	}

	public void setFormat(JPLFastaHeaderFormat format) {
		if ( this.format == null){
			infos = new ArrayList<String>();
		}else{
			// move access number info (empty fields fill any gap before its new position).
			int anIndex = this.format.getAccessionNumberField();
			String accNumber = infos.remove(anIndex);
			while (infos.size() < format.getAccessionNumberField()) {
				infos.add("");
			}
			infos.add(format.getAccessionNumberField(), accNumber);
		}
		this.format = format; 
	}
	
	public String getAccessionNumber(){
		
		return infos.get(format.getAccessionNumberField());
	}

	public void addInfo(String info){

		if(mode == WRITE_MODE){
			
			// In write mode, the accession slot is stepped over so it is never overwritten.
			if(nextIndex == format.getAccessionNumberField()){
				++ nextIndex;
				infos.add(nextIndex, info);
			}else{
				infos.set(nextIndex, info);
			}
			++nextIndex;
			
		}else{ 
			infos.add(info);
		}
	}
	
	
	@Override
	public String toString(){

		StringBuilder sb = new StringBuilder();
		sb.append(">");
		for (String info : infos){
			sb.append(info).append(format.getDelimitor());
		}
		
		// Drops the delimiter appended after the last field.
		sb.deleteCharAt(sb.length()-1);
		
		return  sb.toString();
	}
}
