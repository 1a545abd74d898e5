// Stand-in for the sign-in service's exception: login data missing or refused.
package com.calvetro.users;

public class InvalidLoginInfoException extends Exception {

	private static final long serialVersionUID = 1L;

	public InvalidLoginInfoException(String message) {
		super(message);
	}
}
