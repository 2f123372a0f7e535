/*
 * Models an enzyme as a name plus a list of cleavage specificities. It renders them either as a
 * sample_enzyme element with one specificity child per entry, or as a compact string through
 * toString.
 */
package org.jalvifen.jpl.msident.format.pepxml;

import java.util.ArrayList;
import java.util.List;

public class SampleEnzymeElement implements PepXMLElement {

	private String name;
	private List<Specificity> specificities;

	public SampleEnzymeElement(String name) {

		this.name = name;
		specificities = new ArrayList<Specificity>();
	}

	public String getName() {

		return name;
	}

	public void setName(String name) {

		this.name = name;
	}

	public void addSpecificity(Specificity spec) {

		specificities.add(spec);
	}

	public static class Specificity implements PepXMLElement {

		private String cut;
		private String noCut;
		private char sense;

		/**
		 * Goes through setSense so that an invalid sense is rejected at construction.
		 */
		public Specificity(String cut, char sense) {

			setCut(cut);
			setSense(sense);
		}

		public void setSense(char sense) {

			// Only 'C' (cut after the residues) and 'N' (cut before them) are accepted; anything
			// else throws IllegalArgumentException.
			if(sense != 'C' && sense != 'N') {

				throw new IllegalArgumentException(sense + ": bad sense character (C|N)");
			}

			this.sense = sense;
		}

		public String getCuttingPattern() {

			return cut;
		}

		public void setCut(String cut) {

			this.cut = cut;
		}

		public void setNoCut(String nocut) {

			this.noCut = nocut;
		}

		@Override
		public String toString() {

			StringBuilder sb = new StringBuilder();

			// The bar marks the cleavage side. Cut "KR" with sense C and no-cut "P" gives "KR|^P",
			// while sense N gives "|KR^P".
			if(sense == 'N') {

				sb.append("|");
			}

			sb.append(cut);

			if(sense == 'C') {

				sb.append("|");
			}

			if(noCut != null && noCut.length() > 0) {

				sb.append("^" + noCut);
			}

			return sb.toString();
		}

		@Override
		public String toPepXMLString() {

			StringBuilder sb = new StringBuilder();

			sb.append("<specificity");

			sb.append(" cut=\"" + cut + "\"");

			// The no_cut attribute is left out when it is null or empty.
			if(noCut != null && noCut.length() > 0) {

				sb.append(" no_cut=\"" + noCut + "\"");
			}

			sb.append(" sense=\"" + sense + "\"");
			sb.append("/>");

			return sb.toString();
		}
	}

	@Override
	public String toString() {

		StringBuilder sb = new StringBuilder();

		// Uses the list's own toString, so the default trypsin prints as "trypsin=[KR|^P]".
		sb.append(name + "=");
		sb.append(specificities);

		return sb.toString();
	}

	@Override
	public String toPepXMLString() {

		StringBuilder sb = new StringBuilder();

		sb.append("<sample_enzyme name=\"" + name + "\">\n");

		for(Specificity spec : specificities) {

			sb.append(spec.toPepXMLString() + "\n");
		}

		sb.append("</sample_enzyme>");

		return sb.toString();
	}
}
