/*
 * Static helpers for the pipeline server. They read database names from server list pages, link a
 * system database into the user's space through PipelineCommander, format e-values, and rewrite
 * remote paths for the home directory, chroot and FTP.
 */
package com.calvetro.pipelinestools.utils;

import com.calvetro.pipelineCommander.PipelineCommander;
import com.calvetro.users.UserManager;
import com.calvetro.utils.WorkspaceUtils;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;
import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.eclipse.jface.dialogs.MessageDialog;

public class PipelineUtils {

	/**
	 * The URL is the "ssh_host" setting, which must include a scheme to parse, joined to a path
	 * setting whose key is the path itself. Each line contributes the first <li>…</li> match.
	 * Because the group is greedy, "<li>a</li><li>b</li>" on one line becomes the single entry
	 * "a</li><li>b". Errors are printed and whatever was collected is returned, so the result can
	 * be an empty array.
	 */
	public static String[] getBlastSystemDatabases(UserManager userManager) {

		ArrayList<String> listDbs = new ArrayList<String>();
		Pattern p = Pattern.compile("<li>(.+)</li>");

		try {
			URL url = new URL(userManager.get("ssh_host", "pipeline.example")
					+ userManager.get("/gpro/gpro/blastdblist.php", "/gpro/gpro/blastdblist.php"));

			try {

				URLConnection connection = url.openConnection();
				// Only the connect step has the 15-second timeout.
				connection.setConnectTimeout(15000);

				try (BufferedReader in = new BufferedReader(new InputStreamReader(
						connection.getInputStream()))) {
					String linea;

					while ((linea = in.readLine()) != null) {

						Matcher m = p.matcher(linea);
						if (m.find()) {
							listDbs.add(m.group(1));
						}
					}
				}

			} catch (IOException e) {
				e.printStackTrace();
			}
		} catch (MalformedURLException e1) {
			e1.printStackTrace();
		}

		return listDbs.toArray(new String[listDbs.size()]);
	}

	/**
	 * Works like getBlastSystemDatabases, but reads the HMM database list page.
	 */
	public static String[] getHmmSystemDatabases(UserManager userManager) {

		ArrayList<String> listDbs = new ArrayList<String>();
		Pattern p = Pattern.compile("<li>(.+)</li>");

		try {
			URL url = new URL(userManager.get("ssh_host", "pipeline.example")
					+ userManager.get("/gpro/gpro/hmmdblist.php", "/gpro/gpro/hmmdblist.php"));

			try {

				URLConnection connection = url.openConnection();
				connection.setConnectTimeout(15000);
				
				try (BufferedReader in = new BufferedReader(new InputStreamReader(
						connection.getInputStream()))) {
					String linea;

					while ((linea = in.readLine()) != null) {

						Matcher m = p.matcher(linea);
						if (m.find()) {
							listDbs.add(m.group(1));
						}
					}
				}

			} catch (IOException e) {
				e.printStackTrace();
			}
		} catch (MalformedURLException e1) {
			e1.printStackTrace();
		}

		return listDbs.toArray(new String[listDbs.size()]);
	}

	/**
	 * Sends "ln -s databaseName databaseFolder", which creates a link at databaseFolder pointing
	 * to databaseName; if databaseFolder is an existing directory, ln places the link inside it.
	 * The request is skipped with a warning when the SSH user or password setting is empty, and no
	 * completion e-mail is asked for.
	 */
	public static void importSystemDatabase(UserManager userManager,
			String databaseName, String databaseFolder) {
		try {
			// Users username and password
			String username = userManager.get("ssh_user", "");
			String password = userManager.get("ssh_password", "");
			
			if (username == null || username.length() == 0 || password == null
					|| password.length() == 0) {
				MessageDialog
						.openWarning(WorkspaceUtils.getShell(),
								"Import system database",
								"Failed imorting database. Please, contact administrator");
				return;
			}

			StringBuilder command = new StringBuilder();
			command.append("ln -s " + shellQuote(databaseName) + " " + shellQuote(databaseFolder));

			PipelineCommander pc = new PipelineCommander(userManager.get(
					"ssh_host", "pipeline.example"), userManager);
			Writer output = new OutputStreamWriter(System.out);
			pc.prepareCommandRequest(username, password, command.toString(),
					true, userManager.get("email", ""), false);
			pc.postPipelineRequest(output);
		} catch (Exception e1) {
			e1.printStackTrace();
			MessageDialog
					.openWarning(WorkspaceUtils.getShell(),
							"Import system database",
							"Failed imorting database. Please, contact administrator");
		}

	}

	/**
	 * Quotes a value as a single shell word. A leading $HOME is kept
	 * expandable so that paths relative to the user home still resolve.
	 */
	private static String shellQuote(String value) {
		// Examples: "$HOME/db/nr" becomes "$HOME"'/db/nr', which keeps the home expansion, and
		// "it's" becomes 'it'\''s'. Every other character stays literal.
		String prefix = "";
		if (value.startsWith("$HOME")) {
			prefix = "\"$HOME\"";
			value = value.substring("$HOME".length());
		}
		return prefix + "'" + value.replace("'", "'\\''") + "'";
	}

