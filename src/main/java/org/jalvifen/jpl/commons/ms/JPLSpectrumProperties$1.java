/*
 * Declares an empty package-private class with no fields or methods.
 */
package org.jalvifen.jpl.commons.ms;

class JPLSpectrumProperties$1 {}
