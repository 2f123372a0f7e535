/*
 * Finds the start position of each regular-expression match in an amino-acid sequence. The
 * constructor compiles the pattern and rethrows syntax errors as a RuntimeException. setSequence
 * must run before iterator(), because each Iterator builds its Matcher from the letter string
 * captured there. Each call to foundNextPosition advances the matcher and stores the match start.
 */
package org.jalvifen.jpl.bio.sequence.tools.positions.matcher;

import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.regex.PatternSyntaxException;

import org.jalvifen.jpl.bio.sequence.JPLIAASequence;
import org.jalvifen.jpl.bio.sequence.tools.positions.JPLAbstractSequencePositioner;

public class JPLMotifAAMatcher extends JPLAbstractSequencePositioner {
	
	private Pattern pattern;
	
	private String strSQ;
	
	public class Iterator extends JPLAbstractSequencePositioner.Iterator {

		protected Matcher matcher;

		public Iterator() {
			assert strSQ != null;
			
			matcher = pattern.matcher(strSQ);
		}

		@Override
		public boolean foundNextPosition() {
			// find resumes after the end of the previous match, so a match overlapping the last
			// one found is not reported.
			if(matcher.find() ) {
				nextPosition = matcher.start();
				
				return true;
			}
			return false;
		}
	}
	
	public JPLMotifAAMatcher(String strPattern) {
		try {
			pattern = Pattern.compile(strPattern);
		} catch (PatternSyntaxException pse) {
			throw new RuntimeException("Regular expression positioner error", pse);
		}
		
	}
	
	@Override
	public void setSequence(JPLIAASequence sequence) {
		super.setSequence(sequence);
		
		strSQ = sequence.toAAString();
	}

	public Iterator iterator() {
		return new Iterator();
	}

	public Pattern getPattern() {
		return pattern;
	}

}
