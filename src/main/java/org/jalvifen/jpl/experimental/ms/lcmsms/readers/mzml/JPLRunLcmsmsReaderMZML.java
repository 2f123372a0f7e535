/*
 * Reads an mzML file into a JPLRunLcmsms. Level 1 spectra become JPLMS1LCSpectrum with a retention
 * time, and level 2 and above become JPLFragmentationSpectrum with a precursor peak carrying mass,
 * intensity, charge and retention time. A map from mzML spectrum id to MS1 spectrum is filled as
 * spectra are read in file order, and resolves each precursor's spectrum reference into a parent
 * link, so a parent is found only if it appears earlier in the file. The chromatogram methods work
 * on a run already filled by buildRunImpl.
 */
package org.jalvifen.jpl.experimental.ms.lcmsms.readers.mzml;

import java.io.File;
import java.util.HashMap;
import java.util.List;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.jalvifen.jpl.commons.ms.peak.JPLCharge;
import org.jalvifen.jpl.experimental.exceptions.JPLImpossibleToBuildChromatogram;
import org.jalvifen.jpl.experimental.exceptions.JPLIncompatibleRTUnitException;
import org.jalvifen.jpl.experimental.exceptions.JPLReaderException;
import org.jalvifen.jpl.experimental.ms.lcmsms.JPLChromatogramWithRef;
import org.jalvifen.jpl.experimental.ms.lcmsms.JPLExpSourceDescription;
import org.jalvifen.jpl.experimental.ms.lcmsms.JPLRetentionTime;
import org.jalvifen.jpl.experimental.ms.lcmsms.JPLRunLcmsms;
import org.jalvifen.jpl.experimental.ms.lcmsms.readers.JPLRunLcmsmsReader;
import org.jalvifen.jpl.experimental.ms.lcmsms.tools.JPLChromatogramTICBuilder;
import org.jalvifen.jpl.experimental.ms.lcmsms.tools.JPLChromatogramXICBuilder;
import org.jalvifen.jpl.experimental.ms.peak.JPLExpMSPeakLC;
import org.jalvifen.jpl.experimental.ms.peaklist.JPLFragmentationSpectrum;
import org.jalvifen.jpl.experimental.ms.peaklist.JPLMS1LCSpectrum;

import uk.ac.ebi.jmzml.model.mzml.BinaryDataArray;
import uk.ac.ebi.jmzml.model.mzml.BinaryDataArrayCoder;
import uk.ac.ebi.jmzml.model.mzml.CVParam;
import uk.ac.ebi.jmzml.model.mzml.MzML;
import uk.ac.ebi.jmzml.model.mzml.Precursor;
import uk.ac.ebi.jmzml.model.mzml.Spectrum;
import uk.ac.ebi.jmzml.xml.io.MzMLUnmarshaller;

