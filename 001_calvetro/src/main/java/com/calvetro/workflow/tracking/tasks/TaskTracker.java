/*
 * Base for trackers built from a submission history entry. The constructor copies the start time,
 * template id and task name. toTaskTracker creates a WorkflowJobTracker for Job entries and a
 * WorkflowTracker otherwise, then calls init.
 */
package com.calvetro.workflow.tracking.tasks;

import com.calvetro.workflow.WorkflowJob;
import com.calvetro.workflow.submissionhistory.SubmissionHistoryEntry;

public abstract class TaskTracker {
    String templateId;
    String taskId;

    long startTimeStamp;
    long finishTimeStamp;

    public TaskTracker(SubmissionHistoryEntry entry) {
        this.startTimeStamp = entry.getSubmissionTimeStamp();
        this.templateId = entry.getTaskTemplateId();
        this.taskId = entry.getTaskName();
    }

    public static TaskTracker toTaskTracker(WorkflowJob workflowjob, SubmissionHistoryEntry entry) {
        TaskTracker taskTracker = null;

        if (entry.getTaskType() == SubmissionHistoryEntry.TaskType.Job) {
            taskTracker = new WorkflowJobTracker(workflowjob, entry);
        } else {
            taskTracker = new WorkflowTracker(entry);
        }
        // init runs only after the subclass constructor has completed, so subclass fields are
        // already set.
        taskTracker.init(entry);
        return taskTracker;
    }

    protected abstract void init(SubmissionHistoryEntry entry);

    public String getTaskId() {
        return taskId;
    }
}