	/**
	 * An empty input uses the default 0.0001, and unparsable text returns null. The "0.##E0"
	 * pattern keeps up to two decimals in scientific form, so 0.0001 gives "1E-4" and 0.00025
	 * gives "2.5E-4".
	 */
	public static String getEvalueString(String expect) {
		double doubleExpect = 0.0001;
		String stringExpect = null;

		if (expect.isEmpty()) {
			doubleExpect = 0.0001;
		} else {
			try {
				doubleExpect = Double.parseDouble(expect);
			} catch (Exception ex) {
				return null;
			}
		}

		try {
			NumberFormat formatter = new DecimalFormat("0.##E0");
			stringExpect = formatter.format(doubleExpect);
		} catch (Exception ex) {
			ex.printStackTrace();
		}

		return stringExpect;
	}

	public static void main(String[] args) {
	}

	/**
	 * Prefixes the file path with the user home path when it is missing and
	 * collapses repeated slashes.
	 * 
	 * @param userHomePath
	 * @param filePath
	 * @return cleaned file path
	 */
	public static String sanitizeFilePath(String userHomePath, String filePath) {
		// No separator is inserted. With home "/home/u", "/data//x" becomes "/home/u/data/x", but
		// "data/x" becomes "/home/udata/x".
		if (!filePath.startsWith(userHomePath)) {
			filePath = userHomePath + filePath;
		}
		filePath = filePath.replaceAll("/{2,}", "/");
		return filePath;
	}
	public static String unSanitizeFilePath(String userHomePath, String filePath) {
		System.out.println("userhomepath: "+userHomePath + " "+ filePath);
		if (filePath.startsWith(userHomePath)) {
			// replaceFirst reads userHomePath as a regular expression. With home "/home/u",
			// "/home/u//data" becomes "/data".
			filePath = filePath.replaceFirst(userHomePath, "");
		}
		filePath = filePath.replaceAll("/{2,}", "/");
		return filePath;
	}

	/**
	 * Builds the file path under the user's home directory, built from the
	 * home prefix and user name settings, and collapses repeated slashes.
	 * 
	 * @param filePath
	 * @return cleaned file path
	 */
	public static String sanitizeFilePathOld(UserManager userManager,
			String filePath) {
		// The prefix loses its leading and trailing slashes before fullHome is built. For prefix
		// "/home/" and user u, fullHome is "/home/u/", and "x", "/x" and "/home/u/x" all map to
		// "/home/u/x". An empty prefix yields "/u/…" after slashes collapse.
		String userWorkspacePrependPath = userManager.get("ssh_home_prefix", "");
		String username = userManager.get("ssh_user", "");

		if (!userWorkspacePrependPath.isEmpty() && userWorkspacePrependPath.charAt(0) == '/') {
			// remove '/' from the very beginning
			userWorkspacePrependPath = userWorkspacePrependPath.substring(1, userWorkspacePrependPath.length());
		}
		if (!userWorkspacePrependPath.isEmpty()
				&& userWorkspacePrependPath.charAt(userWorkspacePrependPath.length() - 1) == '/') {
			// remove '/' from the very end
			userWorkspacePrependPath = userWorkspacePrependPath.substring(0, userWorkspacePrependPath.length() - 1);
		}
		String fullHome = "/" + userWorkspacePrependPath + "/" + username + "/";

		if (filePath.indexOf(fullHome) == 0) {
			filePath = filePath.substring(fullHome.length());
		}
		if (!filePath.isEmpty() && filePath.charAt(0) == '/') {
			// remove '/' from the very beginning
			filePath = filePath.substring(1, filePath.length());
		}
		filePath = fullHome + filePath;
		filePath = filePath.replaceAll("/{2,}", "/");
		return filePath;
	}

	public static String sanitizeString(String text) {
		// Only space characters are replaced; other whitespace is kept.
		return text.replace(" ", "_");
	}

	/**
	 * Makes the file path relative to $HOME when the user is chrooted.
	 */
	public static String sanitizeFilePathWithTelda(String userHomePath,
			String filePath, boolean isChrooted) {
		// Unchanged when the user is not chrooted or the path already starts with the home path or
		// "$HOME". Otherwise "/data/x" becomes "$HOME/data/x", and an empty path becomes "$HOME".
		if (!isChrooted) {
			return filePath;
		}

		if (filePath.startsWith(userHomePath) || filePath.startsWith("$HOME")) {
			return filePath;
		} else {
			if (filePath.isEmpty()) {
				return "$HOME";
			}
			if (filePath.charAt(0) == '/') {
				filePath = filePath.substring(1, filePath.length());
			}

			return ("$HOME/" + filePath);
		}

	}
	
	/**
	 * Strips the user home path from the file path when the user is chrooted.
	 * 
	 * @param filePath
	 * @return corrected file path that satisfies ftp
	 */
	public static String sanitizeFTPFilePath(String userHomePath,
			String filePath, boolean isChrooted) {
		// Only chrooted users get the home prefix removed, and replaceFirst reads it as a regular
		// expression: home "/home/u" turns "/home/u/a" into "/a".
		if (isChrooted) {
			if (filePath.startsWith(userHomePath)) {
				return filePath.replaceFirst(userHomePath, "");
			} else {
				return filePath;
			}
		} else {
			return filePath;
		}
	}
	
}
