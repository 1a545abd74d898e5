// Stand-in for the sign-in service: checks user name and password against the users file
// (HostSettings.usersFile(), default the users.properties shipped in stubs).
package com.calvetro.users;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

import com.calvetro.commons.model.RemoteServerInfo;
import com.calvetro.commons.model.UserLoginInfo;
import com.calvetro.stubs.HostSettings;

public class UsersService implements IUsersService {

	@Override
	public UserManager login(String userName, String password, String moduleId) throws InvalidLoginInfoException {
		Properties users = new Properties();
		String file = HostSettings.usersFile();
		try (InputStream in = file == null ? UsersService.class.getResourceAsStream("/users.properties")
				: new FileInputStream(file)) {
			users.load(in);
		} catch (IOException e) {
			throw new InvalidLoginInfoException("Can not read the users file: " + e.getMessage());
		}
		if (userName == null || userName.isEmpty() || password == null || !password.equals(users.getProperty(userName)))
			throw new InvalidLoginInfoException("Wrong user name or password");
		RemoteServerInfo server = new RemoteServerInfo(HostSettings.server(), HostSettings.server());
		return new UserManager(new UserLoginInfo(userName, password, server), moduleId);
	}
}
