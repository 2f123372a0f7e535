/*
 * Couples an Ms1Ms2PeakDists.Builder with a KeyValueWriter from Ms1BinKey to PeakListDistribution.
 * open prepares the writer on a file. write has the builder flush its distributions through that
 * writer and then build. close closes the writer.
 */
package org.jalvifen.jpl.core.ms.spectrum.stat;

import java.io.Closeable;
import java.io.File;
import java.io.IOException;

/**
 * flushes the distributions of a Ms1Ms2PeakDists.Builder into a KeyValueWriter, then builds.
 */
public class Ms1Ms2DistBuilderDecoratorWriter implements Closeable {

  private KeyValueWriter<Ms1BinKey, PeakListDistribution> writer ;
  private Ms1Ms2PeakDists.Builder               builder ;


  public Ms1Ms2DistBuilderDecoratorWriter(Ms1Ms2PeakDists.Builder builder, KeyValueWriter<Ms1BinKey, PeakListDistribution> writer) {

    this.builder = builder ;
    this.writer = writer ;
  }


  public void open(File file) throws IOException {

    writer.open(file) ;
  }


  public void write(File file) throws IOException {

    this.builder.flush(writer, file) ;
    this.builder.build() ;
  }


  @Override
  public void close() throws IOException {

    writer.close() ;
  }
}
