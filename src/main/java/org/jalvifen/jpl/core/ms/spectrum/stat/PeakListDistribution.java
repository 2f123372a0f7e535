package org.jalvifen.jpl.core.ms.spectrum.stat;

import org.jalvifen.jpl.commons.collection.stat.HistogramDataSet;

/**
 * One distribution of MS2 values of one MS1 bin: a histogram and its type.
 */
public class PeakListDistribution {

  /**
   * RAW: the histogram as binned; RAW_TO_SMOOTH_MAX_RATIO: its ratio to its smoothed form.
   */
  public enum DistType {

    RAW, RAW_TO_SMOOTH_MAX_RATIO
  }

  private final DistType         distType ;
  private final HistogramDataSet histogram ;


  public PeakListDistribution(DistType distType, HistogramDataSet histogram) {

    this.distType = distType ;
    this.histogram = histogram ;
  }


  /**
   * One line: the type, the lower bound of the first bin, the bin width and the bins, separated
   * by spaces, e.g. "RAW 400.0 0.5 3.0 0.0 1.0".
   */
  @Override
  public String toString() {

    StringBuilder sb = new StringBuilder() ;
    sb.append(distType) ;
    sb.append(' ').append(histogram.getIntervalOfDefinition().getLowerBound()) ;
    sb.append(' ').append(histogram.getBinWidth()) ;
    for (double bin : histogram.getBins(null))
      sb.append(' ').append(bin) ;
    return sb.toString() ;
  }
}
