package com.calvetro.utils;

public class Constants {

	/** Id of the running application module; set by the application at start. */
	public static String MODULE_ID;

	/** Title of the application's message dialogs. */
	public static final String MODULE_NAME = "Calvetro";

	/** Folder of the compute host's helper scripts (setting calvetro.bin). */
	public static String PIPELINE_BASE_PATH = System.getProperty("calvetro.bin",
			System.getProperty("calvetro.data", System.getProperty("user.home") + "/.calvetro") + "/gpro_bin");

	/** Values of the DEMO_MODE preference. */
	public static final String DEMO_MODE_TRUE = "true";
	public static final String DEMO_MODE_FALSE = "false";
}
