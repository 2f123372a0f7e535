package org.jalvifen.jpl.utils.builder;

import org.jalvifen.jpl.utils.exceptions.JPLBuilderException;

/**
 * A builder of objects of type T.
 */
public interface JPLBuilder<T> {

	public T build() throws JPLBuilderException;
}
