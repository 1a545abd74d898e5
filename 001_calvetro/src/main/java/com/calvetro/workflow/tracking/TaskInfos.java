/*
 * Mutable holder for one task's tracking strings (times, status, info, files) and its start event.
 */
package com.calvetro.workflow.tracking;

import com.calvetro.workflow.tracking.events.ProcessingTrackEvent;

public class TaskInfos {

    public String startTime;
    public String finishTime;

    public String status;
    public String info;

    public String files;

    public ProcessingTrackEvent startEvent;
}
