/*
 * Takes submission history entries through submit and holds one shared string key.
 */
package com.calvetro.workflow.expert;

import com.calvetro.workflow.submissionhistory.SubmissionHistoryEntry;

public interface IExpertSystemAPI {	
	
	final static String ACTIVE_DIAGNOSE_REQUEST ="activeDiagnoseRequest";
	
	void submit(SubmissionHistoryEntry entry);
	
}
