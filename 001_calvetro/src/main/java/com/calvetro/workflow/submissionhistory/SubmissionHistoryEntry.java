/*
 * Represents one submitted task from the history file. Its identity is the task name plus the
 * submission timestamp in seconds, and both .track and .log file names derive from them.
 * updateTrack loads track data from the local track folder, attaches the matching log text from
 * the log folder, and for jobs builds a TaskTracker through the SubmissionHistoryManager. Status
 * queries read the loaded track data, and the time getters call updateTrack on first use. The
 * owning SubmissionHistory must be set first, because all path lookups go through it.
 */
package com.calvetro.workflow.submissionhistory;

import com.calvetro.workflow.WorkflowJob;
import com.calvetro.workflow.tracking.ExecStatus;
import com.calvetro.workflow.tracking.ITrackerInfo;
import com.calvetro.workflow.tracking.TrackInfo;
import com.calvetro.workflow.tracking.tasks.TaskTracker;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;
import java.text.SimpleDateFormat;

import org.apache.commons.io.FilenameUtils;
import org.apache.commons.io.IOUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class SubmissionHistoryEntry implements Comparable<SubmissionHistoryEntry> {

	/**
	 * Chosen by setTaskType: the history field "w" gives Pipeline, and any other value gives Job.
	 */
	public static enum TaskType {
		Pipeline, Job;
	}

	final static Logger LOGGER = LoggerFactory.getLogger(SubmissionHistoryEntry.class);

	private transient SubmissionHistory submissionHistory;

	public SubmissionHistory getSubmissionHistory() {
		return submissionHistory;
	}
	public void setSubmissionHistory(SubmissionHistory userHist) {
		submissionHistory = userHist;
	}


	/**
	 * Seconds, not milliseconds: the formatters multiply it by 1000 before building a
	 * java.util.Date.
	 */
	private long submissionTimeStamp;

	public void setSumbissionTimeStamp(long value) {
		this.submissionTimeStamp = value;
	}

	public long getSubmissionTimeStamp() {
		return submissionTimeStamp;
	}

	private String taskName;

	public void setTaskName(String value) {
		taskName = value;
	}

	public String getTaskName() {
		return taskName;
	}

	private String scriptFilePath;

	public void setScriptFilePath(String value) {
		scriptFilePath = value;
	}

	public String getScriptFilePath() {
		return scriptFilePath;
	}

	private String scriptFolderPath;

	public void setScriptFolderPath(String value) {
		scriptFolderPath = value;
	}

	public String getScriptFolderPath() {
		// Normalized with forward slashes on each call, so a\b/../c comes back as a/c.
		return FilenameUtils.normalize(scriptFolderPath, true);
	}

	private TaskType taskType;

	public void setTaskType(String value) {
		// Compared after trimming and case-sensitively, so " w " is a Pipeline but "W" is a Job.
		if (value.trim().equals("w"))
			taskType = TaskType.Pipeline;
		else
			taskType = TaskType.Job;
	}

	public TaskType getTaskType() {
		return taskType;
	}


	/**
	 * Stays Unknown until track data is loaded. After that, getStatus overwrites it with the
	 * tracked status on every call.
	 */
	private ExecStatus status = ExecStatus.Unknown;

	String trackFileName;

	String logFileName;

	private String taskTemplateId;

	String softWareName;

	public ExecStatus getStatus() {
		if (trackerInfo != null)
			status = trackerInfo.getExecStatus();
		return status;
	}

	public SubmissionHistoryEntry(SubmissionHistory submissionHistory, long submissionTimestamp, String taskCustomName,
			String scriptFileName, String scriptFolderPath, String scriptType, String softwareName,
			String taskTemplateID) {

		setScriptFilePath(scriptFileName);

		setScriptFolderPath(scriptFolderPath);

		setTaskName(taskCustomName);

		setSumbissionTimeStamp(submissionTimestamp);

		setTaskType(scriptType);

		setSoftwareName(softwareName);

		setTaskTemplateID(taskTemplateID);

		this.submissionHistory = submissionHistory;

		// Built from the fields set above: task "align" submitted at 100 uses align_100.track and
		// align_100.log.
		trackFileName = taskName + "_" + submissionTimestamp + ".track";
		logFileName = taskName + "_" + submissionTimestamp + ".log";
	}

	private void setTaskTemplateID(String taskID) {
		this.taskTemplateId = taskID;
	}

	private void setSoftwareName(String softwareName) {
		this.softWareName = softwareName;
	}

	/**
	 * SubmissionHistory clears this once the task has a settled status. While it is true,
	 * downloads repeat and TaskLogFile does not cache its assembled text.
	 */
	private boolean isOpenForUpadate = true;

	private transient TrackInfo trackerInfo;

	transient WorkflowJob workflowjobInstance;

	transient TaskTracker tracker;

	public boolean getIsOpenForUpate() {
		return isOpenForUpadate;
	}

	public void setIsOpenForUpadate(boolean isOpenForUpadate) {
		this.isOpenForUpadate = isOpenForUpadate;
	}

	private void setTrackerInfo(TrackInfo tInfo) {
		this.trackerInfo = tInfo;
	}

	public TrackInfo getTrackInfo() {
		return trackerInfo;
	}

	@Override
	public int hashCode() {
		// Uses the same two fields as equals, so equal entries hash alike; the long value is
		// truncated to int.
		return (int) (submissionTimeStamp * 10 + taskName.hashCode());

	}

	@Override
	public boolean equals(Object obj) {

		SubmissionHistoryEntry e2 = null;
		if (obj instanceof SubmissionHistoryEntry)
			e2 = (SubmissionHistoryEntry) obj;
		else
			return false;

		if (e2 == null) {
			return false;
		}
		// Equality needs both timestamp and name, while compareTo uses the timestamp alone.
		if (submissionTimeStamp == e2.submissionTimeStamp && taskName.equals(e2.taskName)) {
			return true;
		}
		return false;
	}

	public String getSubmissionTime() {
		return new SimpleDateFormat("dd-MM-yyyy  HH:mm:ss").format(new java.util.Date(submissionTimeStamp * 1000));
	}

	public String getFinishTime() {
		// Track data is loaded first if it is missing; -1 means no known finish time and gives an
		// empty string.
		long finishTime = -1;
		if (trackerInfo == null)
			updateTrack();
		if (trackerInfo != null)
			finishTime = trackerInfo.getStopTime();

		if (finishTime == -1)
			return "";

		return new SimpleDateFormat("dd-MM-yyyy  HH:mm:ss").format(new java.util.Date(finishTime * 1000));
	}

	@Override
	public int compareTo(SubmissionHistoryEntry o) {
		return Long.compare(this.submissionTimeStamp, o.submissionTimeStamp);
	}

	public void updateTrack() {
		// Refreshes the cached status from the previous track data before it is replaced below.
		getStatus();

		File trackFolderPath = submissionHistory.getUserManager().getLocalPathManager().getTrackFolder();

		File trackFile = new File(trackFolderPath, trackFileName);

		TrackInfo tInfo = TrackInfo.loadFromFile_nested(trackFile);

		setTrackerInfo(tInfo);

		// A pipeline keeps its logs in a folder named like the identifier, for example <log
		// folder>/align_100/<task>_log. There is one such file for the pipeline and one for each
		// nested TrackInfo.
		if (getTaskType() != TaskType.Job) {

			String trackFolderName = getTaskName() + "_" + getSubmissionTimeStamp();

			String logMsg = "No log could be found.";

			File logFolder = new File(submissionHistory.getUserManager().getLocalPathManager().getLogFolder(),
					trackFolderName);
			File logFile = new File(logFolder, tInfo.getTaskName() + "_log");

			FileReader rd = null;
			try {
				rd = new FileReader(logFile);
				logMsg = IOUtils.toString(rd);
			} catch (FileNotFoundException e) {
				LOGGER.warn("Can not find log file " + logFile);
				e.printStackTrace();
			} catch (IOException e) {
				LOGGER.warn("Can not find log file " + logFile);
				e.printStackTrace();

			} catch (java.lang.OutOfMemoryError e) {
				e.printStackTrace();
				logMsg = "Log File is to large to view";
			} catch (Exception ex) {
				ex.printStackTrace();

			} finally {
				IOUtils.closeQuietly(rd);
			}

			tInfo.setLogMsg(logMsg);

			// Every child gets a message. Nested TrackInfo children have their own log file read;
			// other kinds keep the default notice.
			for (ITrackerInfo info : tInfo.getTrackerInfoEntries()) {
				String sublogMsg = "No logs could be found for this task.";
				if (info instanceof TrackInfo) {

					File subLogFolder = new File(submissionHistory.getUserManager().getLocalPathManager().getLogFolder(),
							trackFolderName);
					File subLogFile = new File(subLogFolder, info.getTaskName() + "_log");

					FileReader rd1 = null;
					try {
						rd1 = new FileReader(subLogFile);

						sublogMsg = IOUtils.toString(rd1);
					} catch (FileNotFoundException e) {
						LOGGER.warn("Can not find log file " + subLogFile);
						e.printStackTrace();
					} catch (IOException e) {
						LOGGER.warn("Can not find log file " + subLogFile);
						e.printStackTrace();

					} catch (java.lang.OutOfMemoryError e) {
						e.printStackTrace();
						sublogMsg = "Log File is to large to view";
					} catch (Exception ex) {
						ex.printStackTrace();
					} finally {
						IOUtils.closeQuietly(rd1);
					}
				}
				info.setLogMsg(sublogMsg);
			}
		} else {
			// A job has a single log file directly in the log folder, named by logFileName.
			String logMsg = "No log could be found for this Job.";

			File logFile = new File(submissionHistory.getUserManager().getLocalPathManager().getLogFolder(), logFileName);
			FileReader rd = null;
			try {
				rd = new FileReader(logFile);
				logMsg = IOUtils.toString(rd);
			} catch (FileNotFoundException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			} catch (java.lang.OutOfMemoryError e) {
				e.printStackTrace();
				logMsg = "Log File is to large to view";
			} catch (Exception ex) {
				ex.printStackTrace();
			} finally {
				IOUtils.closeQuietly(rd);
			}
			tInfo.setLogMsg(logMsg);
			// If the track data already carries a TaskLogFile, it is reused, and its read resumes
			// from the saved offset. Otherwise a new one is created and reads from the start of
			// the file.
			if(tInfo.getTaskLog()==null) {
				
				TaskLogFile taskLogFile = new TaskLogFile(this, tInfo, logFile);
				taskLogFile.read();
				tInfo.setTaskLog(taskLogFile);
				
			}else {
				tInfo.getTaskLog().read();
			}
			
			
		
		}

		initTaskTracker();
	}

	/**
	 * Only jobs get a tracker. The manager builds a WorkflowJob for this entry, and any failure is
	 * logged at debug level with the previous tracker left in place.
	 */
	private void initTaskTracker() {
		if (getTaskType() == TaskType.Job) {
			try {
				workflowjobInstance = submissionHistory.getSubmissionHistoryManager().createJobInstance(this);
				tracker = TaskTracker.toTaskTracker(workflowjobInstance, this);
				setTracker(tracker);
			} catch (Exception e) {
				LOGGER.debug("Can not init TaskTracker for " + this,e);
			}

		}
	}

	public String getLastTimeUpdated() {
		// Same pattern as getFinishTime: no track data or -1 gives an empty string.
		long lastTime = -1;
		if (trackerInfo == null)
			updateTrack();

		if (trackerInfo != null)
			lastTime = trackerInfo.getLastTimeUpdated();

		if (lastTime == -1)
			return "";

		return new SimpleDateFormat("dd-MM-yyyy  HH:mm:ss").format(new java.util.Date(lastTime * 1000));
	}

	public String getTaskTemplateId() {
		return taskTemplateId;
	}

	public String getTaskInternalId() {
		// Prefers the task name from the loaded track data and falls back to the template id from
		// the history line, which may be empty.
		if (trackerInfo != null)
			return trackerInfo.getTaskName();
		else
			return taskTemplateId;

	}

	public void setTest() {

		trackerInfo.setTest();

	}

	public boolean isNotRunning() {

		// Settled states are Warning, Failed, Finished, Unknown and Canceled. Any other status,
		// such as Running or Paused, makes this false.
		if (getStatus() != ExecStatus.Warning && getStatus() != ExecStatus.Failed
				&& getStatus() != ExecStatus.Finished && getStatus() != ExecStatus.Unknown
				&& getStatus() != ExecStatus.Canceled)

			return false;

		return true;
	}

	public boolean isSucceed() {
		if (getStatus() != ExecStatus.Warning && getStatus() != ExecStatus.Finished)
			return false;

		return true;

	}

	public boolean isRunning() {
		if (getStatus() == ExecStatus.Running )
			return true;

		return false;
	}
	public boolean isPaused() {
		if (getStatus() == ExecStatus.Paused )
			return true;

		return false;
	}

	public File getTrackFile() {
		File trackFolderPath = submissionHistory.getUserManager().getLocalPathManager().getTrackFolder();
		// Recomputed with the same pattern as trackFileName, so task "align" at 100 gives
		// align_100.track.
		String trackFileName = taskName + "_" + submissionTimeStamp + ".track";
		File trackFile = new File(trackFolderPath, trackFileName);
		return trackFile;
	}

	public String getIdentifier() {
		return taskName + "_" + submissionTimeStamp;
	}

	public void setTracker(TaskTracker tracker) {
		this.tracker = tracker;
	}

	public TaskTracker getTracker() {
		// Built lazily. It stays null for pipelines, or when building the job fails.
		if (tracker == null)
			initTaskTracker();

		return tracker;
	}
	
	
	@Override
	public String toString() {
		
		return "Entry : " + getSubmissionTime() + "," + getTaskName();
		
	}

}
