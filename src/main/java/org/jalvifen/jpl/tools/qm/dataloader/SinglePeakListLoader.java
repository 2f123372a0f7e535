package org.jalvifen.jpl.tools.qm.dataloader;

import java.io.BufferedInputStream;
import java.io.EOFException;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.ObjectInputStream;

import org.jalvifen.jpl.core.ms.spectrum.PeakListImpl;
import org.jalvifen.jpl.core.ms.spectrum.PeakListSetter;
import org.jalvifen.jpl.core.ms.spectrum.peak.InvalidPeakException;
import org.jalvifen.jpl.core.ms.spectrum.peak.Peak;
import org.jalvifen.jpl.io.ms.MassSpectrum;
import org.jalvifen.jpl.tools.qm.misc.QMPrecursor;

/**
 * Loads single spectra of an HMap spectrum file (.hms) by id, reading the file at each load.
 */
public class SinglePeakListLoader {

	private final String hmsFile;

	public SinglePeakListLoader(String hmsFile) {
		this.hmsFile = hmsFile;
	}

	/**
	 * @return the first spectrum of the file with the id, its precursor made a {@link QMPrecursor}
	 *         (with the spectrum id) where it is another peak
	 * @throws IOException if the file cannot be read or has no spectrum with the id
	 * @throws InvalidPeakException if the precursor has no positive m/z or a negative intensity
	 */
	public MassSpectrum loadScan(int id) throws IOException, InvalidPeakException {
		try (ObjectInputStream in = new ObjectInputStream(new BufferedInputStream(new FileInputStream(hmsFile)))) {
			while (true) {
				MassSpectrum spectrum = (MassSpectrum) in.readObject();
				if (spectrum.getId() == id) {
					Peak precursor = spectrum.getPeakList().getPrecursor();
					if (!(precursor instanceof QMPrecursor)) {
						PeakListSetter.getInstance().setPrecursor((PeakListImpl) spectrum.getPeakList(),
								new QMPrecursor.Builder(precursor.getMz(), precursor.getIntensity()).charge(precursor.getCharge())
										.peptide(precursor.getPeptide()).spectrumId(id).build());
					}
					return spectrum;
				}
			}
		} catch (EOFException e) {
			throw new IOException("no spectrum " + id + " in " + hmsFile);
		} catch (ClassNotFoundException e) {
			throw new IOException("cannot read " + hmsFile, e);
		}
	}
}
