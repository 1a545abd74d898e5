package com.calvetro.rap.ui;

import com.calvetro.commons.model.RemoteServerInfo;

/**
 * A GPRO application served through RAP: it knows the server it works against.
 */
public interface IGproRapApp {

	RemoteServerInfo getServerInfo();
}
