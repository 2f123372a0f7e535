package org.jalvifen.jpl.core.mol.polymer.modif;

/**
 * The one manager of the modification containers.
 */
public class ModifContainerManager {

	private static final ModifContainerManager INSTANCE = new ModifContainerManager();

	private ModifContainerManager() {
	}

	public static ModifContainerManager getInstance() {
		return INSTANCE;
	}
}
