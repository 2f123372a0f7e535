package org.jalvifen.jpl.io.hadoop.ms;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectOutputStream;

import org.jalvifen.jpl.core.ms.spectrum.PeakListImpl;
import org.jalvifen.jpl.core.ms.spectrum.PeakListSetter;
import org.jalvifen.jpl.core.ms.spectrum.peak.InvalidPeakException;
import org.jalvifen.jpl.core.ms.spectrum.peak.PeakImpl;
import org.jalvifen.jpl.experimental.ms.lcmsms.readers.JPLSpectrumParserMGF;
import org.jalvifen.jpl.experimental.ms.peaklist.JPLFragmentationSpectrum;
import org.jalvifen.jpl.io.ms.MassSpectrumImpl;

/**
 * Converts an MGF file into an HMap file of {@link org.jalvifen.jpl.io.ms.MassSpectrum}s, one
 * record for each spectrum in MGF order, keyed by scan number: the spectrum's id is the start scan
 * of a title "base.start.end.charge", else its 1-based position in the file.
 */
public class HMapMSFileConverter {

	/**
	 * Thrown when an MGF spectrum cannot become a record.
	 */
	public static class MS2HMSConvertException extends Exception {

		private static final long serialVersionUID = 1L;

		public MS2HMSConvertException(String message, Throwable cause) {
			super(message, cause);
		}
	}

	private HMapMSFileConverter() {
	}

	/**
	 * @param mgfFile the MGF file to read
	 * @param hmsFile the HMap file to write
	 * @throws MS2HMSConvertException if a spectrum has no valid precursor or an unreadable charge;
	 *         no HMap file is left then, nor after an IOException
	 */
	public static void convert(File mgfFile, File hmsFile) throws MS2HMSConvertException, IOException {
		int position = 0;
		boolean converted = false;
		try (InputStream in = new FileInputStream(mgfFile);
				ObjectOutputStream out = new ObjectOutputStream(new BufferedOutputStream(new FileOutputStream(hmsFile)))) {
			for (JPLFragmentationSpectrum spectrum : new JPLSpectrumParserMGF(in)) {
				position++;
				if (spectrum.getPrecursor() == null) {
					throw new MS2HMSConvertException("no precursor (PEPMASS) in spectrum " + position + " of " + mgfFile, null);
				}
				double[] mzs = new double[spectrum.getNbPeak()];
				double[] intensities = new double[mzs.length];
				for (int i = 0; i < mzs.length; i++) {
					mzs[i] = spectrum.getMzAt(i);
					intensities[i] = spectrum.getIntensityAt(i);
				}
				PeakListImpl peakList = new PeakListImpl(mzs, intensities);
				PeakListSetter.getInstance().setPrecursor(peakList, new PeakImpl.Builder(
						spectrum.getPrecursor().getMz(), spectrum.getPrecursor().getIntensity())
						.charge(spectrum.getPrecursor().getChargeState()).build());
				out.writeObject(new MassSpectrumImpl.Builder(scanNumber(spectrum.getTitle(), position), mzs.length)
						.peakList(peakList).build());
			}
			converted = true;
		} catch (InvalidPeakException | NumberFormatException e) {
			throw new MS2HMSConvertException("cannot convert spectrum " + position + " of " + mgfFile, e);
		} finally {
			if (!converted) {
				hmsFile.delete();
			}
		}
	}

	/**
	 * @return the start scan of a title "base.start.end.charge", else the position
	 */
	private static int scanNumber(String title, int position) {
		String[] fields = title == null ? new String[0] : title.split("\\.");
		if (fields.length >= 4 && (fields[fields.length - 3] + fields[fields.length - 2] + fields[fields.length - 1]).matches("\\d+")) {
			return Integer.parseInt(fields[fields.length - 3]);
		}
		return position;
	}
}
