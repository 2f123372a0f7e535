/*
 * Checks the JPLTerminus constants: each delta mass, read through the monoisotopic or average
 * getter or through getDeltaMass with a JPLMassAccuracy, the fragment ion type each constant maps
 * to, and the label it prints.
 */
package org.jalvifen.jpl.bio.sequence;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import org.jalvifen.jpl.bio.ms.JPLIFragmentIon;
import org.jalvifen.jpl.commons.ms.JPLMassAccuracy;
import org.junit.jupiter.api.Test;

class JPLTerminusTest {

	@Test
	void deltaMassesComeFromTheFormulas() {
		assertEquals(-1.007825, JPLTerminus.FragmentB.getMonoIsotopicDeltaMass(), 1e-6);
		assertEquals(1.007825, JPLTerminus.FragmentY.getDeltaMass(JPLMassAccuracy.MONOISOTOPIC), 1e-6);
		// The a-fragment shift lies a further 27.994915 below the b-fragment one, since -29.002740
		// - (-1.007825) = -27.994915.
		assertEquals(-29.002740, JPLTerminus.FragmentA.getMonoIsotopicDeltaMass(), 1e-6);
		assertEquals(17.00274, JPLTerminus.PeptideC.getMonoIsotopicDeltaMass(), 1e-5);
		assertEquals(26.9871, JPLTerminus.FragmentX.getDeltaMass(JPLMassAccuracy.MONOISOTOPIC), 1e-4);
		assertEquals(-29.01804, JPLTerminus.FragmentA.getDeltaMass(JPLMassAccuracy.AVERAGE), 1e-5);
		assertEquals(16.0226, JPLTerminus.FragmentC.getAvgDeltaMass(), 1e-4);
	}

	@Test
	void fragmentsMapToIonTypes() {
		assertEquals(JPLIFragmentIon.IonType.Y, JPLTerminus.FragmentY.getFragment());
		assertEquals(JPLIFragmentIon.IonType.PDN, JPLTerminus.PeptideN.getFragment());
		// Immonium maps to no fragment ion type, so getFragment gives null instead of throwing.
		assertNull(JPLTerminus.Immonium.getFragment());
		assertEquals("b(-H)", JPLTerminus.FragmentB.toString());
	}
}
