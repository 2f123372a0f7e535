package org.jalvifen.jpl.io.hadoop;

import java.io.BufferedInputStream;
import java.io.EOFException;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.Serializable;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * Reads the records of an HMap file, in file order. An HMap file is a Java object serialization
 * stream (as {@link java.io.ObjectOutputStream} writes it) of its records, one object each, up to
 * the end of the file.
 */
public class HMapDeserializer<T extends Serializable> implements Iterable<T> {

	private List<T> records = new ArrayList<T>();

	private HMapDeserializer() {
	}

	/**
	 * @return a deserializer that reads the records one after the other
	 */
	public static <T extends Serializable> HMapDeserializer<T> newSequentialAccessInstance() {
		return new HMapDeserializer<T>();
	}

	/**
	 * Reads the records of the file, in place of those read before.
	 * 
	 * @throws ParseException if the file cannot be read or holds no HMap records; the offset is
	 *         the number of records read before the failure
	 */
	@SuppressWarnings("unchecked")
	public void parse(File file) throws ParseException {
		records = new ArrayList<T>();
		try (ObjectInputStream in = new ObjectInputStream(new BufferedInputStream(new FileInputStream(file)))) {
			while (true) {
				records.add((T) in.readObject());
			}
		} catch (EOFException e) {
			// end of the records
		} catch (IOException | ClassNotFoundException e) {
			ParseException pe = new ParseException("cannot read HMap file " + file + ": " + e, records.size());
			pe.initCause(e);
			throw pe;
		}
	}

	/**
	 * @return the records of the file last parsed
	 */
	@Override
	public Iterator<T> iterator() {
		return records.iterator();
	}
}
