/*
 * Parses a signed delta formula and sums its element masses once, in the constructor, into a
 * monoisotopic and an average delta that the two getters then return. The whole string is first
 * checked against EXPRESSION, then ELEMENT walks it group by group. An unsigned group takes the
 * last sign seen before it.
 */
package org.jalvifen.jpl.bio.molecule;

import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.jalvifen.jpl.bio.exceptions.JPLFormulaExpressionParseException;

/**
 * A delta formula: signed groups of elements with optional counts, such as "+H", "-CHO" or
 * "+CO-H". Its masses are the signed sums of the element masses.
 */
public class JPLMolecularExpression {

	private static final Pattern EXPRESSION = Pattern.compile("([+-](?:[A-Z][a-z]?\\d*)+)+");

	private static final Pattern ELEMENT = Pattern.compile("([+-])?([A-Z][a-z]?)(\\d*)");

	// element -> {monoisotopic mass, average mass}
	private static final Map<String, double[]> ELEMENT_MASSES = new HashMap<String, double[]>();

	static {
		ELEMENT_MASSES.put("H", new double[] { 1.00782503207, 1.00794 });
		ELEMENT_MASSES.put("C", new double[] { 12.0, 12.0107 });
		ELEMENT_MASSES.put("N", new double[] { 14.0030740048, 14.0067 });
		ELEMENT_MASSES.put("O", new double[] { 15.99491461956, 15.9994 });
		ELEMENT_MASSES.put("S", new double[] { 31.97207100, 32.065 });
		ELEMENT_MASSES.put("P", new double[] { 30.97376163, 30.973762 });
	}

	private double monoIsotopicDeltaMass;

	private double avgDeltaMass;

	public JPLMolecularExpression(String expression) throws JPLFormulaExpressionParseException {
		// A null string or one without a leading sign, such as "H2O", is refused before any mass
		// is added.
		if (expression == null || !EXPRESSION.matcher(expression).matches()) {
			throw new JPLFormulaExpressionParseException("invalid formula expression: " + expression);
		}

		// A sign holds for each group up to the next sign: "+CO-H" adds C and O and subtracts H,
		// giving 12.0 + 15.99491461956 - 1.00782503207 = 26.98708958749 monoisotopic.
		int sign = 1;
		Matcher m = ELEMENT.matcher(expression);
		while (m.find()) {
			if (m.group(1) != null) {
				sign = m.group(1).equals("+") ? 1 : -1;
			}
			double[] masses = ELEMENT_MASSES.get(m.group(2));
			// The pattern accepts any capitalised symbol, so "+Fe" passes the format check but
			// fails here for lack of a mass entry.
			if (masses == null) {
				throw new JPLFormulaExpressionParseException("unknown element " + m.group(2) + " in " + expression);
			}
			// No digits means one atom, so "H2" counts 2 and "H" counts 1.
			int count = m.group(3).isEmpty() ? 1 : Integer.parseInt(m.group(3));

			monoIsotopicDeltaMass += sign * count * masses[0];
			avgDeltaMass += sign * count * masses[1];
		}
	}

	public double getMonoIsotopicDeltaMass() {
		return monoIsotopicDeltaMass;
	}

	public double getAvgDeltaMass() {
		return avgDeltaMass;
	}
}
