/*
 * Parses MGF text in a single forward pass over one reader. The constructor consumes everything
 * before the first "begin ions" line. hasNext() then scans to the next block start and sets
 * tmpHasNext. next() depends on that flag: it clears the flag and reads lines up to "end ions".
 * The reader and the flag are shared fields, so every iterator from the same parser draws from one
 * stream position.
 */
package org.jalvifen.jpl.experimental.ms.lcmsms.readers;

import java.io.BufferedReader;
import java.io.Closeable;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.jalvifen.jpl.commons.ms.peak.JPLCharge;
import org.jalvifen.jpl.experimental.ms.peak.JPLExpMSPeakLC;
import org.jalvifen.jpl.experimental.ms.peaklist.JPLFragmentationSpectrum;
import org.jalvifen.jpl.experimental.ms.peaklist.JPLMS1LCSpectrum;
import org.jalvifen.jpl.utils.iterator.JPLIterable;

/**
 * Reads an MGF stream in one pass. The header before the first "begin ions" line supplies the
 * title (from COM=), "#" comment lines, a default charge and optional peaks. The iterator then
 * turns each BEGIN IONS...END IONS block into one MS2 spectrum. The reader, and so the stream, is
 * closed when iteration reaches the end of the stream, or by close().
 */
public class JPLSpectrumParserMGF implements JPLIterable<JPLFragmentationSpectrum>, Closeable {

	
	private BufferedReader reader = null;
	private int defaultCharge;
	/**
	 * The \s* after '=' drops leading blanks, so "COM= run 5" yields the title "run 5"; trailing
	 * blanks stay in the group.
	 */
	private Pattern patCom = Pattern.compile("COM=\\s*(.*)");
	private Pattern patComments = Pattern.compile("#.+");
	private Pattern patTitle = Pattern.compile("TITLE=\\s*(.*)");
	private Pattern patCharge = Pattern.compile("CHARGE=\\s*(.*)");
	/**
	 * Group 1 is the mass, group 2 the optional remainder starting with whitespace, and group 3
	 * its first token; "PEPMASS=445.12 1200 2+" gives "445.12", " 1200 2+", "1200", while
	 * "PEPMASS=445.12" leaves groups 2 and 3 null.
	 */
	private Pattern patPepmass = Pattern.compile("PEPMASS=\\s*([\\d\\.]+)(\\s+([\\d\\.\\?]+).*)?\\s*");
	/**
	 * The line must start with two numbers made of digits and dots, split by whitespace; trailing
	 * text is ignored, so "300.1 50 1+" gives 300.1 and 50.
	 */
	private Pattern patPeak = Pattern.compile("([\\d\\.]+)\\s+([\\d\\.]+).*");

	// true when a "begin ions" line has been read but its spectrum not yet parsed
	private boolean tmpHasNext = false;
	/**
	 * title is set only by a header COM= line, with the last one winning; TITLE= lines inside
	 * blocks go to each spectrum instead.
	 */
	private String title, headComments;
	private JPLMS1LCSpectrum pmfSpectrum;
	
	Log log = LogFactory.getLog(this.getClass());
	
	//==============================================================================================
	// CONSTRUCTORS
	//==============================================================================================

	public JPLSpectrumParserMGF(InputStream in) {
		this.reader = new BufferedReader(new InputStreamReader(in));
		try {
			// Construction already consumes the stream up to and including the first "begin ions"
			// line, so tmpHasNext can be true before iteration starts.
			this.readHead();
		} catch (IOException e) {
			throw new UnsupportedOperationException(e);
		}
	}

	public JPLSpectrumParserMGF(String filename) throws FileNotFoundException {
		this(new FileInputStream(filename));
	}

	private void readHead() throws IOException {
				
		ArrayList<Double> a_masses = new ArrayList<Double>();
		ArrayList<Double> a_intensities = new ArrayList<Double>();
		String line;
		Matcher matcher;
		StringBuilder sbuilder = new StringBuilder();
		
		while ((line = reader.readLine()) != null) {
			// The match is case-insensitive and on the line prefix only; leading spaces prevent
			// it.
			if (line.toLowerCase().startsWith("begin ions")) {
				this.tmpHasNext = true;
				break;
			}

			// Checks run in a fixed order (COM, '#', CHARGE, peak), and the first match wins;
			// lines matching none, such as a header TITLE= or PEPMASS=, are skipped.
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
				// A later header CHARGE overwrites an earlier one; the value becomes the starting
				// charge of each precursor built in next().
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

					// A pending block is either reported by hasNext() or found by it; at end of
					// stream null is returned instead of an exception. Clearing the flag makes the
					// following hasNext() scan past this block rather than report it again.
					if (!hasNext()) return null;
					tmpHasNext = false;

					// Reading stops at "end ions" or at end of stream, so an unterminated last
					// block still yields a spectrum from the lines read.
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
							if (matcher.group(2) == null) {
								intensity = 1.0;
							} else {
								// "PEPMASS=445.12 ?" gives group 3 "?", and the intensity falls
								// back to 1.0, as when it is absent.
								if (matcher.group(3).equals("?")) {
									intensity = 1.0;
								} else {
									intensity = Double.parseDouble(matcher.group(3));
								}
							}
							precursor = new JPLExpMSPeakLC(m, intensity);
							// The default is read at this moment, so changing it between next()
							// calls affects only later spectra; with no header CHARGE it is 0.
							precursor.setChargeState(getDefaultChargeState());
							continue;
						}

						matcher = patCharge.matcher(line);
						if (matcher.matches()) {
							charge = matcher.group(1);
							continue;
						}
						
						matcher = patPeak.matcher(line);
						if (matcher.matches()) {
							a_masses.add(Double.parseDouble(matcher.group(1)));
							a_intensities.add(Double.parseDouble(matcher.group(2)));
						} 
					}  

					int n = a_masses.size();
					double [] masses = new double [n];
					double [] intensities = new double [n];

					for (int i = 0; i < n; i++) {
						masses[i] = a_masses.get(i);
						intensities[i] = a_intensities.get(i);
					}
					
					// Applied after the loop, so a CHARGE line in the block overrides the default
					// whether it comes before or after PEPMASS. A block without PEPMASS has no
					// precursor to take it.
					if (charge != null && precursor != null) {
						precursor.setChargeState(JPLCharge.string2chargestate(charge));
					}

					// Precursor and title stay null when the block had no PEPMASS or TITLE line.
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

				if (tmpHasNext) return true;
				// close() sets reader to null, so iteration then ends without reading.
				if (reader == null) return false;

				try {

					String line;

					while ((line = reader.readLine()) != null) {
						if (line.toLowerCase().startsWith("begin ions")) {
							
							tmpHasNext = true;
							
							return true;
						}				
					}
					// Closing at end of stream releases the input once iteration is exhausted;
					// later calls stop at the null check above.
					close();
				} catch (IOException e) {
					throw new UnsupportedOperationException(e);
				}

				return false;
			}
		};
	}

	/**
	 * Closes the reader; iteration then ends.
	 */
	@Override
	public void close() throws IOException {
		// Clearing the flag stops hasNext() from reporting a block that was detected but not yet
		// parsed.
		tmpHasNext = false;
		if (reader != null) reader.close();
		reader = null;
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
