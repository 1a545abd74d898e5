package com.calvetro.rap.ui;

import com.calvetro.commons.GRPOApplication;
import com.calvetro.commons.IGPROApp;
import com.calvetro.commons.model.RemoteServerInfo;
import com.calvetro.stubs.HostSettings;

/**
 * The RNASeq application as served by RAP. The server it shows comes from the
 * calvetro.server setting.
 */
public class RAPGRPOApplication extends GRPOApplication implements IGPROApp, IGproRapApp {

	@Override
	public String getAppName() {
		return "GPRO RNASeq";
	}

	@Override
	public String getVersion() {
		return "1.0.0";
	}

	@Override
	public RemoteServerInfo getServerInfo() {
		return new RemoteServerInfo(HostSettings.server(), HostSettings.server());
	}
}
