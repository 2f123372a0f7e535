package org.jalvifen.jpl.commons.base;

import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;

import org.jalvifen.jpl.commons.base.TypedDatum.IllegalDataAssignmentException;

/**
 * Typed data stored by name.
 */
public final class TypedDataContainer {

	private final Map<String, TypedDatum<?>> data = new LinkedHashMap<String, TypedDatum<?>>();

	private TypedDataContainer() {}

	public static TypedDataContainer newInstance() {
		return new TypedDataContainer();
	}

	public int size() {
		return data.size();
	}

	public boolean hasData() {
		return !data.isEmpty();
	}

	public Collection<TypedDatum<?>> getData() {
		return data.values();
	}

	public boolean hasDatum(String name) {
		return data.containsKey(name);
	}

	/**
	 * @return the datum of that name, or null
	 */
	@SuppressWarnings("unchecked")
	public <T> TypedDatum<T> getDatum(String name) {
		return (TypedDatum<T>) data.get(name);
	}

	/**
	 * Adds a new datum of that name and type holding the value, replacing any datum of that name.
	 */
	public <T> void addDatum(String name, TypedDatum.Type<T> type, Object value)
			throws IllegalDataAssignmentException {
		TypedDatum<T> datum = TypedDatum.newInstance(name, type);
		datum.assign(value);
		addDatum(datum);
	}

	/**
	 * Assigns a new value to the datum of that name, which must have been added.
	 */
	public void assignDatum(String name, Object value) throws IllegalDataAssignmentException {
		data.get(name).assign(value);
	}

	/**
	 * Adds the datum under its name, replacing any datum of that name.
	 */
	public void addDatum(TypedDatum<?> datum) {
		data.put(datum.getName(), datum);
	}

	/**
	 * @return a new container with the data of those names only
	 */
	public TypedDataContainer filter(Set<String> names) {
		TypedDataContainer filtered = new TypedDataContainer();
		for (TypedDatum<?> datum : data.values()) {
			if (names.contains(datum.getName()))
				filtered.addDatum(datum);
		}
		return filtered;
	}

	public void clear() {
		data.clear();
	}

	@Override
	public String toString() {
		return data.values().toString();
	}
}
