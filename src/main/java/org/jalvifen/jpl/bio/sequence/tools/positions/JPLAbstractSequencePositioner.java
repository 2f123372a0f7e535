package org.jalvifen.jpl.bio.sequence.tools.positions;

import java.util.NoSuchElementException;

import org.jalvifen.jpl.bio.sequence.JPLIAASequence;

/**
 * Gives the positions of something in an amino-acid sequence, one by one.
 */
public abstract class JPLAbstractSequencePositioner implements Iterable<Integer> {

	protected JPLIAASequence sequence;

	public void setSequence(JPLIAASequence sequence) {
		this.sequence = sequence;
	}

	public abstract Iterator iterator();

	/**
	 * Asks foundNextPosition once for each position, which sets nextPosition.
	 */
	public abstract class Iterator implements java.util.Iterator<Integer> {

		protected int nextPosition;

		private boolean pending;

		public abstract boolean foundNextPosition();

		@Override
		public boolean hasNext() {
			if (!pending) {
				pending = foundNextPosition();
			}
			return pending;
		}

		@Override
		public Integer next() {
			if (!hasNext()) {
				throw new NoSuchElementException();
			}
			pending = false;
			return nextPosition;
		}
	}
}
