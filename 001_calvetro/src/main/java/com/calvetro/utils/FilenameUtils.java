package com.calvetro.utils;

/**
 * File name helpers for '/' separated (remote) paths.
 */
public class FilenameUtils {

	/**
	 * The part after the last '/', "" for a path ending in '/'. Without the extension when
	 * withExtension is false.
	 */
	public static String getName(String path, boolean withExtension) {
		String name = path.substring(path.lastIndexOf('/') + 1);
		return withExtension ? name : removeExtension(name);
	}

	/** Like the Unix basename: the last non-empty part, so "/data/run/" gives "run". */
	public static String getBasename(String path) {
		return getBasename(path, false);
	}

	/** The Unix basename, without its last extension when removeExtension is true. */
	public static String getBasename(String path, boolean removeExtension) {
		String name = path;
		while (name.length() > 1 && name.endsWith("/"))
			name = name.substring(0, name.length() - 1);
		name = getName(name, true);
		return removeExtension ? removeExtension(name) : name;
	}

	/** The last extension with its dot, e.g. ".bt2"; null when the name has none. */
	public static String getExtension(String path) {
		return getExtension(path, true);
	}

	/** The last extension of the name, with or without its dot; null when the name has none. */
	public static String getExtension(String path, boolean withDot) {
		String name = getName(path, true);
		int dot = name.lastIndexOf('.');
		if (dot < 0)
			return null;
		return name.substring(withDot ? dot : dot + 1);
	}

	private static String removeExtension(String name) {
		int dot = name.lastIndexOf('.');
		return dot < 0 ? name : name.substring(0, dot);
	}
}
