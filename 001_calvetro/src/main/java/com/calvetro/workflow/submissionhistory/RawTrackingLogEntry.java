/*
 * Plain holder for one raw tracking log record: time text, event type, message and tracker entry.
 */
package com.calvetro.workflow.submissionhistory;

import com.calvetro.workflow.Tracking;
import com.calvetro.workflow.tracking.TrackerInfoEntry;

public class RawTrackingLogEntry {
	
	public String time;

	public Tracking.TrackEventType type;

	public String msg;

	public TrackerInfoEntry entry;


}
