/*
 * Tracking entry holding a Tracking.TrackEndStatus, stored and returned unchanged by its
 * accessors.
 */
package com.calvetro.workflow.tracking;

import com.calvetro.workflow.Tracking;

public class EndTrackEvent  extends TrackerInfoEntry{
	Tracking.TrackEndStatus status;

	
	public Tracking.TrackEndStatus getEndStatus() {
		return status;
	
	}

	public void setEndStatus(Tracking.TrackEndStatus status) {
		this.status  = status;
	}

}
