/*
 * End-of-task record: token 2 names the task and token 3, when present, holds a TrackEndStatus.
 * With that status, Failed or Warning replaces the default "finished running" text and appends the
 * optional note from token 4.
 */
package com.calvetro.workflow.tracking.events;

import com.calvetro.workflow.Tracking;
import com.calvetro.workflow.Tracking.TrackEndStatus;
import com.calvetro.workflow.tracking.TrackerInfoEntry;

public class EndTrackEvent  extends TrackerInfoEntry {

	public EndTrackEvent(String[] tokens) {
		super(tokens);
		subTaskName = tokens[2];
		String endLogMsg = subTaskName + " has finished running.";
		if(tokens.length > 3) {			
			// An unknown status name throws IllegalArgumentException.
			TrackEndStatus status = TrackEndStatus.valueOf(tokens[3]);
			this.setEndStatus(status);
			String msg = "";
			if(tokens.length > 4) {
				msg = tokens[4];				
			}
			if(status == Tracking.TrackEndStatus.Failed) {
				endLogMsg = subTaskName + " has Failed." + msg;
			}
			if(status == Tracking.TrackEndStatus.Warning) {
				endLogMsg = subTaskName + " has Finished with some warning. " + msg;
			}
			this.setLogMsg(endLogMsg);
		}		
	}
	
	TrackEndStatus status;
	public TrackEndStatus getEndStatus() {		
		return status;
	}
	public void setEndStatus(TrackEndStatus status) {		
		this.status = status;
	}
	
		
}
