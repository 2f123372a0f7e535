package org.jalvifen.jpl.commons.base.string;

import org.apache.commons.collections15.Transformer;

/**
 * Converters from strings to values.
 */
public final class StringConverters {

	/** Parses a string into a Double. */
	public static final Transformer<String, Double> STR_2_DBL = Double::valueOf;

	private StringConverters() {}
}
