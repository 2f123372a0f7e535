/*
 * Parses MGF text in one forward pass, in two stages: the constructor consumes the header up to
 * the first "begin ions" line, then an iterator turns each block into an MS2 spectrum. hasNext()
 * and next() share the reader and the tmpHasNext flag, so they advance one common stream position.
 * Each block's PEPMASS line carries mass, intensity and charge as separate fields.
 */
package org.jalvifen.jpl.experimental.ms.lcmsms.readers;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.jalvifen.jpl.commons.ms.peak.JPLCharge;
import org.jalvifen.jpl.experimental.ms.peak.JPLExpMSPeakLC;
import org.jalvifen.jpl.experimental.ms.peaklist.JPLFragmentationSpectrum;
import org.jalvifen.jpl.experimental.ms.peaklist.JPLMS1LCSpectrum;
import org.jalvifen.jpl.utils.iterator.JPLIterable;

public class JPLSpectrumParserMGFSmileMS implements JPLIterable<JPLFragmentationSpectrum> {

	private BufferedReader reader = null;
	private int defaultCharge;
	/**
	 * No whitespace is trimmed after '=', so "COM= run" yields the title " run", and CHARGE values
	 * keep their leading blanks.
	 */
	private Pattern patCom = Pattern.compile("COM=(.*)");
	private Pattern patComments = Pattern.compile("#.+");
	private Pattern patTitle = Pattern.compile("TITLE=(.*)");
	private Pattern patCharge = Pattern.compile("CHARGE=(.*)");
	/**
	 * The mass must be followed by whitespace, and groups 2 and 3 may be empty; "PEPMASS=445.12
	 * 1200 2" gives "445.12", "1200", "2", while "PEPMASS=445.12 " gives "445.12", "", "".
	 */
	private Pattern patPepmass = Pattern.compile("\\s*PEPMASS\\=([\\d|\\?\\.]*)\\s+([\\d|\\?\\.]*)\\s*(.*)");// smileMs
	/**
	 * The intensity may carry an exponent, e.g. "5", "1200" or "1.5E3".
	 */
	private Pattern patPeak = Pattern.compile("([\\d\\.]+)\\s+([\\d\\.]+[E\\d]*).*");

	// true when a "begin ions" line has been read but its spectrum not yet parsed
	private boolean tmpHasNext = false;
	/**
	 * Set only from a header COM= line; each block's TITLE= goes to its own spectrum.
	 */
	private String title;
	private String headComments;
	private JPLMS1LCSpectrum pmfSpectrum;
    
	//==============================================================================================
	// CONSTRUCTORS
	//==============================================================================================

	public JPLSpectrumParserMGFSmileMS(InputStream in) {
		this.reader = new BufferedReader(new InputStreamReader(in));
		try {
			// Construction reads up to the first "begin ions", so tmpHasNext may already be true.
			this.readHead();
		} catch (IOException e) {
			throw new UnsupportedOperationException(e);
		}
	}

	private void readHead() throws IOException {

		ArrayList<Double> a_masses = new ArrayList<Double>();
		ArrayList<Double> a_intensities = new ArrayList<Double>();
		String line;
		Matcher matcher;
		StringBuilder sbuilder = new StringBuilder();

		while ((line = reader.readLine()) != null) {

			// The match is case-insensitive and on the prefix only; a line with leading spaces is
			// not a block start.
			if (line.toLowerCase().startsWith("begin ions")) {
				this.tmpHasNext = true;
				break;
			}

			matcher = patCom.matcher(line);
			if (matcher.matches()) {
				this.setTitle(matcher.group(1));
				continue;
			}
			
			matcher = patComments.matcher(line);
			if (matcher.matches()) {
				sbuilder.append(line);
				sbuilder.append("\n");
				continue;
			}

			matcher = patCharge.matcher(line);
			if (matcher.matches()) {
				// The value is only stored and returned by getDefaultChargeState(); next() takes
				// precursor charges from PEPMASS or from a CHARGE line in the block.
				this.setDefaultChargeState(JPLCharge.string2chargestate(matcher.group(1)));
				continue;
			}

			matcher = patPeak.matcher(line);
			if (matcher.matches()) {
				a_masses.add(Double.parseDouble(matcher.group(1)));
				a_intensities.add(Double.parseDouble(matcher.group(2)));
			} 			
		}  

		this.setHeadComments(sbuilder.toString());

		int n = a_masses.size();
		if (n > 0) {

			double [] masses = new double [n];
			double [] intensities = new double [n];

			for (int i = 0; i < n; i++) {
				masses[i] = a_masses.get(i);
				intensities[i] = a_intensities.get(i);
			}

			this.pmfSpectrum = new JPLMS1LCSpectrum(masses, intensities);
			this.pmfSpectrum.setTitle(this.title);

		} else {
			// null tells callers the header held no peak lines.
			this.pmfSpectrum = null;
		}
	}

