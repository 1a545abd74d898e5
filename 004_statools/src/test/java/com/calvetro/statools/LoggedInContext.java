package com.calvetro.statools;

import com.calvetro.commons.model.FTPHelper;
import com.calvetro.commons.model.RemoteServerInfo;
import com.calvetro.commons.model.UserLoginInfo;
import com.calvetro.statools.workflow.manager.STAToolsJobCatalog;
import com.calvetro.statools.workflow.manager.STAToolsWorkflowCatalog;
import com.calvetro.users.UserManager;
import com.calvetro.utils.Constants;
import com.calvetro.workflow.SubmissionHistoryManager;
import com.calvetro.workflow.manager.IWorkflowManager;
import com.calvetro.workflow.manager.JobsCatalog;
import com.calvetro.workflow.manager.PipelinesCreatorHelper;
import com.calvetro.workflow.manager.WorkflowCatalog;
import com.calvetro.workflow.manager.WorkflowManager;
import com.calvetro.workflow.submissionhistory.SubmissionHistoryEntry;
import com.calvetro.workflow.tracking.ExecStatus;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.nio.file.Path;

import org.eclipse.e4.core.contexts.ContextInjectionFactory;
import org.eclipse.e4.core.contexts.EclipseContextFactory;
import org.eclipse.e4.core.contexts.IEclipseContext;

/**
 * What the app's start puts into the workbench context after a login (the STATools catalogs and
 * the user's helpers), for the demo user, with the host's and the app's folders under dir; and
 * the history view's periodic sync.
 */
public class LoggedInContext {

	public static IEclipseContext create(Path dir) {
		System.setProperty("calvetro.data", dir.toString());
		Constants.PIPELINE_BASE_PATH = dir + "/gpro_bin";
		UserManager userManager = new UserManager(
				new UserLoginInfo("demo", "demo", new RemoteServerInfo("localhost", "localhost")), "Test");
		IEclipseContext context = EclipseContextFactory.create();
		context.set(UserManager.class, userManager);
		context.set(FTPHelper.class, new FTPHelper(userManager));
		context.set(WorkflowCatalog.class, new STAToolsWorkflowCatalog());
		context.set(JobsCatalog.class, new STAToolsJobCatalog(LoggedInContext.class.getClassLoader()));
		context.set(PipelinesCreatorHelper.class, ContextInjectionFactory.make(PipelinesCreatorHelper.class, context));
		context.set(IWorkflowManager.class, ContextInjectionFactory.make(WorkflowManager.class, context));
		return context;
	}

	/** Syncs the loaded history until the named entry has the status (the host writes it in the background). */
	public static SubmissionHistoryEntry syncUntil(SubmissionHistoryManager manager, String name, ExecStatus status)
			throws InterruptedException {
		SubmissionHistoryEntry entry = null;
		for (int i = 0; i < 100 && (entry == null || entry.getStatus() != status); i++) {
			Thread.sleep(200);
			manager.sync();
			entry = manager.getUserSubmissionHistory().getSubmissionHistoryEntries().stream()
					.filter(e -> e.getTaskName().equals(name)).findFirst().orElse(null);
		}
		assertEquals(status, entry.getStatus());
		return entry;
	}
}
