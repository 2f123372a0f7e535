package org.jalvifen.jpl.commons.base;

/**
 * An object known by an id.
 */
public interface Registrable {

	public String getId();
}
