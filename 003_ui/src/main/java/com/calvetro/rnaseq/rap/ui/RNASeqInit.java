package com.calvetro.rnaseq.rap.ui;

import com.calvetro.commons.GRPOApplication;
import com.calvetro.commons.IGproApp;
import com.calvetro.commons.model.RemoteServerInfo;
import com.calvetro.rap.ui.IGproRapApp;
import com.calvetro.rap.ui.LoginLifcecycle;
import com.calvetro.rap.ui.RAPGRPOApplication;
import com.calvetro.users.IUsersService;
import com.calvetro.utils.Constants;

import org.eclipse.e4.core.contexts.IEclipseContext;
import org.eclipse.e4.ui.workbench.lifecycle.PostContextCreate;
import org.eclipse.swt.widgets.Display;

public class RNASeqInit extends LoginLifcecycle {
	@PostContextCreate
	public void init(Display d, IUsersService usersService, IEclipseContext workbenchContext) {

		this.serverInfo = new RemoteServerInfo("rnaseq-host.example", "rnaseq-host.example");

		RAPGRPOApplication rapApp = new RAPGRPOApplication();
		serverInfo = rapApp.getServerInfo();

		// MODULE_ID is static, so this value is shared by every session in the JVM.
		Constants.MODULE_ID = "RNASeq";

		// The app services go into the workbench context only after a successful login; a failed
		// login leaves them unset.
		if (login(d, usersService)) {
			workbenchContext.set(GRPOApplication.class, rapApp);
			workbenchContext.set(IGproApp.class, rapApp);
			workbenchContext.set(IGproRapApp.class, rapApp);
		}

	}
}
