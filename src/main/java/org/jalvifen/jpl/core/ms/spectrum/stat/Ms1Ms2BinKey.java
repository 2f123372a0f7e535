/*
 * Key for per-charge MS1/MS2 bin statistics made of precursor charge, MS region type and distance
 * type, usable in sorted collections through compareTo and in hash collections through equals and
 * hashCode. The setters make keys mutable, so a key must not be changed while it sits in a map or
 * set.
 */
package org.jalvifen.jpl.core.ms.spectrum.stat;

import org.jalvifen.jpl.core.ms.spectrum.stat.PeakListDistribution.DistType;

/**
 * Orders keys by precursor charge, then MS region type, then distance type; it has no m/z range,
 * unlike Ms1BinKey.
 */
public class Ms1Ms2BinKey implements Comparable<Ms1Ms2BinKey> {

  public static final char DELIM = '_' ;

  private int                    precCharge ;
  private DistType               distType ;
  private int                    msRegionType ;


  public Ms1Ms2BinKey() {}


  /**
   * Arguments come in the order charge, distType, region type, which differs from the field order.
   */
  public Ms1Ms2BinKey(int precCharge, DistType distType, int msRegionType) {

    this.precCharge = precCharge ;
    this.msRegionType = msRegionType ;
    this.distType = distType ;
  }


  public int getPrecCharge() {

    return precCharge ;
  }


  public void setPrecCharge(int precCharge) {

    this.precCharge = precCharge ;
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
  public int compareTo(Ms1Ms2BinKey other) {

    double cmp ;

    // The sign of each field difference decides the order, e.g. charge 3 against charge 2 returns
    // 1 before the region type is looked at.
    cmp = precCharge - other.precCharge ;
    if (cmp != 0)
      return (int) cmp ;

    cmp = msRegionType - other.msRegionType ;
    if (cmp != 0)
      return (int) cmp ;

    // compareTo needs a non-null distType, although equals and hashCode accept null.
    return this.distType.ordinal() - other.distType.ordinal() ;
  }


  @Override
  public int hashCode() {

    final int prime = 31 ;
    int result = 1 ;
    // Enum hashCode is identity-based, so this hash can differ between JVM runs, unlike Ms1BinKey,
    // which hashes the ordinal.
    result = prime * result + ((distType == null) ? 0 : distType.hashCode()) ;
    result = prime * result + msRegionType ;
    result = prime * result + precCharge ;
    return result ;
  }


  @Override
  public boolean equals(Object obj) {

    if (this == obj)
      return true ;
    if (obj == null)
      return false ;
    if (!(obj instanceof Ms1Ms2BinKey))
      return false ;
    Ms1Ms2BinKey other = (Ms1Ms2BinKey) obj ;
    // A null distType equals only another null distType.
    if (distType == null) {
      if (other.distType != null)
        return false ;
    } else if (!distType.equals(other.distType))
      return false ;
    if (msRegionType != other.msRegionType)
      return false ;
    if (precCharge != other.precCharge)
      return false ;
    return true ;
  }


  @Override
  public String toString() {

    // The order here is charge, distType, region type, not the field order used by the
    // constructor.
    StringBuilder sb = new StringBuilder() ;
    // For charge 2 and region 1 this gives "2_", the distType name, then "_1"; a null distType
    // prints as "null".
    sb.append(precCharge) ;
    sb.append(DELIM) ;
    sb.append(distType) ;
    sb.append(DELIM) ;
    sb.append(msRegionType) ;
    return sb.toString() ;
  }
}
