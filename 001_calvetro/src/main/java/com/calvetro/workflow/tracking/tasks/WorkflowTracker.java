/*
 * Workflow-level task tracker whose init override ignores the submission entry and does nothing.
 */
package com.calvetro.workflow.tracking.tasks;

import com.calvetro.workflow.submissionhistory.SubmissionHistoryEntry;

public class WorkflowTracker extends TaskTracker{

	public WorkflowTracker(SubmissionHistoryEntry entry){
		super(entry);
	}

	@Override
	protected void init(SubmissionHistoryEntry trackRecord){
		
	}
}
