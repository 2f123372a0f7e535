package org.jalvifen.jpl.commons.base.builder;

/**
 * A builder of objects of type T.
 */
public interface InstanceBuilder<T> {

	public T build() throws BuilderException;
}
