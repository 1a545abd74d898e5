/*
 * Groups the tracking events of one command task into per-batch FilesTask entries and derives
 * their status, titles and logs. Each addBlockInfo call turns one list of events into a FilesTask
 * by sorting out its start event, finish event and remaining events. It then numbers the task from
 * the job tracker's variable index, or by its position in this tracker. FilesTask is an inner
 * class, so each one reads the outer tracker's job tracker for cancellation and log lookups.
 * Status rolls up from the file tasks to this tracker.
 */
package com.calvetro.workflow.tracking.tasks;

import com.calvetro.workflow.executer.CMLTemplate;
import com.calvetro.workflow.tracking.ExecStatus;
import com.calvetro.workflow.tracking.ITrackerInfo;
import com.calvetro.workflow.tracking.TrackerInfoEntry;
import com.calvetro.workflow.tracking.events.CMDInfoTrackEvent;
import com.calvetro.workflow.tracking.events.InfoTrackEvent;
import com.calvetro.workflow.tracking.events.ProcessingFinishedTrackEvent;
import com.calvetro.workflow.tracking.events.ProcessingTrackEvent;
import com.calvetro.workflow.tracking.events.VarInfoTrackEvent;

import java.util.ArrayList;
import java.util.List;

public class CMDTaskTracker {
    /**
     * One batch of files handled by the command, built only by addBlockInfo from one block of
     * events.
     */
    public class FilesTask {
        private ProcessingTrackEvent startEvent;
        ProcessingFinishedTrackEvent finshEvent;
        InfoTrackEvent mainInfo;
        ArrayList<ITrackerInfo> otherEvents = new ArrayList<>();
        /**
         * File list taken from the start event; it stays null when the block held no
         * ProcessingTrackEvent.
         */
        ArrayList<ArrayList<String>> files;
        /**
         * Number shown in the title, taken from the job's variable index or else the 1-based
         * position in taskPerFile.
         */
        public int index = 0;

        public String[] toTreeList() {
            return new String[]{"#"};
        }

        public CMDTaskTracker getCMDTaskTracker() {
            return CMDTaskTracker.this;
        }

        public String getTitle() {
            return "#" + index + ": " + startEvent.getFiles();
        }

        /**
         * With a finish event, its status is used unless any CMDInfoTrackEvent among the other
         * events is not Finished, which turns the result into Failed. Without a finish event, the
         * result is Canceled if the job entry was canceled and Unknown otherwise.
         */
        public ExecStatus getStatus() {
            ExecStatus execStatus = ExecStatus.Unknown;
            if (finshEvent != null) {
                execStatus = finshEvent.getExecStatus();
                for (ITrackerInfo o : otherEvents) {
                    if (o instanceof CMDInfoTrackEvent && o.getExecStatus() != ExecStatus.Finished) {
                        execStatus = ExecStatus.Failed;
                    }
                }
                return execStatus;
            } else {
                if (workflowJobTracker.entry.getStatus() == ExecStatus.Canceled) {
                    return ExecStatus.Canceled;
                }
            }
            return ExecStatus.Unknown;
        }

        public ProcessingTrackEvent getStartEvent() {
            return startEvent;
        }

        public List<ITrackerInfo> getEvents() {
            return otherEvents;
        }

        public TrackerInfoEntry getFinshEvent() {
            return finshEvent;
        }

        public String getLog() {
            return CMDTaskTracker.this.getLog(this);
        }
    }

    boolean batchFiles = true;
    String taskName;
    String taskId;
    WorkflowJobTracker workflowJobTracker;
    CMLTemplate orgTemplate;
    VarInfoTrackEvent infoVar;
    private String varKey;
    ArrayList<FilesTask> taskPerFile = new ArrayList<>();

    public CMDTaskTracker(WorkflowJobTracker workflowJobTracker) {
        this.workflowJobTracker = workflowJobTracker;
    }

    /**
     * The log is looked up by the task's start event; with no start event or no job tracker the
     * result is an empty string.
     */
    public String getLog(FilesTask task) {
        if (task.getStartEvent() != null) {
            if (this.workflowJobTracker != null) {
                return this.workflowJobTracker.getLog(task.getStartEvent());
            }
        }
        return "";
    }

    public void setTaskName(String taskName) {
        this.taskName = taskName;
        // The name serves as the id only until an id is set. A later setTaskId replaces it, and a
        // later name change does not.
        if (this.taskId == null) {
            this.taskId = taskName;
        }
    }

    public void setTaskId(String taskId) {
        this.taskId = taskId;
    }

    public void addTrackerVariables(String varKey) {
        this.varKey = varKey;
    }

    public void addVarTrackerInfo(VarInfoTrackEvent infoVar) {
        this.infoVar = infoVar;
        // A null event clears infoVar but keeps the previous varKey.
        if (infoVar != null) {
            this.varKey = infoVar.getVariableKey();
        }
    }


    public void addBlockInfo(List<ITrackerInfo> blockInfo) {
        FilesTask task = new FilesTask();
        // Events are split by type; a later start or finish event in the same block replaces an
        // earlier one.
        for (ITrackerInfo o : blockInfo) {
            if (o instanceof ProcessingTrackEvent) {
                task.startEvent = (ProcessingTrackEvent) o;
                task.files = ((ProcessingTrackEvent) o).getFileList();
            } else if (o instanceof ProcessingFinishedTrackEvent) {
                task.finshEvent = (ProcessingFinishedTrackEvent) o;
            } else {
                task.otherEvents.add(o);
            }
        }
        taskPerFile.add(task);
        // Use the job's variable index for these files; fall back to the position in this tracker
        String file_index_key = this.workflowJobTracker.filesToIndex(task.files);
        WorkflowJobTracker.VariableIndex index = this.workflowJobTracker.fileVarIndex.get(file_index_key);
        if (index == null) {
            // The size is read after the add, so the first task with no index entry gets 1 and the
            // second gets 2.
            task.index = taskPerFile.size();
        } else {
            task.index = index.index;
        }

    }

    public String getTaskId() {
        return taskId;
    }


    public int nOfTasks() {
        return taskPerFile.size();
    }

    public WorkflowJobTracker getTracker() {
        return workflowJobTracker;
    }

    public ArrayList<FilesTask> getCmdTasks() {
        return taskPerFile;
    }

    /**
     * Any task that is not Finished, including Unknown or Canceled, makes the result Failed; with
     * no tasks the result is Finished.
     */
    public ExecStatus getStatus() {
        boolean failed = false;

        for (FilesTask task : taskPerFile) {
            if (task.getStatus() != ExecStatus.Finished) {
                failed = true;
            }
        }
        if (failed) {
            return ExecStatus.Failed;
        } else {
            return ExecStatus.Finished;
        }
    }

    public String getVarKey() {
        return varKey;
    }
}
