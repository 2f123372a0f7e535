/*
 * Tests the condition language: ConditionInterpreter turns a text expression into a Condition
 * evaluated against named, typed scores in a TypedDataContainer, and ConditionImpl builds single
 * comparisons from text or from a Builder. The tests cover operator precedence, parse error
 * offsets, missing or ambiguous data, operator and type mismatches, generated names and the errors
 * reported at build or assignment time.
 */
package org.jalvifen.jpl.commons.base.cond;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.text.ParseException;
import java.util.Set;
import java.util.regex.Pattern;

import org.jalvifen.jpl.commons.base.TypedDataContainer;
import org.jalvifen.jpl.commons.base.TypedDatum;
import org.jalvifen.jpl.commons.base.builder.BuilderException;
import org.jalvifen.jpl.commons.base.cond.operator.OperatorManager;
import org.jalvifen.jpl.commons.base.cond.operator.impl.OperatorApproxEquals;
import org.jalvifen.jpl.commons.base.cond.operator.impl.OperatorContains;
import org.jalvifen.jpl.commons.base.cond.operator.impl.OperatorLowerThan;
import org.jalvifen.jpl.commons.base.string.StringConverters;
import org.junit.jupiter.api.Test;

class ConditionTest {

	/**
	 * A Double type whose strings must match the regex before STR_2_DBL converts them, which lets
	 * data be assigned as numbers or as numeric text.
	 */
	static final TypedDatum.Type<Double> DOUBLE = TypedDatum.Type.newInstance("double", StringConverters.STR_2_DBL,
			Pattern.compile("[+-]?\\d+\\.?\\d*(?:[eE][-+]?\\d+)?"), Double.class);

	/**
	 * deltacn is stored from its string form to go through the type's conversion, while xcorr and
	 * expect are stored as numbers.
	 */
	static TypedDataContainer scores(double xcorr, double deltacn) throws Exception {
		TypedDataContainer container = TypedDataContainer.newInstance();
		container.addDatum("xcorr", DOUBLE, xcorr);
		container.addDatum("deltacn", DOUBLE, String.valueOf(deltacn));
		container.addDatum("expect", DOUBLE, 0.5);
		return container;
	}

	@Test
	void translatedExpressionFiltersScores() throws Exception {
		Condition<Double> condition = ConditionInterpreter.<Double> newInstance()
				.translate("xcorr > 2 & !(deltacn < 0.1 | deltacn == 1)");
		// Only the names the expression reads are dependent variables; expect is in the container
		// but not in the set.
		assertEquals(Set.of("xcorr", "deltacn"), condition.getDependentVariables());

		TypedDataContainer scores = scores(0, 0);
		scores.assignDatum("xcorr", 2.5);
		scores.assignDatum("deltacn", "0.3");
		// xcorr 2.5 > 2 holds, and deltacn 0.3 is neither below 0.1 nor equal to 1, so the negated
		// part is true as well.
		assertTrue(condition.evaluate(scores));
		scores.assignDatum("deltacn", 1.0);
		// deltacn 1.0 makes the inner disjunction true, so its negation fails the whole condition.
		assertFalse(condition.evaluate(scores));
		assertFalse(condition.evaluate(scores(2.0, 0.3)));
	}

	@Test
	void precedenceAndParseErrors() throws Exception {
		ConditionInterpreter<Double> interpreter = ConditionInterpreter.newInstance();
		// '&' binds tighter than '|', and parentheses override it
		assertTrue(interpreter.translate("xcorr > 5 | deltacn > 0 & expect < 1").evaluate(scores(1, 0.2)));
		// The brackets make the disjunction true for deltacn 0.2, but expect 0.5 > 1 fails, so the
		// whole is false.
		assertFalse(interpreter.translate("(xcorr > 5 | deltacn > 0) & expect > 1").evaluate(scores(1, 0.2)));
		// The double negation cancels, and 1.005 lies within the approximate equality's tolerance
		// of xcorr 1.
		assertTrue(interpreter.translate("!!(xcorr ~= 1.005)").evaluate(scores(1, 0.2)));

		String[] bad = { "xcorr > ", "(xcorr > 1", "xcorr > 1 )", "xcorr > 1 &", "xcorr 1", "xcorr >= 1" };
		// Offsets where each parse fails: "(xcorr > 1" and "xcorr > 1 &" at their end (10 and 11),
		// the stray ')' at 10, and the other forms at 0.
		int[] offsets = { 0, 10, 10, 11, 0, 0 };
		for (int i = 0; i < bad.length; i++) {
			String expression = bad[i];
			ParseException e = assertThrows(ParseException.class, () -> interpreter.translate(expression), expression);
			assertEquals(offsets[i], e.getErrorOffset(), expression);
		}
	}

	@Test
	void conditionRules() throws Exception {
		// an Integer rvalue meets a Double score
		ConditionImpl<Object, Object> gt = ConditionImpl.valueOf("xcorr > 2");
		assertEquals("xcorr > 2", gt.toString());
		assertTrue(gt.evaluate(scores(2.5, 0)));
		// An empty container makes the condition false rather than throwing.
		assertFalse(gt.evaluate(TypedDataContainer.newInstance()));
		// A name absent from a non-empty container is an error, unlike the empty container above.
		assertThrows(ConditionImpl.ConditionRuntimeException.class, () -> ConditionImpl.valueOf("spscore > 2").evaluate(scores(1, 0)));
		assertThrows(OperatorManager.InvalidOperatorRTException.class, () -> gt.evaluate("text"));
		// an integer past the int range
		assertTrue(ConditionImpl.valueOf("xcorr < 3000000000").evaluate(scores(2.5, 0)));

		// without a name, the single datum is read
		ConditionImpl<Object, Object> single = ConditionImpl.valueOf("==", "3");
		TypedDataContainer one = TypedDataContainer.newInstance();
		one.addDatum("any", DOUBLE, 3.0);
		assertTrue(single.evaluate(one));
		// With three data and no name in the condition, no single datum can be chosen, so
		// evaluation throws.
		assertThrows(ConditionImpl.ConditionRuntimeException.class, () -> single.evaluate(scores(3, 3)));

		ConditionImpl<Double, Integer> notLower = new ConditionImpl.Builder<Double, Integer>(2)
				.operator(new OperatorLowerThan()).not().lvarName("xcorr").build();
		// The name joins the left variable, the negation and the operator's short form with the
		// rvalue.
		assertEquals("xcorr_not__lt_2", notLower.getName());
		// 2.0 is not lower than 2, so the negated condition holds.
		assertTrue(notLower.evaluate(2.0));
		assertTrue(new ConditionImpl.Builder<Double, Double>(10.0).operator(OperatorApproxEquals.newInstance()).build()
				.evaluate(10 + OperatorApproxEquals.DEFAULT_DELTA / 2));
		assertTrue(new ConditionImpl.Builder<String, String>("PEP").operator(new OperatorContains()).build()
				.evaluate("MPEPTIDE"));

		assertThrows(BuilderException.class, () -> ConditionImpl.valueOf("xcorr > abc"));
		assertThrows(BuilderException.class, () -> new ConditionImpl.Builder<Object, Set<String>>(Set.of("a"))
				.operator(new OperatorContains()).build());
		// "high" fails the type's number pattern, so the assignment is refused.
		assertThrows(TypedDatum.IllegalDataAssignmentException.class, () -> scores(0, 0).assignDatum("xcorr", "high"));
	}
}
