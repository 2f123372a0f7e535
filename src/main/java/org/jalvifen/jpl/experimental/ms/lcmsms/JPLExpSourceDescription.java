package org.jalvifen.jpl.experimental.ms.lcmsms;

/**
 * The description of the source a run was read from.
 */
public class JPLExpSourceDescription {

	private String title;

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}
}
