package org.jalvifen.jpl.commons.ms;

import java.util.List;

import org.jalvifen.jpl.commons.ms.exceptions.JPLInvalidChargeException;
import org.jalvifen.jpl.commons.ms.exceptions.JPLInvalidIntensityException;
import org.jalvifen.jpl.commons.ms.exceptions.JPLInvalidMassException;

/**
 * Check a mass or an intensity data. Check that the data is not negative (ie >= 0).
 *
 */
public class JPLMZPeakChecker {

	private static int MASS = 0;
	
	private static int INTENSITY = 1;
	
	private JPLMZPeakChecker() {}

	/**
	 * Check that the mass we enter is not negative.  
	 * 
	 * @param mass	mass to check
	 */
	public static void checkMass(double mass) {
		checkDoublePositivity(MASS, mass);
	}
	
	/**
	 * Check that the intensity we enter is not negative.
	 */
	public static void checkIntensity(double intensity) {
		checkDoublePositivity(INTENSITY, intensity);
	}

	/**
	 * @param valueType		type of double to be checked
	 * @param value			value of the double 
	 */
	private static void checkDoublePositivity(int valueType, double value) {
		if(value < 0) {
			if(valueType == MASS)
				throw new JPLInvalidMassException(value + " cannot be negative or null.");
			else if(valueType == INTENSITY)
				throw new JPLInvalidIntensityException(value + " cannot be negative or null.");
		}
	}

	/**
	 * Check that the charge we enter in parameter is not negative.
	 * 
	 * @param charge	charge to check
	 * @throws JPLInvalidChargeException if the charge is negative
	 */
	public static void checkCharge(int charge) throws JPLInvalidChargeException {
		// Zero is accepted; only charges below 0 throw.
		if(charge < 0)
			throw new JPLInvalidChargeException("charge " + charge + " cannot be negative or null.");
	}
	
	/**
	 * Check double array containing masses.
	 * <li/>Check that the array is not null
	 * <li/>The array cannot be empty
	 * <li/>Check that masses are well sorted
	 * 
	 * @param masses masses to check
	 */
	public static void checkMasses(double[] masses) {
		if(masses == null)
			throw new JPLInvalidMassException("masses cannot be null.");
		if(masses.length == 0)
			throw new JPLInvalidMassException("array cannot be empty.");
		
		// Only the first mass is sign-checked. Since the array must be non-decreasing, every later
		// mass is at least that value.
		double mass = masses[0];
		
		JPLMZPeakChecker.checkMass(mass);
		
		for (int i = 1; i < masses.length; i++) {
			// Equal neighbours are allowed, so {1.0, 1.0, 2.0} passes but {2.0, 1.0} throws.
			if(masses[i] < mass)
				throw new JPLInvalidMassException(masses[i] + " > " + mass + " : masses have to be well sorted.");
			mass = masses[i];
		}
	}
	
	/**
	 * Check list of indices.
	 * 
	 * @param indices 	list of indices to test
	 * @param masses	masses corresponding to indices
	 */
	public static void checkMassIndexList(List<Integer> indices, double[] masses) {
		if(indices.size() == 0)
			throw new JPLInvalidMassException("list of indices cannot be empty.");
		int idx = indices.get(0);
		if(idx < 0 || idx >= masses.length)
			throw new JPLInvalidMassException(""
					+ "index " + idx + " is out of"
					+ " masses' bound.");
		
		// Indices must be strictly increasing, so [0, 2, 2] throws. Later indices exceed the
		// first, which is at least 0, so only the upper bound is checked here.
		for (int i = 1; i < indices.size(); i++) {
			if(indices.get(i) <= idx)
				throw new JPLInvalidMassException("index " + indices.get(i) + " > " + idx + " : masses indices have to be well sorted.");
			idx = indices.get(i);
			if(idx >= masses.length)
				throw new JPLInvalidMassException("index " + idx + " is out of masses index bound.");
			
		}
	}
}
