package org.jalvifen.jpl.tools.qmviz.main;

import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JProgressBar;

/**
 * A modal dialog with a progress bar, shown while a task runs.
 */
public class ProgressDialog extends JDialog {

	private static final long serialVersionUID = 1L;

	private final JProgressBar progressBar = new JProgressBar();

	public ProgressDialog(JFrame owner) {
		super(owner, true);
		add(progressBar);
		setLocationRelativeTo(owner);
	}

	public void setIndeterminate(boolean indeterminate) {
		progressBar.setIndeterminate(indeterminate);
	}
}