public class JPLRunLcmsmsReaderMZML
    extends JPLRunLcmsmsReader
{
    /**
     * One logger per runtime class, so subclasses log under their own name.
     */
    Log log = LogFactory.getLog(this.getClass());

    @Override
    public JPLRunLcmsms buildRunImpl(String src)
        throws JPLReaderException {
        JPLRunLcmsms run = new JPLRunLcmsms();
        JPLExpSourceDescription source= new JPLExpSourceDescription();
        run.setSource(source);
        source.setTitle(src);
        // Unmarshalling happens before the try block, so a failure here is not wrapped into
        // JPLReaderException by the catch below.
        MzMLUnmarshaller um = new MzMLUnmarshaller(new File(src));
        MzML mz = um.unmarshall();
        // lecture spectres
        HashMap<String,JPLMS1LCSpectrum>  ms1Dico = new HashMap<String,JPLMS1LCSpectrum>();
        try {
            // Spectra are handled in document order, which is what lets ms1Dico hold every MS1
            // spectrum seen so far when a later MS2 spectrum looks up its parent.
            List<Spectrum> spectra = mz.getRun().getSpectrumList().getSpectrum();
            for (Spectrum mzmlSpectrum : spectra) {
                // check if MS1 or MS2
                int msLevel = // 1:MS 2:MS2
                    Integer.parseInt(BinaryDataArrayCoder.scanCVParamFromName(mzmlSpectrum.getCvParam(), "ms level").getValue());
                // A spectrum with no binary data list is dropped with a warning and the rest of
                // the run is still read.
                if (mzmlSpectrum.getBinaryDataArrayList() == null) {
                    log.warn("no BinaryDataArrasy, spectrum is skipped ["+mzmlSpectrum.getId()+"]");
                } else {
                    log.debug("spectrum ["+mzmlSpectrum.getId()+"]");
                    BinaryDataArray bdarray = BinaryDataArrayCoder.scanBinaryDataArrayFromName(mzmlSpectrum.getBinaryDataArrayList(), "m/z array");
                    // A missing m/z array aborts the whole read rather than skipping the one
                    // spectrum.
                    if (bdarray==null) throw new JPLReaderException("no m/z array data for spectrum ["+mzmlSpectrum.getId()+"]");
                    double[] masses = BinaryDataArrayCoder.binaryDataArray2doubles(bdarray);
                    double[] intensities = BinaryDataArrayCoder.binaryDataArray2doubles(BinaryDataArrayCoder.scanBinaryDataArrayFromName(mzmlSpectrum.getBinaryDataArrayList(), "intensity array"));
                    // An m/z array of length zero skips the spectrum, so the run never holds a
                    // spectrum with no peaks.
                    if (masses.length==0) {
                        log.warn("empty spectrum is skipped ["+mzmlSpectrum.getId()+"]");
                    } else {
                        // Only levels 1 and 2 or above are kept, so a spectrum whose level parses
                        // to 0 or a negative value is read but never added.
                        if (msLevel == 1) {
                            JPLMS1LCSpectrum sp = new JPLMS1LCSpectrum(masses, intensities);
                            run.addMS1Spectrum(sp);
                            // Keyed by the mzML id so fragmentation spectra can resolve their
                            // precursor's spectrum reference to this object.
                            ms1Dico.put(mzmlSpectrum.getId(), sp);
                            // rt
                            HashMap<String, CVParam> hparams = cvHash(mzmlSpectrum.getSpectrumDescription().getScan().getCvParam());
                            // If the scan has no parameter with this accession, the retention time
                            // is set to null.
                            sp.setRetentionTime(cvparam2retentionTime(hparams.get("MS:1000016")));
                            sp.setTitle(mzmlSpectrum.getId());
                        } else if (msLevel >= 2) {
                            JPLFragmentationSpectrum sp = new JPLFragmentationSpectrum(masses, intensities);
                            run.addFragmentationSpectrum(sp);
                            sp.setTitle(mzmlSpectrum.getId());
                            // The real level is stored, so an MS3 spectrum keeps level 3 even
                            // though it takes the same branch as MS2.
                            sp.setMsLevel(msLevel);
                            // precursor
                            if (mzmlSpectrum.getSpectrumDescription().getPrecursorList().getPrecursor().size() > 1) {
                                log.warn("spectrum [" + mzmlSpectrum.getId() + "] has multiple precursors - only the first one is taken into account");
                            }
                            // Only the first precursor and, below, its first selected ion are
                            // used; an empty list here throws and the read fails.
                            Precursor mzmlPrec = mzmlSpectrum.getSpectrumDescription().getPrecursorList().getPrecursor().get(0);
                            if (mzmlPrec.getSelectedIonList().getSelectedIon().size() > 1) {
                                log.warn("spectrum [" + mzmlSpectrum.getId() + "] has multiple selected ions - only the first one is taken into account");
                            }
                            HashMap<String, CVParam> hparams = cvHash(mzmlPrec.getSelectedIonList().getSelectedIon().get(0).getCvParam());
                            // The mass parameter is required, because a missing entry throws and
                            // fails the whole read. Intensity instead falls back to 0.0.
                            double mass = Double.parseDouble(hparams.get("MS:1000040").getValue());
                            double intensity = hparams.get("MS:1000042")==null?0.0:Double.parseDouble(hparams.get("MS:1000042").getValue());
                            JPLExpMSPeakLC precursor = new JPLExpMSPeakLC(mass, intensity);
                            sp.setPrecursor(precursor);
                            // charge
                            int chargestate = hparams.get("MS:1000041")==null?0:JPLCharge.string2chargestate(hparams.get("MS:1000041").getValue());
                            // A missing charge parameter gives charge state 0.
                            precursor.setChargeState(chargestate);
                            // rt
                            hparams = cvHash(mzmlSpectrum.getSpectrumDescription().getScan().getCvParam());
                            // The precursor's retention time comes from this fragmentation
                            // spectrum's own scan, not from the parent MS1 spectrum.
                            precursor.setRetentionTime(cvparam2retentionTime(hparams.get("MS:1000016")));
                            // parent (none when the precursor has no spectrumRef)
                            run.addChildrenLink(mzmlPrec.getSpectrum()==null?null:ms1Dico.get(mzmlPrec.getSpectrum().getId()), sp);
                        }
                        mzmlSpectrum.getSpectrumDescription().getScan();
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            // Every exception in the loop, including the JPLReaderException thrown for a missing
            // m/z array, is rethrown wrapped in a new JPLReaderException.
            throw new JPLReaderException(e);
        }

        return run;
    }


    /**
     * Indexes cvParams by accession. If two params share an accession, the later one in the list
     * wins.
     */
    private HashMap<String, CVParam> cvHash(List<CVParam> list)
    {
        HashMap<String, CVParam> h = new HashMap<String, CVParam>();
        for (CVParam cvp: list) {
            h.put(cvp.getAccession(), cvp);
        }
        return h;
    }

    /**
     * Maps a time cvParam to JPLRetentionTime by exact unit name. For example, value "12.5" with
     * unit "minute" gives 12.5 minutes. A null param or any other unit gives null, and the other
     * unit is also logged as an error.
     */
    private JPLRetentionTime cvparam2retentionTime(CVParam cvp) {
        if (cvp==null) return null;
        if (cvp.getUnitName().equals("minute")) return new JPLRetentionTime(Double.parseDouble(cvp.getValue()), JPLRetentionTime.RTUnit.minute);
        else if (cvp.getUnitName().equals("second")) return new JPLRetentionTime(Double.parseDouble(cvp.getValue()), JPLRetentionTime.RTUnit.second);
        else {
            log.error("unknown scan unit ["+cvp.getUnitName()+"]");
            return null;
        }

    }

    /**
     * Delegates to the TIC builder and stores its result on the run, so the run's spectra must
     * already be loaded by buildRunImpl.
     */
    @Override
    public void buildChromatogramTIC(JPLRunLcmsms run)
        throws JPLIncompatibleRTUnitException, JPLImpossibleToBuildChromatogram {
        JPLChromatogramTICBuilder chromatoBuilder = new JPLChromatogramTICBuilder();
        JPLChromatogramWithRef<JPLMS1LCSpectrum> chromato = chromatoBuilder.buildChromatogram(run);
        run.setChromatogramTIC(chromato);
    }

    /**
     * Same pattern as the TIC method, but the builder returns a chromatogram typed on
     * fragmentation spectra, which is stored as the run's XIC.
     */
    public void buildChromatogramXIC(JPLRunLcmsms run)
            throws JPLIncompatibleRTUnitException, JPLImpossibleToBuildChromatogram {
        JPLChromatogramXICBuilder chromatoBuilder = new JPLChromatogramXICBuilder();
        JPLChromatogramWithRef<JPLFragmentationSpectrum> chromato = chromatoBuilder.buildChromatogram(run);
        run.setChromatogramXIC(chromato);
    }

}
