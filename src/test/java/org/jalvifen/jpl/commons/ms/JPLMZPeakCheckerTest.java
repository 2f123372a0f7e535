/*
 * Tests the JPLMZPeakChecker static checks, each of which throws a typed exception for a bad mass,
 * intensity or charge, for a bad mass array, or for a bad list of indices into masses.
 */
package org.jalvifen.jpl.commons.ms;

import static org.junit.jupiter.api.Assertions.assertDoesNotThrow;
import static org.junit.jupiter.api.Assertions.assertThrows;

import java.util.List;

import org.jalvifen.jpl.commons.ms.exceptions.JPLInvalidChargeException;
import org.jalvifen.jpl.commons.ms.exceptions.JPLInvalidIntensityException;
import org.jalvifen.jpl.commons.ms.exceptions.JPLInvalidMassException;
import org.junit.jupiter.api.Test;

class JPLMZPeakCheckerTest {

	@Test
	void singleValues() {
		// Zero is accepted for both mass and charge; only negative values are refused.
		assertDoesNotThrow(() -> JPLMZPeakChecker.checkMass(0));
		assertThrows(JPLInvalidMassException.class, () -> JPLMZPeakChecker.checkMass(-0.1));
		assertThrows(JPLInvalidIntensityException.class, () -> JPLMZPeakChecker.checkIntensity(-1));
		assertDoesNotThrow(() -> JPLMZPeakChecker.checkCharge(0));
		assertThrows(JPLInvalidChargeException.class, () -> JPLMZPeakChecker.checkCharge(-2));
	}

	@Test
	void massArrays() {
		// Equal neighbours are allowed, so masses need only be non-decreasing, while null, empty,
		// negative or decreasing arrays are refused.
		assertDoesNotThrow(() -> JPLMZPeakChecker.checkMasses(new double[] { 1.0, 1.0, 2.0 }));
		assertThrows(JPLInvalidMassException.class, () -> JPLMZPeakChecker.checkMasses(null));
		assertThrows(JPLInvalidMassException.class, () -> JPLMZPeakChecker.checkMasses(new double[0]));
		assertThrows(JPLInvalidMassException.class, () -> JPLMZPeakChecker.checkMasses(new double[] { -1.0, 2.0 }));
		assertThrows(JPLInvalidMassException.class, () -> JPLMZPeakChecker.checkMasses(new double[] { 2.0, 1.0 }));
	}

	@Test
	void indexLists() {
		double[] masses = { 1, 2, 3 };
		// An index list must be non-empty, lie within the array (0 to 2 here), and hold no
		// duplicate.
		assertDoesNotThrow(() -> JPLMZPeakChecker.checkMassIndexList(List.of(0, 2), masses));
		assertThrows(JPLInvalidMassException.class, () -> JPLMZPeakChecker.checkMassIndexList(List.of(), masses));
		assertThrows(JPLInvalidMassException.class, () -> JPLMZPeakChecker.checkMassIndexList(List.of(3), masses));
		assertThrows(JPLInvalidMassException.class, () -> JPLMZPeakChecker.checkMassIndexList(List.of(0, 2, 2), masses));
		// 3 is past the last index of the three masses, even with a valid index before it.
		assertThrows(JPLInvalidMassException.class, () -> JPLMZPeakChecker.checkMassIndexList(List.of(0, 3), masses));
	}
}
