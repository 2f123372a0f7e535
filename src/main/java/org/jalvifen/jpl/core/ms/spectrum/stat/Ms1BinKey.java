/*
 * Identifies one bin of MS1 precursors by charge, an m/z range from/to, a region type and a
 * distance type, and serves as a sortable key. compareTo orders by charge, then precMzFrom,
 * precMzTo, region type and finally the distance type's ordinal. equals and hashCode use the same
 * five fields, with doubles compared by bit pattern. toString joins the fields with DELIM.
 */
package org.jalvifen.jpl.core.ms.spectrum.stat;

import org.jalvifen.jpl.core.ms.spectrum.stat.PeakListDistribution.DistType;

public class Ms1BinKey implements Comparable<Ms1BinKey> {

  /**
   * Separator used by toString; for example charge 2, range 400.0 to 410.0 and region type 1 give
   * 2_400.0_410.0_1_ followed by the distance type's string form.
   */
  public static final char DELIM = '_' ;

  private int                    precCharge ;
  private double                 precMzFrom ;
  private double                 precMzTo ;

  private int                    msRegionType ;
  private DistType               distType ;


  /**
   * Leaves distType null, so compareTo and hashCode throw NullPointerException until setDistType
   * is called.
   */
  public Ms1BinKey() {}


  public Ms1BinKey(int precCharge, double precMzFrom, double precMzTo, int msRegionType, DistType distType) {

    this.precCharge = precCharge ;
    this.precMzFrom = precMzFrom ;
    this.precMzTo = precMzTo ;
    this.msRegionType = msRegionType ;
    this.distType = distType ;
  }


  public int getPrecCharge() {

    return precCharge ;
  }


  public void setPrecCharge(int precCharge) {

    this.precCharge = precCharge ;
  }


  public double getPrecMzFrom() {

    return precMzFrom ;
  }


  public void setPrecMzFrom(double precMzFrom) {

    this.precMzFrom = precMzFrom ;
  }


  public double getPrecMzTo() {

    return precMzTo ;
  }


  public void setPrecMzTo(double precMzTo) {

    this.precMzTo = precMzTo ;
  }


  public int getMsRegionType() {

    return msRegionType ;
  }


  public void setMsRegionType(int msRegionType) {

    this.msRegionType = msRegionType ;
  }


  public DistType getDistType() {

    return distType ;
  }


  public void setDistType(DistType distType) {

    this.distType = distType ;
  }


  @Override
  public int compareTo(Ms1BinKey other) {

    double cmp ;

    // Charge and region type are ints, so their difference fits the double exactly and the cast
    // back returns it unchanged; charges 3 and 2 give 1.
    cmp = precCharge - other.precCharge ;
    if (cmp != 0)
      return (int) cmp ;

    // fractional m/z differences must not be truncated to 0
    cmp = precMzFrom - other.precMzFrom ;
    if (cmp != 0)
      return (cmp < 0) ? -1 : 1 ;

    cmp = precMzTo - other.precMzTo ;
    if (cmp != 0)
      return (cmp < 0) ? -1 : 1 ;

    cmp = msRegionType - other.msRegionType ;
    if (cmp != 0)
      return (int) cmp ;

    // Last tie-breaker: keys that differ only in distance type sort by the enum's declaration
    // order.
    return this.distType.ordinal() - other.distType.ordinal() ;
  }


  @Override
  public int hashCode() {

    final int prime = 31 ;
    int result = 1 ;
    result = prime * result + msRegionType ;
    result = prime * result + (distType.ordinal()) ;
    result = prime * result + precCharge ;
    long temp ;
    // Each double is folded to an int by XOR of the high and low halves of its bit pattern,
    // matching the bitwise test in equals so that equal keys hash alike.
    temp = Double.doubleToLongBits(precMzFrom) ;
    result = prime * result + (int) (temp ^ (temp >>> 32)) ;
    temp = Double.doubleToLongBits(precMzTo) ;
    result = prime * result + (int) (temp ^ (temp >>> 32)) ;
    return result ;
  }


  @Override
  public boolean equals(Object obj) {

    if (this == obj)
      return true ;
    if (obj == null)
      return false ;
    if (!(obj instanceof Ms1BinKey))
      return false ;
    Ms1BinKey other = (Ms1BinKey) obj ;
    if (msRegionType != other.msRegionType)
      return false ;
    if (distType != other.distType)
      return false ;
    if (precCharge != other.precCharge)
      return false ;
    // Compares bit patterns rather than using ==, so NaN equals NaN and 0.0 differs from -0.0.
    if (Double.doubleToLongBits(precMzFrom) != Double.doubleToLongBits(other.precMzFrom))
      return false ;
    if (Double.doubleToLongBits(precMzTo) != Double.doubleToLongBits(other.precMzTo))
      return false ;
    return true ;
  }


  @Override
  public String toString() {

    StringBuilder sb = new StringBuilder() ;
    sb.append(precCharge) ;
    sb.append(DELIM) ;
    sb.append(precMzFrom) ;
    sb.append(DELIM) ;
    sb.append(precMzTo) ;
    sb.append(DELIM) ;
    sb.append(msRegionType) ;
    sb.append(DELIM) ;
    sb.append(distType) ;
    return sb.toString() ;
  }
}
