package com.calvetro.commons;

/**
 * The application shell's shared names.
 */
public interface IGPROApp {

	/** Element id of the "directory" main menu. */
	String UI_DIRECTORY_MENU_ID = "com.calvetro.ui.main.menu.directory";

	/** The E4 icon URI of a file in a bundle. */
	static String getIconURI(String bundleId, String path) {
		return "platform:/plugin/" + bundleId + "/" + path;
	}
}
