// Stands in for jmzml (uk.ac.ebi.jmzml, not served here): only what JPLRunLcmsmsReaderMZML calls.
package uk.ac.ebi.jmzml.xml.io;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;

import uk.ac.ebi.jmzml.model.mzml.BinaryDataArray;
import uk.ac.ebi.jmzml.model.mzml.CVParam;
import uk.ac.ebi.jmzml.model.mzml.MzML;
import uk.ac.ebi.jmzml.model.mzml.ParamGroup;
import uk.ac.ebi.jmzml.model.mzml.Precursor;
import uk.ac.ebi.jmzml.model.mzml.PrecursorList;
import uk.ac.ebi.jmzml.model.mzml.Run;
import uk.ac.ebi.jmzml.model.mzml.SelectedIonList;
import uk.ac.ebi.jmzml.model.mzml.Spectrum;
import uk.ac.ebi.jmzml.model.mzml.SpectrumDescription;
import uk.ac.ebi.jmzml.model.mzml.SpectrumList;

/**
 * Reads the spectra of an mzML 1.0 file with the JDK's XML parser. An absent spectrumDescription,
 * scan or precursorList reads as one without cvParams or precursors.
 */
public class MzMLUnmarshaller {

	private File file;

	public MzMLUnmarshaller(File file) {
		this.file = file;
	}

	/**
	 * @throws IllegalStateException if the file cannot be read or is no XML
	 */
	public MzML unmarshall() {
		Document document;
		try {
			document = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(file);
		} catch (ParserConfigurationException | SAXException | IOException e) {
			throw new IllegalStateException("cannot read " + file, e);
		}
		Map<String, Spectrum> spectraById = new HashMap<String, Spectrum>();
		List<Spectrum> spectra = new ArrayList<Spectrum>();
		NodeList nodes = document.getElementsByTagName("spectrum");
		for (int i = 0; i < nodes.getLength(); i++) {
			Element element = (Element) nodes.item(i);
			Element description = child(element, "spectrumDescription");
			List<Precursor> precursors = new ArrayList<Precursor>();
			for (Element precursor : children(child(description, "precursorList"), "precursor")) {
				List<ParamGroup> ions = new ArrayList<ParamGroup>();
				for (Element ion : children(child(precursor, "selectedIonList"), "selectedIon")) {
					ions.add(new ParamGroup(cvParams(ion)));
				}
				precursors.add(new Precursor(precursor.getAttribute("spectrumRef"), spectraById, new SelectedIonList(ions)));
			}
			List<BinaryDataArray> arrays = null;
			Element arrayList = child(element, "binaryDataArrayList");
			if (arrayList != null) {
				arrays = new ArrayList<BinaryDataArray>();
				for (Element array : children(arrayList, "binaryDataArray")) {
					arrays.add(new BinaryDataArray(cvParams(array), child(array, "binary").getTextContent()));
				}
			}
			Spectrum spectrum = new Spectrum(element.getAttribute("id"), cvParams(element), new SpectrumDescription(
					new ParamGroup(cvParams(child(description, "scan"))), new PrecursorList(precursors)), arrays);
			spectraById.put(spectrum.getId(), spectrum);
			spectra.add(spectrum);
		}
		return new MzML(new Run(new SpectrumList(spectra)));
	}

	private static List<CVParam> cvParams(Element parent) {
		List<CVParam> cvParams = new ArrayList<CVParam>();
		for (Element e : children(parent, "cvParam")) {
			cvParams.add(new CVParam(e.getAttribute("accession"), e.getAttribute("name"), e.getAttribute("value"),
					e.getAttribute("unitName")));
		}
		return cvParams;
	}

	/**
	 * The child elements of that name (none when the parent is null).
	 */
	private static List<Element> children(Element parent, String name) {
		List<Element> children = new ArrayList<Element>();
		for (Node node = parent == null ? null : parent.getFirstChild(); node != null; node = node.getNextSibling()) {
			if (node.getNodeType() == Node.ELEMENT_NODE && node.getNodeName().equals(name)) {
				children.add((Element) node);
			}
		}
		return children;
	}

	private static Element child(Element parent, String name) {
		List<Element> children = children(parent, name);
		return children.isEmpty() ? null : children.get(0);
	}
}
