package org.jalvifen.jpl.tools.qmviz.main;

import javax.swing.JFileChooser;
import javax.swing.JFrame;

/**
 * Chooses a search parameters file and opens a {@link QMViewer} on it, in place of the parent
 * frame once the viewer is shown.
 */
public class FileSelector extends JFileChooser {

	private static final long serialVersionUID = 1L;

	/** the folder of the last chosen file, where the next chooser starts */
	private static String LASTSELECTEDFOLDER = System.getProperty("user.dir");

	public FileSelector(JFrame parent, String title) {
		super(LASTSELECTEDFOLDER);
		setDialogTitle(title + " - open search parameters");
		if (showOpenDialog(parent) == APPROVE_OPTION) {
			LASTSELECTEDFOLDER = getSelectedFile().getParent();
			QMViewer viewer = new QMViewer(getSelectedFile().getPath(), LASTSELECTEDFOLDER);
			if (parent != null && viewer.isVisible()) {
				parent.dispose();
			}
		}
	}
}
