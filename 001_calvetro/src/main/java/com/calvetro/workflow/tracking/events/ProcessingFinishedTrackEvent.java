/*
 * Handles Processed and ProcessingFail records: token 2 is the file list, which goes into the
 * message through getFiles. The status is Failed only for ProcessingFail and Finished otherwise.
 */
package com.calvetro.workflow.tracking.events;

import com.calvetro.workflow.Tracking.TrackEventType;
import com.calvetro.workflow.tracking.ExecStatus;

public class ProcessingFinishedTrackEvent extends ProcessTrackEvent {
	public ProcessingFinishedTrackEvent(String[] tokens) {
		super(tokens);
		
		if(tokens.length > 2) {
			setFiles(tokens[2]);
		}
		
		if(eventtype == TrackEventType.ProcessingFail) {
			this.setLogMsg( "Failed to process: "+ getFiles());
		}
		if(eventtype == TrackEventType.Processed) { 
			this.setLogMsg( "Finished Processing: "+ getFiles());
		}
		
	}
	
	@Override
	public ExecStatus getExecStatus() {		
		if(eventtype == TrackEventType.ProcessingFail) {
			return ExecStatus.Failed;
		}
		return ExecStatus.Finished;			
	}
}
