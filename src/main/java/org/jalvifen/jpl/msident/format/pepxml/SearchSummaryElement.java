package org.jalvifen.jpl.msident.format.pepxml;

import java.util.ArrayList;
import java.util.List;

/**
 * A pepXML search_summary: the search engine, the mass types and the search id as attributes,
 * then its aminoacid_modification and parameter elements in the order they were added.
 */
public class SearchSummaryElement implements PepXMLElement {

	private String baseName;
	private String searchEngine;
	private String precursorMassType;
	private String fragmentMassType;
	private int searchId;
	private String outData;
	private String outDataType;
	private List<PepXMLElement> elements = new ArrayList<PepXMLElement>();

	public SearchSummaryElement(String baseName, String searchEngine, String precursorMassType,
			String fragmentMassType, int searchId) {

		this.baseName = baseName;
		this.searchEngine = searchEngine;
		this.precursorMassType = precursorMassType;
		this.fragmentMassType = fragmentMassType;
		this.searchId = searchId;
	}

	public void setOutData(String outData) {

		this.outData = outData;
	}

	public void setOutDataType(String outDataType) {

		this.outDataType = outDataType;
	}

	public void addElement(PepXMLElement element) {

		elements.add(element);
	}

	/**
	 * A parameter element: a name and a value.
	 */
	public static class Parameter implements PepXMLElement {

		private String name;
		private String value;

		public Parameter(String name, String value) {

			this.name = name;
			this.value = value;
		}

		@Override
		public String toPepXMLString() {

			return "<parameter name=\"" + name + "\" value=\"" + value + "\"/>";
		}
	}

	/**
	 * An aminoacid_modification element: the residue, the mass difference, the modified residue
	 * mass and whether the modification is variable ("Y") or fixed ("N").
	 */
	public static class AminoacidModification implements PepXMLElement {

		private String aminoacid;
		private double massDiff;
		private double mass;
		private boolean variable;

		public AminoacidModification(String aminoacid, double massDiff, double mass, boolean variable) {

			this.aminoacid = aminoacid;
			this.massDiff = massDiff;
			this.mass = mass;
			this.variable = variable;
		}

		@Override
		public String toPepXMLString() {

			return "<aminoacid_modification aminoacid=\"" + aminoacid + "\" massdiff=\"" + massDiff
					+ "\" mass=\"" + mass + "\" variable=\"" + (variable ? "Y" : "N") + "\"/>";
		}
	}

	@Override
	public String toPepXMLString() {

		StringBuilder sb = new StringBuilder();

		sb.append("<search_summary base_name=\"" + baseName + "\" search_engine=\"" + searchEngine + "\"");
		sb.append(" precursor_mass_type=\"" + precursorMassType + "\" fragment_mass_type=\"" + fragmentMassType + "\"");
		sb.append(" out_data_type=\"" + outDataType + "\" out_data=\"" + outData + "\"");
		sb.append(" search_id=\"" + searchId + "\">\n");

		for (PepXMLElement element : elements) {

			sb.append(element.toPepXMLString() + "\n");
		}

		sb.append("</search_summary>");

		return sb.toString();
	}
}
