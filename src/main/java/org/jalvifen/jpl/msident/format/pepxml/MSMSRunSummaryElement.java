/*
 * Builds the text of an msms_run_summary pepXML element from three parts written in order: an
 * opening tag with run attributes, enzyme and search summaries; the spectrum queries; and the
 * closing tag. Base holds the opening and closing parts and forwards its setters to OpenElement.
 * SpectrumQueryListElement collects the queries. The outer toPepXMLString joins the three texts,
 * building each at call time, so all setters and additions must happen before it is called.
 */
package org.jalvifen.jpl.msident.format.pepxml;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public class MSMSRunSummaryElement implements PepXMLElement {

	private Base baseElement;
	private SpectrumQueryListElement spectrumQueryListElement;

	public MSMSRunSummaryElement(Base baseElement,
			SpectrumQueryListElement spectrumQueryListElement) {

		this.baseElement = baseElement;
		this.spectrumQueryListElement = spectrumQueryListElement;
	}

	/**
	 * Groups the opening and closing tags that surround the query list; the surrounding class asks
	 * it for each part separately.
	 */
	public static class Base {

		private OpenElement openElement;
		private CloseElement closeElement;

		public Base(String baseName, String rawDataType, String rawData) {

			openElement = new OpenElement(baseName, rawDataType, rawData);
			closeElement = new CloseElement();
		}

		public void setEnzyme(SampleEnzymeElement enzyme) {

			openElement.setEnzyme(enzyme);
		}

		public void addSearchSummary(SearchSummaryElement search) {

			openElement.addSearchSummary(search);
		}

		public void addSearchSummaries(Collection<SearchSummaryElement> searches) {

			openElement.addSearchSummaries(searches);
		}

		public String getBasename() {

			// Reads the inner element's private field directly, which Java allows inside the
			// enclosing class.
			return openElement.baseName;
		}

		public int getSearchSummaryNumber() {

			return openElement.getSearchSummaryNumber();
		}

		public void setMSManufacturer(String msManufacturer) {
			openElement.setMSManufacturer(msManufacturer);
		}

		public void setMSModel(String msModel) {
			openElement.setMSModel(msModel);
		}

		public void setMSIonization(String msIonization) {
			openElement.setMSIonization(msIonization);
		}

		public void setMSMassAnalyzer(String msMassAnalyzer) {
			openElement.setMSMassAnalyzer(msMassAnalyzer);
		}

		public void setMSDetector(String msDetector) {
			openElement.setMSDetector(msDetector);
		}

		public final OpenElement getOpenElement() {

			return openElement;
		}

		public final CloseElement getCloseElement() {

			return closeElement;
		}

		/**
		 * Non-static inner class, so it can only be created through a Base instance.
		 */
		public class OpenElement implements PepXMLElement {

			private String baseName;
			private String rawDataType;
			private String rawData;
			private String msManufacturer;
			private String msModel;
			private String msIonization;
			private String msMassAnalyzer;
			private String msDetector;

			private SampleEnzymeElement enzyme;
			/**
			 * Kept in insertion order, which is also the order the search summaries are written.
			 */
			private List<SearchSummaryElement> searchSummaryList;

			public OpenElement(String baseName, String rawDataType,
					String rawData) {

				this.baseName = baseName;
				this.rawDataType = rawDataType;
				this.rawData = rawData;
				searchSummaryList = new ArrayList<SearchSummaryElement>();
				// Every run starts with a default enzyme, so the opening tag always has a
				// sample_enzyme child even if setEnzyme is never called.
				enzyme = getDefaultSampleEnzyme();
			}

			private SampleEnzymeElement getDefaultSampleEnzyme() {

				SampleEnzymeElement se = new SampleEnzymeElement("trypsin");

				// Cuts after K or R ('C' sense), and the no-cut of P blocks a cut before proline.
				SampleEnzymeElement.Specificity spec = new SampleEnzymeElement.Specificity("KR", 'C');
				spec.setNoCut("P");

				se.addSpecificity(spec);

				return se;
			}

			public void setEnzyme(SampleEnzymeElement enzyme) {

				// Rejecting null here lets openMSMSRunSummary call enzyme.toPepXMLString() without
				// a check.
				if(enzyme == null) {

					throw new NullPointerException("cannot set an undefined sample enzyme");
				}

				this.enzyme = enzyme;
			}

			public void addSearchSummary(SearchSummaryElement search) {

				searchSummaryList.add(search);
			}

			public void addSearchSummaries(Collection<SearchSummaryElement> searches) {

				searchSummaryList.addAll(searches);
			}

			public int getSearchSummaryNumber() {

				return searchSummaryList.size();
			}

			public void setMSManufacturer(String msManufacturer) {
				this.msManufacturer = msManufacturer;
			}

			public void setMSModel(String msModel) {
				this.msModel = msModel;
			}

			public void setMSIonization(String msIonization) {
				this.msIonization = msIonization;
			}

			public void setMSMassAnalyzer(String msMassAnalyzer) {
				this.msMassAnalyzer = msMassAnalyzer;
			}

			public void setMSDetector(String msDetector) {
				this.msDetector = msDetector;
			}

			private String openMSMSRunSummary() {

				StringBuilder sb = new StringBuilder();

				sb.append("<msms_run_summary base_name=\""+baseName+"\"");
				// Each instrument attribute is written only when it is non-null and non-empty;
				// raw_data_type and raw_data are always written.
				if(msManufacturer!=null && msManufacturer.length()>0)
					sb.append(" msManufacturer=\""+msManufacturer+"\"");
				if(msModel!=null && msModel.length()>0)
					sb.append(" msModel=\""+msModel+"\"");
				if(msIonization!=null && msIonization.length()>0)
					sb.append(" msIonization=\""+msIonization+"\"");
				if(msMassAnalyzer!=null && msMassAnalyzer.length()>0)
					sb.append(" msMassAnalyzer=\""+msMassAnalyzer+"\"");
				if(msDetector!=null && msDetector.length()>0)
					sb.append(" msDetector=\""+msDetector+"\"");
				sb.append(" raw_data_type=\"" + rawDataType + "\"" +
						" raw_data=\"" + rawData + "\">\n")
				  .append(enzyme.toPepXMLString() + "\n");

				for(SearchSummaryElement search : searchSummaryList) {

					sb.append(search.toPepXMLString() + "\n");
				}
				// Drops the last character, which is always a newline because the enzyme line ends
				// with one. With no search summaries, the enzyme's newline is removed, so the
				// opening text never ends in a newline.
				sb.delete(sb.length()-1, sb.length());

				return sb.toString();
			}

			@Override
			public String toPepXMLString() {

				return openMSMSRunSummary();
			}
		}

		/**
		 * Holds no state and always yields the same fixed closing tag.
		 */
		public class CloseElement implements PepXMLElement {

			@Override
			public String toPepXMLString() {

				return "</msms_run_summary>";
			}
		}
	}

	public static class SpectrumQueryListElement implements PepXMLElement {

		private List<SpectrumQueryElement> spectrumQueryList;

		public SpectrumQueryListElement() {

			spectrumQueryList = new ArrayList<SpectrumQueryElement>();
		}

		public void addSpectrumQuery(SpectrumQueryElement query) {

			spectrumQueryList.add(query);
		}

		public void addSpectrumQueries(Collection<SpectrumQueryElement> queries) {

			spectrumQueryList.addAll(queries);
		}

		/**
		 * Returns the live list, so queries added through it also appear in the output.
		 */
		public List<SpectrumQueryElement> getList() {

			return spectrumQueryList;
		}

		@Override
		public String toPepXMLString() {

			StringBuilder sb = new StringBuilder();

			// Each query is followed by a newline; an empty list yields an empty string.
			for(SpectrumQueryElement query : spectrumQueryList) {

				sb.append(query.toPepXMLString() + "\n");
			}

			return sb.toString();
		}
	}

	public Base getBaseElement() {

		return baseElement;
	}

	public SpectrumQueryListElement getSpectrumQueryListElement() {

		return spectrumQueryListElement;
	}

	@Override
	public String toPepXMLString() {

		StringBuilder sb = new StringBuilder();

		sb.append(baseElement.getOpenElement().toPepXMLString());
		// The extra newline puts the closing tag on its own line. With queries present, the last
		// one already ends in a newline, so a blank line comes before the closing tag.
		sb.append(spectrumQueryListElement.toPepXMLString() + "\n");
		sb.append(baseElement.getCloseElement().toPepXMLString());

		return sb.toString();
	}
}
