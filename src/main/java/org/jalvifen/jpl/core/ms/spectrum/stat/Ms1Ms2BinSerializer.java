package org.jalvifen.jpl.core.ms.spectrum.stat;

import gnu.trove.map.hash.TIntByteHashMap;
import gnu.trove.map.hash.TIntDoubleHashMap;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import org.jalvifen.jpl.core.ms.spectrum.stat.Ms1Ms2DistHandler.Ms1Ms2Bins;
import org.jalvifen.jpl.core.ms.spectrum.stat.PeakListDistribution.DistType;

public class Ms1Ms2BinSerializer {

  public Ms1Ms2BinSerializer() {}


  public void serialize(String filename, Ms1Ms2Bins mrt) throws IOException {

    try (OutputStream os = new FileOutputStream(filename)) {
      serialize(os, mrt) ;
    }
  }


  /**
   * Layout: dist type ordinal, charge, MS2 and MS1 bin counts, MS2 and MS1 bin widths, key count,
   * all keys, all ratios, then region-type bytes; deserialize reads in this order.
   */
  public void serialize(OutputStream os, Ms1Ms2Bins mrt) throws IOException {

    DataOutputStream dos = new DataOutputStream(os) ;
    dos.writeInt(mrt.getMs2DistType().ordinal()) ;
    dos.writeInt(mrt.getMs1Charge()) ;
    dos.writeInt(mrt.getMs2BinNumber()) ;
    dos.writeInt(mrt.getMs1BinNumber()) ;
    dos.writeDouble(mrt.getMs2BinWidth()) ;
    dos.writeDouble(mrt.getMs1BinWidth()) ;

    // deserialize pairs keys and ratios by position.
    int[] keys = mrt.getBins().keys() ;
    double[] ratios = mrt.getBins().values() ;

    dos.writeInt(keys.length) ;
    for (int i = 0; i < keys.length; i++)
      dos.writeInt(keys[i]) ;

    for (int i = 0; i < keys.length; i++)
      dos.writeDouble(ratios[i]) ;

    // deserialize reads one byte per key, in the order of the keys, only for
    // RAW_TO_SMOOTH_MAX_RATIO, and a single byte otherwise.
    if (mrt.getMs2DistType() == DistType.RAW_TO_SMOOTH_MAX_RATIO)
      for (int key : keys)
        dos.writeByte(mrt.getMsRegionType(key)) ;
    else
      dos.write(mrt.getMsRegionTypes().values()) ;

    // TODO check safety of this operation
    dos.close() ;
  }


  public Ms1Ms2Bins deserialize(String filename) throws IOException {

    try (InputStream is = new FileInputStream(filename)) {
      return deserialize(is) ;
    }
  }


  public Ms1Ms2Bins deserialize(InputStream is) throws IOException {

    DataInputStream dis = new DataInputStream(is) ;

    // Stored as an ordinal, so reordering DistType changes how existing files are read; an
    // out-of-range value throws.
    DistType ht = DistType.values()[dis.readInt()] ;
    int charge = dis.readInt() ;
    int ms2BinNumber = dis.readInt() ;
    int ms1BinNumber = dis.readInt() ;
    double ms2BinWidth = dis.readDouble() ;
    double ms1BinWidth = dis.readDouble() ;

    int numOfRatios = dis.readInt() ;

    // numOfRatios comes from the file; a negative value throws when the arrays are allocated.
    int[] indices = new int[numOfRatios] ;
    double[] values = new double[numOfRatios] ;
    for (int i = 0; i < numOfRatios; i++)
      indices[i] = dis.readInt() ;

    for (int i = 0; i < numOfRatios; i++)
      values[i] = dis.readDouble() ;

    TIntDoubleHashMap map = new TIntDoubleHashMap(indices, values) ;
    TIntByteHashMap binTypes = null ;

    if (ht == DistType.RAW_TO_SMOOTH_MAX_RATIO) {

      byte[] histTypes = new byte[numOfRatios] ;
      // readFully throws EOFException if fewer bytes remain than there are keys.
      dis.readFully(histTypes) ;

      binTypes = new TIntByteHashMap(indices, histTypes) ;
    } else {

      binTypes = new TIntByteHashMap() ;
      // The single region type is stored under key 0.
      binTypes.put(0, dis.readByte()) ;
    }

    return new Ms1Ms2Bins(charge, map, binTypes, ms2BinNumber, ms2BinWidth, ms1BinNumber, ms1BinWidth, ht) ;
  }
}
