package com.calvetro.workflow.expert;

import com.calvetro.workflow.submissionhistory.SubmissionHistoryEntry;
import com.calvetro.workflow.tracking.tasks.TaskTracker;

import java.util.List;

/**
 * A failed submission entry sent to the expert system. id stays null until the request reaches the
 * expert system; status and resolutions are refreshed by ExpertSystemAPI.updateRequestStatus.
 */
public class DiagnoseRequest {

	public static enum DiagnosticRequestStatus {
		Pending, Processing, Finished
	}

	public Integer id;
	public DiagnosticRequestStatus status = DiagnosticRequestStatus.Pending;
	public List<Integer> resolutions;

	SubmissionHistoryEntry entry;

	public DiagnoseRequest(SubmissionHistoryEntry entry) {
		this.entry = entry;
	}

	/**
	 * The entry's tracker: a WorkflowJobTracker for a job, a WorkflowTracker for a pipeline.
	 */
	public TaskTracker getTracker() {
		return entry.getTracker();
	}
}
