// Stand-in for the sign-in service's callback when the logged-in user changes.
package com.calvetro.commons.model;

public interface UserNotifyListener {

	void userChanging();

	void userChanged();
}
