/*
 * Holds the state the FASTA reader and writer share: the file path and an optional header-format
 * manager, created on the first addHeaderFormat. Format lookups fall back to the default format
 * while no manager exists.
 */
package org.jalvifen.jpl.bio.sequence.io.fasta;

import java.io.IOException;

public abstract class JPLFastaStream {

	// fasta header multi formats Manager instance  
	protected JPLFastaHeaderFormatManager headerFormatManager;
	
	// the working file path
	protected String filename;

	// entry changeover
	protected static String ENTRY_DELIMITOR = "\n>";

	public JPLFastaStream(String filename) throws IOException {

		if (filename == null) {
			throw new NullPointerException("filename has to be defined.");
		}

		setFilename(filename);
	}

	public String getFilename() {
		return filename;
	}

	public void setFilename(String filename) {
		this.filename = filename;
	}

	public void setHeaderFormatManager(JPLFastaHeaderFormatManager formatManager) {

		headerFormatManager = formatManager;
	}

	public void addHeaderFormat(JPLFastaHeaderFormat format) {

		if (headerFormatManager == null) {
			headerFormatManager = new JPLFastaHeaderFormatManager();
		}

		headerFormatManager.addHeaderFormat(format);
	}

	public boolean isMultiFormatMode() {

		if (headerFormatManager != null) {
			// A manager built by its constructor already holds the default and swissprot formats,
			// so any manager set here reports 2 and turns multi-format mode on.
			return headerFormatManager.getNumberOfFormats() > 1;
		} else {
			return false;
		}

	}

	public final JPLFastaHeaderFormat getHeaderFormat(String header) {

		if (headerFormatManager == null) {
			return JPLFastaHeaderFormatManager.getDefaultFormat();
		
		}else {
			return headerFormatManager.getHeaderFormat(header);
		}
	}
}
