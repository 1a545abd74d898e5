// Stand-in for the sign-in service's description of the compute host (HTTP and FTP server).
package com.calvetro.commons.model;

public class RemoteServerInfo {

	private String serverURL;
	private String name; // the name the host is shown under
	private int httpPort = 80;
	private int ftpPort = 21;

	public RemoteServerInfo(String serverURL, String name) {
		this.serverURL = serverURL;
		this.name = name;
	}

	public String getServerURL() {
		return serverURL;
	}

	public int getHttpPort() {
		return httpPort;
	}

	public int getFtpPort() {
		return ftpPort;
	}
}
