package org.jalvifen.jpl.commons.ms;

/**
 * Typical usage : different types of precision for mass values.
 */
public enum JPLMassAccuracy {
	
	/**
	 * Monoisotopic means that the mass represents the isotope of highest abundancy of the element.
	 */
	MONOISOTOPIC{
		// Display name returned when the constant is printed or concatenated.
		public String toString(){
			return "Monoisotopic";
		}
	},
	
	/**
	 * Average means that the mass represents the sum of the average mass of all the atoms.
	 */
	AVERAGE{
		public String toString(){
			return "Average";
		}
	};
}
