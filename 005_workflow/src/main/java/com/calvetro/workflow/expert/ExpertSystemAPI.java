package com.calvetro.workflow.expert;

import com.calvetro.stubs.expert.ExpertSystemServer;
import com.calvetro.workflow.submissionhistory.SubmissionHistoryEntry;
import com.calvetro.workflow.tracking.ExecStatus;
import com.calvetro.workflow.tracking.tasks.CMDTaskTracker;
import com.calvetro.workflow.tracking.tasks.TaskTracker;
import com.calvetro.workflow.tracking.tasks.WorkflowJobTracker;
import com.calvetro.workflow.ui.WorkflowUI;

import jakarta.inject.Inject;

import java.util.LinkedHashMap;
import java.util.Map;

import org.eclipse.e4.core.contexts.IEclipseContext;
import org.eclipse.e4.ui.model.application.MApplication;
import org.eclipse.e4.ui.model.application.ui.basic.MWindow;
import org.eclipse.e4.ui.workbench.modeling.EModelService;
import org.eclipse.e4.ui.workbench.modeling.EPartService;

/**
 * Client of the expert system. One instance sits in the application context under ExpertSystemAPI
 * and IExpertSystemAPI.
 */
public class ExpertSystemAPI implements IExpertSystemAPI {

	/**
	 * The expert system refused the call, e.g. for an unknown request or resolution id.
	 */
	public static class APIError extends Exception {
		public APIError(String message) {
			super(message);
		}
	}

	/**
	 * The expert system could not be reached.
	 */
	public static class NoAPIConnection extends Exception {
	}

	ExpertSystemServer server = ExpertSystemServer.get();

	@Inject
	MApplication application;

	/**
	 * Sends the entry with the logs of its failed commands (the whole log when no command failed),
	 * publishes the request as the active one and opens the expert-system view.
	 */
	@Override
	public void submit(SubmissionHistoryEntry entry) {
		DiagnoseRequest request = new DiagnoseRequest(entry);
		Map<String, String> failedCommands = new LinkedHashMap<>();
		TaskTracker tracker = request.getTracker();
		if (tracker instanceof WorkflowJobTracker) {
			for (CMDTaskTracker cmdTask : ((WorkflowJobTracker) tracker).getCmdTasks()) {
				for (CMDTaskTracker.FilesTask filesTask : cmdTask.getCmdTasks()) {
					if (filesTask.getStatus() != ExecStatus.Finished)
						failedCommands.merge(cmdTask.getTaskId(), filesTask.getLog() + "\n", String::concat);
				}
			}
		}
		if (failedCommands.isEmpty() && entry.getTrackInfo() != null)
			failedCommands.put(entry.getTaskName(), entry.getTrackInfo().getLogMsg());
		request.id = server.submit(entry.getIdentifier(), entry.getStatus().name(), failedCommands);

		IEclipseContext context = application.getContext();
		context.set(ACTIVE_DIAGNOSE_REQUEST, request);
		WorkflowUI.OpenExpertSystemMainView(context.get(EPartService.class), context.get(EModelService.class),
				context.getActiveLeaf().get(MWindow.class));
	}

	/**
	 * Reads the request's status and resolution ids from the expert system into the request.
	 */
	public void updateRequestStatus(DiagnoseRequest request) throws APIError, NoAPIConnection {
		try {
			request.status = DiagnoseRequest.DiagnosticRequestStatus.valueOf(server.status(request.id));
			request.resolutions = server.resolutions(request.id);
		} catch (IllegalArgumentException e) {
			throw new APIError(e.getMessage());
		}
	}

	public Map<String, String> getRequestResolution(Integer id) throws APIError, NoAPIConnection {
		try {
			return server.resolution(id);
		} catch (IllegalArgumentException e) {
			throw new APIError(e.getMessage());
		}
	}
}
