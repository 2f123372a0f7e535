package org.jalvifen.jpl.core.ms.spectrum.stat;

import gnu.trove.map.hash.TIntByteHashMap;
import gnu.trove.map.hash.TIntDoubleHashMap;

import org.jalvifen.jpl.core.ms.spectrum.stat.PeakListDistribution.DistType;

/**
 * Holds the MS1/MS2 bin maps, see {@link Ms1Ms2Bins}.
 */
public class Ms1Ms2DistHandler {

  /**
   * The values of the (MS1 bin, MS2 bin) pairs of one precursor charge. A pair has the key
   * ms2BinIndex * ms1BinNumber + ms1BinIndex. Each key has its own MS region type when the
   * distribution type is RAW_TO_SMOOTH_MAX_RATIO; otherwise all share the one stored at key 0.
   */
  public static class Ms1Ms2Bins {

    private final int               ms1Charge ;
    private final TIntDoubleHashMap bins ;
    private final TIntByteHashMap   msRegionTypes ;
    private final int               ms2BinNumber ;
    private final double            ms2BinWidth ;
    private final int               ms1BinNumber ;
    private final double            ms1BinWidth ;
    private final DistType          ms2DistType ;


    public Ms1Ms2Bins(int ms1Charge, TIntDoubleHashMap bins, TIntByteHashMap msRegionTypes, int ms2BinNumber,
        double ms2BinWidth, int ms1BinNumber, double ms1BinWidth, DistType ms2DistType) {

      this.ms1Charge = ms1Charge ;
      this.bins = bins ;
      this.msRegionTypes = msRegionTypes ;
      this.ms2BinNumber = ms2BinNumber ;
      this.ms2BinWidth = ms2BinWidth ;
      this.ms1BinNumber = ms1BinNumber ;
      this.ms1BinWidth = ms1BinWidth ;
      this.ms2DistType = ms2DistType ;
    }


    /**
     * Splits a key into xy[0], its MS2 bin (image column), and xy[1], its MS1 bin (image row).
     */
    public static void getXY(int key, int[] xy, int height) {

      xy[0] = key / height ;
      xy[1] = key % height ;
    }


    public int getMs1Charge() {

      return ms1Charge ;
    }


    public TIntDoubleHashMap getBins() {

      return bins ;
    }


    public double getBinValue(int key) {

      return bins.get(key) ;
    }


    public TIntByteHashMap getMsRegionTypes() {

      return msRegionTypes ;
    }


    public int getMsRegionType(int key) {

      return msRegionTypes.get(ms2DistType == DistType.RAW_TO_SMOOTH_MAX_RATIO ? key : 0) ;
    }


    public int getMs2BinNumber() {

      return ms2BinNumber ;
    }


    public double getMs2BinWidth() {

      return ms2BinWidth ;
    }


    public int getMs1BinNumber() {

      return ms1BinNumber ;
    }


    public double getMs1BinWidth() {

      return ms1BinWidth ;
    }


    public DistType getMs2DistType() {

      return ms2DistType ;
    }
  }
}
