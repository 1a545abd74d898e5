// Stand-in for the sign-in service's login data of the logged-in user.
package com.calvetro.commons.model;

public class UserLoginInfo {

	private String userName;
	private String password;
	private RemoteServerInfo hostInfo;

	public UserLoginInfo(String userName, String password, RemoteServerInfo hostInfo) {
		this.userName = userName;
		this.password = password;
		this.hostInfo = hostInfo;
	}

	public String getUserName() {
		return userName;
	}

	public String getPassword() {
		return password;
	}

	public RemoteServerInfo getHostInfo() {
		return hostInfo;
	}
}
