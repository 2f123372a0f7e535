package org.jalvifen.jpl.msident.model.impl.result;

import java.util.regex.Pattern;

import org.jalvifen.jpl.commons.base.Registrable;
import org.jalvifen.jpl.commons.base.TypedDatum;
import org.jalvifen.jpl.commons.base.builder.BuilderException;
import org.jalvifen.jpl.commons.base.string.StringConverters;

/**
 * A score of a peptide-spectrum match (xcorr, expect, peptideprophet...), known by its name.
 */
public class PeptideMatchingScore implements Registrable {

	/** the type of scores: a number, given as a decimal string */
	public static final TypedDatum.Type<Number> NUMBER_TYPE = TypedDatum.Type.newInstance("number",
			StringConverters.STR_2_DBL, Pattern.compile("[+-]?\\d+\\.?\\d*(?:[eE][-+]?\\d+)?"), Number.class);

	private final TypedDatum<Number> score;

	/**
	 * @param name the score name
	 * @param value the score as pepXML writes it, such as "2.51" or "1.2e-05"
	 * @throws BuilderException if the value is no number
	 */
	public PeptideMatchingScore(String name, String value) {
		score = TypedDatum.newInstance(name, NUMBER_TYPE);
		try {
			score.assign(value);
		} catch (TypedDatum.IllegalDataAssignmentException e) {
			throw new BuilderException("bad score", e);
		}
	}

	@Override
	public String getId() {
		return score.getName();
	}

	public String getScoreName() {
		return score.getName();
	}

	/**
	 * @return the score, holding a Double
	 */
	public TypedDatum<Number> getScore() {
		return score;
	}

	/**
	 * @return the score value
	 */
	@Override
	public String toString() {
		return score.<Number>getValue().toString();
	}
}
