/*
 * A background Eclipse Job whose constructor passes the JOB_NAME constant to Job as the name shown
 * for it in progress views.
 */
package com.calvetro.workflow.ext;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.jobs.Job;

public class SubmissionHistoryRefresh extends Job {
	
	private static String JOB_NAME = "Refresh";

	public SubmissionHistoryRefresh() {
		super(JOB_NAME);
		
	}


	@Override
	protected IStatus run(IProgressMonitor monitor) {
		return null;
	}

}
