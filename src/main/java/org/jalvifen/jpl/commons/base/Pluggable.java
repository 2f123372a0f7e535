package org.jalvifen.jpl.commons.base;

/**
 * An object that takes an optional plug-in of type T, which it uses only while enabled.
 */
public interface Pluggable<T> {

	public void enablePlug(boolean enabled);

	public boolean isPlugEnabled();

	public void plug(T plugin);
}
