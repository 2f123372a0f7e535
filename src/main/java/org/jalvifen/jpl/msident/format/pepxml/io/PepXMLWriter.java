package org.jalvifen.jpl.msident.format.pepxml.io;

import java.io.File;
import java.io.IOException;
import java.util.Calendar;

import org.jalvifen.jpl.io.AbstractWriter;
import org.jalvifen.jpl.msident.format.pepxml.PepXMLElement;

/**
 * Writes pepXML elements into a file wrapped in a 'msms_pipeline_analysis' tag.
 */
public class PepXMLWriter extends AbstractWriter<PepXMLElement> {

	/**
	 * Only written when non-empty; open() emits the root tag before any entry, so set this before
	 * open().
	 */
	private String name;
	/**
	 * Captured once, when the writer is created, not when the file is opened.
	 */
	private String date = Calendar.getInstance().getTime().toString();
	private static String XSL_FILE = "/import/bc2/soft/app/TPP/4.4.0/Linux/schema/pepXML_std.xsl";
	
	/**
	 * set appending mode 
	 */
	private PepXMLWriter() {
		// Set in the only constructor, so every instance comes from newInstance() with this mode
		// on.
		enableAppendingMode(true);
	}
	
	public static PepXMLWriter newInstance() {
		return new PepXMLWriter();
	}

	/**
	 * sets the 'name' attribute for the 'msms_pipeline_analysis' tag
	 * @param name
	 */
	public void setName(String name) {
		this.name = name;
	}
	
	/**
	 * writes the XML header and the 'msms_pipeline_analysis' tag after the file is open.
	 * <code>file.getPath()</code> is used for the 'summary_xml' attribute
	 */
	@Override
	public void open(File file) throws IOException {
		// The file must be open before anything is printed. The header and root tag go first so
		// that every entry lands inside 'msms_pipeline_analysis'.
		super.open(file);
		printerHandler.println(openXMLHeader());
		printerHandler.println(openMSMSPipelineAnalysis(file.getPath()));
	}
	
	/**
	 * closes the 'msms_pipeline_analysis' tag
	 * @throws IOException
	 */
	@Override
	public void close() throws IOException {
		// A null file means open() was never called, so no root tag exists to close.
		if (file != null) {
			// Pending entries are flushed before the closing tag so they stay inside the root
			// element.
			if (entries.size() > 0)
				flush();
			printerHandler.println("</msms_pipeline_analysis>");
			printerHandler.flush();
			super.close();
		}
	}

	/**
	 * {@inheritDoc}
	 */
	public String toString(PepXMLElement entry) {
		// Each entry supplies its own pepXML text.
		return entry.toPepXMLString();
	}
	
	/**
	 * @return the XML declaration followed by the stylesheet instruction
	 */
	private static String openXMLHeader() {
		StringBuilder sb = new StringBuilder();
		sb.append("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n");
		sb.append("<?xml-stylesheet type=\"text/xsl\" href=\"" + XSL_FILE + "\"?>");
		return sb.toString();
	}
	
	/**
	 *  
	 *  <msms_pipeline_analysis date="${date}" summary_xml="${file.getPath}"
	 *  xmlns="http://regis-web.systemsbiology.net/pepXML"
	 *  xmlns:xsi="http://www.w3.org/2001/XMLSchema-instance"
	 *  xsi:schemaLocation="http://sashimi.sourceforge.net/schema_revision/pepXML/pepXML_v110.xsd">
	 */
	public String openMSMSPipelineAnalysis(String summaryXml) {
		StringBuilder sb = new StringBuilder();
		String xmlns = "http://regis-web.systemsbiology.net/pepXML";
		String xmlnsXsi = "http://www.w3.org/2001/XMLSchema-instance";
		String xsiSchemaLocation = "http://sashimi.sourceforge.net/schema_revision/pepXML/pepXML_v110.xsd";
		sb.append("<msms_pipeline_analysis date=\"" + date + "\" summary_xml=\"" + summaryXml + "\"");
		// Null or empty names are left out rather than written as an empty attribute.
		if (name != null && name.length() > 0) sb.append(" name=\"" + name + "\"");
		sb.append(" xmlns=\"" + xmlns + "\"");
		sb.append(" xmlns:xsi=\"" + xmlnsXsi + "\"");
		sb.append(" xsi:schemaLocation=\"" + xsiSchemaLocation + "\">");
		return sb.toString();
	}

}
