// Stand-in for the host settings: the folders and port that the compute host, FTP server and
// sign-in service of the real installation would define. Read from Java system properties, each
// with a default on this machine.
package com.calvetro.stubs;

public class HostSettings {

	/** Base data folder: calvetro.data, default ${user.home}/.calvetro */
	public static String data() {
		return System.getProperty("calvetro.data", System.getProperty("user.home") + "/.calvetro");
	}

	/** The user's "remote" home on the compute host / FTP side: ${calvetro.remote}/user */
	public static String remoteHome(String user) {
		return System.getProperty("calvetro.remote", data() + "/remote") + "/" + user;
	}

	/** Local app folder: calvetro.local */
	public static String local() {
		return System.getProperty("calvetro.local", data() + "/local");
	}

	/** The user's local app folder: ${calvetro.local}/user */
	public static String localFolder(String user) {
		return local() + "/" + user;
	}

	/** Folder of the compute host's scripts: calvetro.bin */
	public static String bin() {
		return System.getProperty("calvetro.bin", data() + "/gpro_bin");
	}

	/** Users file (user=password); null means the users.properties shipped in stubs. */
	public static String usersFile() {
		return System.getProperty("calvetro.users");
	}

	/** HTTP port of the web app: calvetro.port */
	public static int port() {
		return Integer.getInteger("calvetro.port", 8080);
	}

	/** Server shown by the app: calvetro.server */
	public static String server() {
		return System.getProperty("calvetro.server", "localhost");
	}
}
