package com.calvetro.commons;

/**
 * The running application, as shown in the main window title.
 */
public abstract class GRPOApplication {

	public abstract String getAppName();

	public abstract String getVersion();
}
