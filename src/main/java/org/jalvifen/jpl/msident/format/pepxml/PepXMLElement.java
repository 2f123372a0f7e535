/*
 * Declares the single method each pepXML element uses to render itself as text.
 */
package org.jalvifen.jpl.msident.format.pepxml;

public interface PepXMLElement {

	public String toPepXMLString();
}
