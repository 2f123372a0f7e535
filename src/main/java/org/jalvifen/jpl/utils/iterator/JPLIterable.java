package org.jalvifen.jpl.utils.iterator;

import java.util.Iterator;

/**
 * An Iterable whose iterator is a {@link JPLIterator}.
 */
public interface JPLIterable<T> extends Iterable<T> {

	public interface JPLIterator<T> extends Iterator<T> {
	}

	@Override
	public JPLIterator<T> iterator();
}
