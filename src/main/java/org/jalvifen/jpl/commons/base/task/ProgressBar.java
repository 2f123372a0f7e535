package org.jalvifen.jpl.commons.base.task;

/**
 * Shows the progress of a task running over a range of values.
 */
public interface ProgressBar {

	public void setTaskName(String taskName);

	public void start();

	public void setValue(int value);

	public void stop();
}
