package org.jalvifen.jpl.commons.collection;

import java.util.stream.IntStream;

import org.jalvifen.jpl.commons.base.builder.InstanceBuilder;

/**
 * The integers from a first one to a last one, both included; getTo() gives the one after the last.
 */
public final class IntegerSequence {

	private static final IntegerSequence EMPTY = new IntegerSequence(0, 0);

	private final int from;
	private final int to;

	public static class Builder implements InstanceBuilder<IntegerSequence> {

		private final int first;
		private final int last;

		/**
		 * @param first the first integer
		 * @param last the last integer (first - 1 for none)
		 */
		public Builder(int first, int last) {
			this.first = first;
			this.last = last;
		}

		@Override
		public IntegerSequence build() {
			return new IntegerSequence(first, last + 1);
		}
	}

	private IntegerSequence(int from, int to) {
		this.from = from;
		this.to = to;
	}

	public static IntegerSequence emptyInstance() {
		return EMPTY;
	}

	public int getFrom() {
		return from;
	}

	/**
	 * @return the integer after the last one
	 */
	public int getTo() {
		return to;
	}

	public int size() {
		return Math.max(0, to - from);
	}

	public int[] toInts() {
		return IntStream.range(from, to).toArray();
	}
}
