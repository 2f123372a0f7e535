package org.jalvifen.jpl.commons.base;

import java.util.regex.Pattern;

import org.apache.commons.collections15.Transformer;

/**
 * A named value of a given type.
 * 
 * @param <T> the value type
 */
public final class TypedDatum<T> {

	private final String name;
	private final Type<T> type;
	private T value;

	/**
	 * A data type: its value class, and the format and transformer that turn a string into a value.
	 * 
	 * @param <T> the value type
	 */
	public static final class Type<T> {

		private final String name;
		private final Transformer<String, ? extends T> transformer;
		private final Pattern format;
		private final Class<T> dataClass;

		private Type(String name, Transformer<String, ? extends T> transformer, Pattern format, Class<T> dataClass) {
			this.name = name;
			this.transformer = transformer;
			this.format = format;
			this.dataClass = dataClass;
		}

		public static <T> Type<T> newInstance(String name, Transformer<String, ? extends T> transformer,
				Pattern format, Class<T> dataClass) {
			return new Type<T>(name, transformer, format, dataClass);
		}

		public String getName() {
			return name;
		}

		public Pattern getFormat() {
			return format;
		}

		public Class<T> getDataClass() {
			return dataClass;
		}

		/**
		 * @return true if the value is an instance of the data class
		 */
		public boolean isValidType(Object value) {
			return dataClass.isInstance(value);
		}
	}

	/**
	 * Thrown when a value neither is of the datum's type nor a string in the type's format.
	 */
	public static class IllegalDataAssignmentException extends Exception {

		private static final long serialVersionUID = 1L;

		public IllegalDataAssignmentException(String message) {
			super(message);
		}
	}

	private TypedDatum(String name, Type<T> type) {
		this.name = name;
		this.type = type;
	}

	public static <T> TypedDatum<T> newInstance(String name, Type<T> type) {
		return new TypedDatum<T>(name, type);
	}

	public String getName() {
		return name;
	}

	/**
	 * @return the value, as the type the caller takes it as (a container's datum is read without
	 *         its type)
	 */
	@SuppressWarnings("unchecked")
	public <V> V getValue() {
		return (V) value;
	}

	/**
	 * Assigns a value of the type's class, or a string in the type's format converted by its
	 * transformer.
	 * 
	 * @throws IllegalDataAssignmentException for any other value
	 */
	public void assign(Object value) throws IllegalDataAssignmentException {
		if (type.isValidType(value)) {
			this.value = type.dataClass.cast(value);
		} else if (value instanceof String && type.format.matcher((String) value).matches()) {
			this.value = type.transformer.transform((String) value);
		} else {
			throw new IllegalDataAssignmentException(value + " cannot be assigned to '" + name + "' of type "
					+ type.name);
		}
	}

	@Override
	public String toString() {
		return name + "=" + value;
	}
}
