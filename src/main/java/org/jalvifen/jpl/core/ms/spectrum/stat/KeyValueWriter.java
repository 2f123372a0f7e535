package org.jalvifen.jpl.core.ms.spectrum.stat;

import java.io.BufferedWriter;
import java.io.Closeable;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;

/**
 * Writes key-value pairs to a text file, one "key&lt;TAB&gt;value" line each (their toString).
 */
public class KeyValueWriter<K, V> implements Closeable {

  private BufferedWriter out ;


  public void open(File file) throws IOException {

    out = new BufferedWriter(new FileWriter(file)) ;
  }


  public void write(K key, V value) throws IOException {

    out.write(key + "\t" + value + "\n") ;
  }


  @Override
  public void close() throws IOException {

    out.close() ;
  }
}
