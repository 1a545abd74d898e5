/*
 * Task start record: token 2 is the task name, and an optional token 3 pid is added to the
 * message.
 */
package com.calvetro.workflow.tracking.events;

import com.calvetro.workflow.tracking.TrackerInfoEntry;

public class StartTrackEvent extends TrackerInfoEntry {

	public StartTrackEvent(String[] tokens) {
		super(tokens);
		subTaskName = tokens[2];
		logMsg = "Start running " + subTaskName;
		if(tokens.length > 3) {
			logMsg += ". With pid = " + tokens[3]; 
		}
	}
	
}
