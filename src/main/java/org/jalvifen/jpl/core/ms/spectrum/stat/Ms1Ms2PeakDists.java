package org.jalvifen.jpl.core.ms.spectrum.stat;

import java.io.File;
import java.io.IOException;
import java.util.Map;
import java.util.TreeMap;

import org.jalvifen.jpl.commons.base.builder.InstanceBuilder;

/**
 * The MS2 peak distributions of MS1 bins, by bin key.
 */
public class Ms1Ms2PeakDists {

  private final Map<Ms1BinKey, PeakListDistribution> dists ;


  /**
   * Keeps one distribution per MS1 bin key, in key order.
   */
  public static class Builder implements InstanceBuilder<Ms1Ms2PeakDists> {

    private final Map<Ms1BinKey, PeakListDistribution> dists = new TreeMap<Ms1BinKey, PeakListDistribution>() ;


    /**
     * Sets the distribution of a key, replacing any former one.
     */
    public Builder add(Ms1BinKey key, PeakListDistribution dist) {

      dists.put(key, dist) ;
      return this ;
    }


    /**
     * Writes each key-distribution pair to the writer, which is open on file.
     */
    public void flush(KeyValueWriter<Ms1BinKey, PeakListDistribution> writer, File file) throws IOException {

      for (Map.Entry<Ms1BinKey, PeakListDistribution> entry : dists.entrySet())
        writer.write(entry.getKey(), entry.getValue()) ;
    }


    @Override
    public Ms1Ms2PeakDists build() {

      return new Ms1Ms2PeakDists(new TreeMap<Ms1BinKey, PeakListDistribution>(dists)) ;
    }
  }


  private Ms1Ms2PeakDists(Map<Ms1BinKey, PeakListDistribution> dists) {

    this.dists = dists ;
  }


  /**
   * @return the distribution of the key, or null
   */
  public PeakListDistribution getDistribution(Ms1BinKey key) {

    return dists.get(key) ;
  }
}
