package org.jalvifen.jpl.commons.base.task;

/**
 * A progress bar printed on the terminal's error stream, e.g. "binning [=====     ] 50%"; the line
 * is rewritten each time the percentage changes.
 */
public final class TerminalProgressBar implements ProgressBar {

	private static final int BAR_LENGTH = 20;

	private final int from;
	private final int to;
	private String taskName = "";
	private int percent = -1;

	private TerminalProgressBar(int from, int to) {
		this.from = from;
		this.to = to;
	}

	/**
	 * @param from the value at 0%
	 * @param to the value at 100%
	 */
	public static TerminalProgressBar newInstance(int from, int to) {
		return new TerminalProgressBar(from, to);
	}

	@Override
	public void setTaskName(String taskName) {
		this.taskName = taskName;
	}

	@Override
	public void start() {
		percent = -1;
		setValue(from);
	}

	@Override
	public void setValue(int value) {
		int newPercent = (to > from) ? (int) (100L * (value - from) / (to - from)) : 100;
		newPercent = Math.max(0, Math.min(100, newPercent));
		if (newPercent == percent)
			return;
		percent = newPercent;
		int done = percent * BAR_LENGTH / 100;
		System.err.print("\r" + taskName + " [" + "=".repeat(done) + " ".repeat(BAR_LENGTH - done) + "] " + percent + "%");
	}

	@Override
	public void stop() {
		System.err.println();
	}
}
