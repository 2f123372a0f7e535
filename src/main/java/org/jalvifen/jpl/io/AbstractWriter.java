package org.jalvifen.jpl.io;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.List;

/**
 * Writes entries into a file, each as the text {@link #toString(Object)} gives. In appending mode
 * the entries added wait in a list until {@link #flush()}; otherwise each is written when added.
 */
public abstract class AbstractWriter<T> {

	protected PrintWriter printerHandler;
	protected File file;
	protected List<T> entries = new ArrayList<T>();

	private boolean appendingMode;

	public void enableAppendingMode(boolean enabled) {
		appendingMode = enabled;
	}

	/**
	 * Opens the file for writing, replacing its content.
	 */
	public void open(File file) throws IOException {
		this.file = file;
		printerHandler = new PrintWriter(new FileWriter(file));
	}

	public void add(T entry) {
		entries.add(entry);
		if (!appendingMode) {
			flush();
		}
	}

	/**
	 * Writes the entries waiting, one after the other.
	 */
	public void flush() {
		for (T entry : entries) {
			printerHandler.println(toString(entry));
		}
		entries.clear();
		printerHandler.flush();
	}

	/**
	 * Writes the entries waiting and closes the file.
	 * 
	 * @throws IOException if writing to the file failed
	 */
	public void close() throws IOException {
		flush();
		printerHandler.close();
		if (printerHandler.checkError()) {
			throw new IOException("cannot write " + file);
		}
	}

	/**
	 * @return the text of an entry
	 */
	public abstract String toString(T entry);
}
