package org.jalvifen.jpl.commons.base.record;

import java.util.Collection;

import org.jalvifen.jpl.core.mol.modif.Modification;

/**
 * Sums over records.
 */
public class RecordsCountUtils {

	private RecordsCountUtils() {
	}

	/**
	 * @return the sum of the mass differences of the modifications
	 */
	public static double eval(Collection<Modification> modifs) {
		double sum = 0;
		for (Modification modif : modifs) {
			sum += modif.getValue();
		}
		return sum;
	}
}
