package com.calvetro.utils;

/**
 * The application's settings (MAX_PROCESSES, DEFAULT_NUMBER_PROCESSES, email, DEMO_MODE, ...),
 * read from the Java system properties of the same name.
 */
public class PreferenceManager {

	private static final PreferenceManager instance = new PreferenceManager();

	public static PreferenceManager getInstance() {
		return instance;
	}

	public String get(String key, String def) {
		return System.getProperty(key, def);
	}
}
