package org.jalvifen.jpl.commons.ms.peak;

/**
 * Charge states as written in spectrum files.
 */
public final class JPLCharge {

	private JPLCharge() {
	}

	/**
	 * "2", "2+" and "+2" give 2; "3-" gives -3.
	 * 
	 * @throws NumberFormatException if the text is no charge state
	 */
	public static int string2chargestate(String charge) {
		String str = charge.trim();

		if (str.endsWith("+")) {
			return Integer.parseInt(str.substring(0, str.length() - 1));
		} else if (str.endsWith("-")) {
			return -Integer.parseInt(str.substring(0, str.length() - 1));
		}
		return Integer.parseInt(str);
	}
}
