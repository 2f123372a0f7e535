package org.jalvifen.jpl.bio.sequence.tools.positions.matcher;

import org.jalvifen.jpl.bio.exceptions.JPLAACharUndefinedException;
import org.jalvifen.jpl.bio.molecule.aa.JPLAAEncoding;
import org.jalvifen.jpl.bio.sequence.tools.positions.JPLAbstractSequencePositioner;

public class JPLSimpleAAMatcher extends JPLAbstractSequencePositioner {
	
	private byte aa;
		
	public Iterator iterator() {
		return new Iterator();
	}
	
	public JPLSimpleAAMatcher(char aminoAcidLetter) throws JPLAACharUndefinedException {	
		aa = JPLAAEncoding.toByte(aminoAcidLetter);
	}
	
	/**
	 * The Iterator class of the JPLSimpleAAMatcher.
	 * The role of the Iterator is to return one by one every position of a the particular letter in a sequence.
	 */
	public class Iterator extends JPLAbstractSequencePositioner.Iterator {

		/**
		 * Scan state belongs to each Iterator, so separate iterators over one sequence do not
		 * disturb each other.
		 */
		private int currentPosition = 0;
		
		@Override
		public boolean foundNextPosition() {
			assert sequence != null;
			final int endPosition = sequence.length();
			
			while (currentPosition < endPosition) {
				if (sequence.getAAByteAt(currentPosition) == aa) {
					// Step past the hit before returning so the next call resumes at the following
					// residue. For example, "AKAK" with 'K' yields 1, then 3.
					nextPosition = currentPosition++;
					return true;
				}
				++currentPosition;
			}
			return false;
		}		
	}
}
