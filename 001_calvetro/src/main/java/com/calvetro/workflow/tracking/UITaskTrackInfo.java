/*
 * Plain holder of display strings for one task row, with the processing event that began it and a
 * main-task flag.
 */
package com.calvetro.workflow.tracking;

import com.calvetro.workflow.tracking.events.ProcessingTrackEvent;

public class UITaskTrackInfo implements IUITrackInfoSummary {
	public String startTime;
	public String files;
	public String info;
	public String finishTime;
	public String status;
	public ProcessingTrackEvent startEvent;
	public boolean mainTask = false;
}