	@Override
	public JPLIterator<JPLFragmentationSpectrum> iterator() {

		return new JPLIterator<JPLFragmentationSpectrum>() {

			@Override
			public JPLFragmentationSpectrum next() {

				try {
					String line;
					String title = null;
					JPLExpMSPeakLC precursor = null;
					ArrayList<Double> a_masses = new ArrayList<Double>();
					ArrayList<Double> a_intensities = new ArrayList<Double>();
					String charge = null;
					Matcher matcher;

					// If hasNext() finds no block start, null is returned. Clearing the flag makes
					// the next hasNext() scan forward past this block.
					if (!hasNext()) return null;
					tmpHasNext = false;

					while ((line = reader.readLine()) != null) {

						if (line.toLowerCase().startsWith("end ions")) {
							break;
						}

						matcher = patTitle.matcher(line);
						if (matcher.matches()) {
							title = matcher.group(1);
							continue;
						}

						matcher = patPepmass.matcher(line);
						if (matcher.matches()) {
							double m = Double.parseDouble(matcher.group(1));
							double intensity;
							// An empty or "?" intensity field gives 1.0; "PEPMASS=445.12 ? 2"
							// yields intensity 1.0 and charge 2.
							if ("".equals(matcher.group(2)) || "?".equals(matcher.group(2))) {
								intensity = 1.0;
							} else {
								intensity = Double.parseDouble(matcher.group(2));
							}
							precursor = new JPLExpMSPeakLC(m, intensity);
							// The charge field is read with Integer.parseInt; when it is empty or
							// "?" the charge is 1, so "PEPMASS=445.12 1200" yields charge 1.
							if (!"".equals(matcher.group(3)) && !"?".equals(matcher.group(3))) {
								precursor.setChargeState(Integer.parseInt(matcher.group(3)));
							} else {
								precursor.setChargeState(1);
							}
							continue;
						}

						matcher = patCharge.matcher(line);
						if (matcher.matches()) {
							// Applied after the loop, so a CHARGE line before or after PEPMASS
							// overrides the PEPMASS charge.
							charge = matcher.group(1);
							continue;
						}

						matcher = patPeak.matcher(line);
						if (matcher.matches()) {
							a_masses.add(Double.parseDouble(matcher.group(1)));
							a_intensities.add(Double.parseDouble(matcher.group(2)));
						} 
					}  

					// One entry per peak line; a block with no peaks gives empty arrays.
					int n = a_masses.size();
					double [] masses = new double [n];
					double [] intensities = new double [n];

					for (int i = 0; i < n; i++) {
						masses[i] = a_masses.get(i);
						intensities[i] = a_intensities.get(i);
					}

					// Without a PEPMASS line there is no precursor, so a CHARGE value in that
					// block is dropped.
					if (charge != null && precursor != null) {
						precursor.setChargeState(JPLCharge.string2chargestate(charge));
					}

					// Precursor and title remain null when the block lacks PEPMASS or TITLE.
					JPLFragmentationSpectrum spectrum = new JPLFragmentationSpectrum(masses, intensities);
					spectrum.setPrecursor(precursor);
					spectrum.setMsLevel(2);
					spectrum.setTitle(title);

					return spectrum;

				} catch (IOException e) {
					throw new UnsupportedOperationException(e);
				}
			}

			@Override
			public boolean hasNext() {

				// A block start already consumed by readHead() or by an earlier hasNext() is
				// reported without reading.
				if (tmpHasNext) return true;

				try {

					String line;

					// Lines before the next "begin ions" are discarded; reaching end of stream
					// returns false.
					while ((line = reader.readLine()) != null) {
						if (line.toLowerCase().startsWith("begin ions")) {

							tmpHasNext = true;

							return true;
						}				
					}
				} catch (IOException e) {
					throw new UnsupportedOperationException(e);
				}

				return false;
			}
		};
	}

	//==============================================================================================
	// GETTERS / SETTERS
	//==============================================================================================

	public int getDefaultChargeState() {
		return defaultCharge;
	}

	public void setDefaultChargeState(int defaultCharge) {
		this.defaultCharge = defaultCharge;
	}

	public String getTitle() {
		return title;
	}

	private void setTitle(String title) {
		this.title = title;
	}

	public String getHeadComments() {
		return headComments;
	}

	private void setHeadComments(String headComments) {
		this.headComments = headComments;
	}

	public JPLMS1LCSpectrum getPmfSpectrum() {
		return pmfSpectrum;
	}

}
