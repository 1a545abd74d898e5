/*
 * Lifecycle hook for the RNASeq workbench. After the workbench context exists, it sets the server
 * info and module id, then runs the inherited login on the display. Only if login succeeds does it
 * fill the context with the application object, a status line, the STATools catalogs and the
 * services built from them. Parts injected later read these values from the context.
 */
package com.calvetro.rnaseq.rap.ui;

import com.calvetro.commons.GRPOApplication;
import com.calvetro.commons.IGPROApp;
import com.calvetro.commons.model.RemoteServerInfo;
import com.calvetro.rap.ui.IGproRapApp;
import com.calvetro.rap.ui.LoginLifecycle;
import com.calvetro.rap.ui.RAPGRPOApplication;
import com.calvetro.statools.workflow.manager.STAToolsJobCatalog;
import com.calvetro.statools.workflow.manager.STAToolsWorkflowCatalog;
import com.calvetro.statools.workflow.manager.STAToolsWorkflowSelectionViewfilters;
import com.calvetro.users.IUsersService;
import com.calvetro.utils.Constants;
import com.calvetro.workflow.expert.ExpertSystemAPI;
import com.calvetro.workflow.expert.IExpertSystemAPI;
import com.calvetro.workflow.manager.IWorkflowManager;
import com.calvetro.workflow.manager.JobsCatalog;
import com.calvetro.workflow.manager.PipelinesCreatorHelper;
import com.calvetro.workflow.manager.WorkflowCatalog;
import com.calvetro.workflow.manager.WorkflowManager;
import com.calvetro.workflow.ui.WorkflowSelectionViewfilters;

import org.eclipse.e4.core.contexts.ContextInjectionFactory;
import org.eclipse.e4.core.contexts.IContextFunction;
import org.eclipse.e4.core.contexts.IEclipseContext;
import org.eclipse.e4.ui.workbench.lifecycle.PostContextCreate;
import org.eclipse.jface.action.IStatusLineManager;
import org.eclipse.jface.action.StatusLineManager;
import org.eclipse.swt.widgets.Display;

public class RNASeqInit extends LoginLifecycle {
	/**
	 * Runs once the workbench context has been created and before the model is rendered, so the
	 * values set here are there when parts are injected.
	 */
	@PostContextCreate
	public void init(Display d, IUsersService usersService, IEclipseContext workbenchContext) {

		this.serverInfo = new RemoteServerInfo("rnaseq-host.example", "rnaseq-host.example");

		RAPGRPOApplication rapApp = new RAPGRPOApplication();
		serverInfo = rapApp.getServerInfo();

		// Static module id shared by the whole process, set before login runs.
		Constants.MODULE_ID = "RNASeq";

		// The app services go into the workbench context only after a successful login; a failed
		// login leaves them unset. The workflow manager is made from the STATools catalogs
		// and the logged-in user.
		if (login(d, usersService)) {
			// One application object is stored under three keys, so injecting any of these types
			// gives the same instance.
			workbenchContext.set(GRPOApplication.class, rapApp);
			workbenchContext.set(IGPROApp.class, rapApp);
			workbenchContext.set(IGproRapApp.class, rapApp);
			workbenchContext.set(IStatusLineManager.class, new StatusLineManager());
			workbenchContext.set(WorkflowCatalog.class, new STAToolsWorkflowCatalog());
			// each pipelines view gets filters of its own, as they hold the view's widgets and listeners
			workbenchContext.set(WorkflowSelectionViewfilters.class.getName(), (IContextFunction) (context, key) -> new STAToolsWorkflowSelectionViewfilters());
			workbenchContext.set(JobsCatalog.class, new STAToolsJobCatalog(STAToolsJobCatalog.class.getClassLoader()));
			// make injects from values already in the context, so these objects are built only
			// after the catalogs above are set.
			workbenchContext.set(PipelinesCreatorHelper.class, ContextInjectionFactory.make(PipelinesCreatorHelper.class, workbenchContext));
			workbenchContext.set(IWorkflowManager.class, ContextInjectionFactory.make(WorkflowManager.class, workbenchContext));
			// One expert system instance is stored under both its class and its interface.
			ExpertSystemAPI expertSystem = ContextInjectionFactory.make(ExpertSystemAPI.class, workbenchContext);
			workbenchContext.set(ExpertSystemAPI.class, expertSystem);
			workbenchContext.set(IExpertSystemAPI.class, expertSystem);
		}

	}
}
