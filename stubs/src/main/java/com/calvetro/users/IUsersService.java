// Stand-in for the sign-in service interface (an OSGi service in the real installation).
package com.calvetro.users;

public interface IUsersService {

	/** Logs the user in for the given module; a wrong user name or password throws. */
	UserManager login(String userName, String password, String moduleId) throws InvalidLoginInfoException;
}
