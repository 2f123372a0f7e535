package org.jalvifen.jpl.experimental.ms.lcmsms;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.jalvifen.jpl.experimental.ms.peaklist.JPLFragmentationSpectrum;
import org.jalvifen.jpl.experimental.ms.peaklist.JPLMS1LCSpectrum;

/**
 * An LC-MS/MS run: its source, its MS1 and fragmentation spectra in reading order, the links from
 * each MS1 spectrum to the fragmentation spectra of the ions it holds, and its chromatograms.
 */
public class JPLRunLcmsms {

	private JPLExpSourceDescription source;

	private List<JPLMS1LCSpectrum> ms1Spectra = new ArrayList<JPLMS1LCSpectrum>();

	private List<JPLFragmentationSpectrum> fragmentationSpectra = new ArrayList<JPLFragmentationSpectrum>();

	private Map<JPLMS1LCSpectrum, List<JPLFragmentationSpectrum>> children = new HashMap<JPLMS1LCSpectrum, List<JPLFragmentationSpectrum>>();

	private JPLChromatogramWithRef<JPLMS1LCSpectrum> chromatogramTIC;

	private JPLChromatogramWithRef<JPLFragmentationSpectrum> chromatogramXIC;

	public JPLExpSourceDescription getSource() {
		return source;
	}

	public void setSource(JPLExpSourceDescription source) {
		this.source = source;
	}

	public void addMS1Spectrum(JPLMS1LCSpectrum spectrum) {
		ms1Spectra.add(spectrum);
	}

	public List<JPLMS1LCSpectrum> getMS1Spectra() {
		return ms1Spectra;
	}

	public void addFragmentationSpectrum(JPLFragmentationSpectrum spectrum) {
		fragmentationSpectra.add(spectrum);
	}

	public List<JPLFragmentationSpectrum> getFragmentationSpectra() {
		return fragmentationSpectra;
	}

	/**
	 * Links a fragmentation spectrum to its parent MS1 spectrum; a null parent (none known) keeps the
	 * children of no parent.
	 */
	public void addChildrenLink(JPLMS1LCSpectrum parent, JPLFragmentationSpectrum child) {
		children.computeIfAbsent(parent, key -> new ArrayList<JPLFragmentationSpectrum>()).add(child);
	}

	/**
	 * The fragmentation spectra linked to the parent (null: to no parent), in linking order.
	 */
	public List<JPLFragmentationSpectrum> getChildren(JPLMS1LCSpectrum parent) {
		return children.getOrDefault(parent, Collections.<JPLFragmentationSpectrum>emptyList());
	}

	public JPLChromatogramWithRef<JPLMS1LCSpectrum> getChromatogramTIC() {
		return chromatogramTIC;
	}

	public void setChromatogramTIC(JPLChromatogramWithRef<JPLMS1LCSpectrum> chromatogramTIC) {
		this.chromatogramTIC = chromatogramTIC;
	}

	public JPLChromatogramWithRef<JPLFragmentationSpectrum> getChromatogramXIC() {
		return chromatogramXIC;
	}

	public void setChromatogramXIC(JPLChromatogramWithRef<JPLFragmentationSpectrum> chromatogramXIC) {
		this.chromatogramXIC = chromatogramXIC;
	}
}
