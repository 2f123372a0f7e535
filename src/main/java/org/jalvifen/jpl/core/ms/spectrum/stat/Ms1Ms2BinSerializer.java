/*
 * Writes an Ms1Ms2Bins to a binary stream and reads it back with DataOutputStream and
 * DataInputStream. The layout is a header (distance type ordinal, charge, MS2 bin count, MS1 bin
 * count, MS2 width, MS1 width), then the entry count, all bin keys, all ratios in the same order,
 * and finally the region-type bytes. deserialize must read exactly this order. The filename
 * variants open and close the file around the stream variants.
 */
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


  public void serialize(String filename, Ms1Ms2Bins ms1ms2bins) throws IOException {

    try (OutputStream os = new FileOutputStream(filename)) {
      serialize(os, ms1ms2bins) ;
    }
  }


  public void serialize(OutputStream os, Ms1Ms2Bins ms1ms2bins) throws IOException {

    DataOutputStream dos = new DataOutputStream(os) ;
    // Stores the enum ordinal, and deserialize decodes it through DistType.values(), so reordering
    // the constants changes how saved files are read.
    dos.writeInt(ms1ms2bins.getMs2DistType().ordinal()) ;
    dos.writeInt(ms1ms2bins.getMs1Charge()) ;
    dos.writeInt(ms1ms2bins.getMs2BinNumber()) ;
    dos.writeInt(ms1ms2bins.getMs1BinNumber()) ;
    dos.writeDouble(ms1ms2bins.getMs2BinWidth()) ;
    dos.writeDouble(ms1ms2bins.getMs1BinWidth()) ;

    // Keys and ratios are written as two parallel runs, relying on keys() and values() of the one
    // map listing entries in the same order.
    int[] keys = ms1ms2bins.getBins().keys() ;
    double[] ratios = ms1ms2bins.getBins().values() ;

    dos.writeInt(keys.length) ;
    for (int i = 0; i < keys.length; i++)
      dos.writeInt(keys[i]) ;

    for (int i = 0; i < keys.length; i++)
      dos.writeDouble(ratios[i]) ;

    // deserialize reads one byte per key, in the order of the keys, only for
    // RAW_TO_SMOOTH_MAX_RATIO, and a single byte otherwise.
    if (ms1ms2bins.getMs2DistType() == DistType.RAW_TO_SMOOTH_MAX_RATIO)
      for (int key : keys)
        dos.writeByte(ms1ms2bins.getMsRegionType(key)) ;
    else
      dos.write(ms1ms2bins.getMsRegionTypes().values()) ;

    // TODO check safety of this operation
    dos.close() ;
  }


  public Ms1Ms2Bins deserialize(String filename) throws IOException {

    try (InputStream is = new FileInputStream(filename)) {
      return deserialize(is) ;
    }
  }


  /**
   * A truncated stream ends in EOFException from DataInputStream; an ordinal outside
   * DistType.values() throws ArrayIndexOutOfBoundsException.
   */
  public Ms1Ms2Bins deserialize(InputStream is) throws IOException {

    DataInputStream dis = new DataInputStream(is) ;

    DistType distType = DistType.values()[dis.readInt()] ;
    int charge = dis.readInt() ;
    int ms2BinNumber = dis.readInt() ;
    int ms1BinNumber = dis.readInt() ;
    double ms2BinWidth = dis.readDouble() ;
    double ms1BinWidth = dis.readDouble() ;

    int numOfRatios = dis.readInt() ;

    int[] indices = new int[numOfRatios] ;
    double[] values = new double[numOfRatios] ;
    for (int i = 0; i < numOfRatios; i++)
      indices[i] = dis.readInt() ;

    for (int i = 0; i < numOfRatios; i++)
      values[i] = dis.readDouble() ;

    TIntDoubleHashMap map = new TIntDoubleHashMap(indices, values) ;
    TIntByteHashMap binTypes = null ;

    if (distType == DistType.RAW_TO_SMOOTH_MAX_RATIO) {

      byte[] regionTypes = new byte[numOfRatios] ;
      dis.readFully(regionTypes) ;

      // Pairs each region byte with the key at the same position, mirroring the per-key loop in
      // serialize.
      binTypes = new TIntByteHashMap(indices, regionTypes) ;
    } else {

      binTypes = new TIntByteHashMap() ;
      binTypes.put(0, dis.readByte()) ;
    }

    // The constructor takes the MS2 count and width before the MS1 count and width, unlike the
    // header order.
    return new Ms1Ms2Bins(charge, map, binTypes, ms2BinNumber, ms2BinWidth, ms1BinNumber, ms1BinWidth, distType) ;
  }
}
