/*
 * Builds fragments of bash script, returned as strings, that record a job's progress in a
 * tab-separated track file and a per-user history file. Shell variables set at run time link the
 * pieces. submitEntry, or setLogFileName alone, must appear first in the generated script, because
 * it defines submission_data, script_id, trackLogFileName and the lock variables that later
 * fragments expand. Most event writers emit calls to the logEvent or processingLogEvent shell
 * functions. trackLog(String, boolean) and trackStart instead write with printf inside a
 * BashHelper.mutex block named by the two lock variables.
 */
package com.calvetro.workflow;

import com.calvetro.users.UserManager;
import com.calvetro.workflow.descriptors.VariableDescriptor;
import com.calvetro.workflow.executer.BashHelper;
import com.calvetro.workflow.variables.FileListVariable;
import com.calvetro.workflow.variables.JobVariable;

public class Tracking {
	public static enum TrackInfoType {
		Input, Output, Parameter, Process, Other
	};

	public static enum TrackEventType {
		Started, Ended, WarnEnded, Error, Warning, Paused, Failed, Resumed, Canceled, LogMsg, Info, Processing, Processed,
		ProcessingFail, Check, SubProcess
	}

	public static enum TrackEndStatus {
		Finished, Failed, Warning
	}

	public static enum TrackCheckType {
		Output, Filter
	}

	public static enum TrackCheckLevels {
		Pass, Fail, Warning
	}

	/**
	 * Names of shell variables the generated script sets; submitEntry assigns submission_data the
	 * epoch seconds from date +%s, and setLogFileName assigns script_id.
	 */
	public static String SUBMISSION_TIMESTAMP_VARNAME = "submission_data";
	public static String SCRIPT_ID_VARNAME = "script_id";
	static String TRACK_LOG_FILE_NAME_VAR = "trackLogFileName";
	static String TRACK_LOG_G_STATUS_VAR = "_log_g_status_";

	public static final String GENERAL_FILTER_STATUS = "_g_filter_status";
	public static final String GENERAL_JOB_STATUS = "_g_job_exec_status";

	public static String trackLog(String logMsg) {
		return Tracking.trackLog(logMsg, false);
	}

	public static String trackLog(String logMsg, boolean doEcho) {
		// A record is epoch seconds, the LogMsg event name and the message, separated by \t, which
		// printf turns into tabs. logMsg is spliced into the double-quoted printf format, so the
		// shell and printf process any $ or % in it.
		String tLogMsg = "printf \"$(date +%s )\\t" + TrackEventType.LogMsg + "\\t" + logMsg + "\\n\" >> \"${"
				+ TRACK_LOG_FILE_NAME_VAR + "}\" \n";
		if (doEcho)
			tLogMsg += "echo \"" + logMsg + "\"\n\n";
		// Only the lock variable names are passed here; setLogFileName assigns their values in the
		// script.
		return BashHelper.mutex(tLogMsg, TRACK_LOG_LOCK_HANDLER, TRACK_LOG_LOCK_FILENAME);
	}

	public static String trackLog(TrackEventType event, String jobName, String logMsg) {
		// Quotes by hand, giving the same double-quoted argument that quotes() builds for the
		// other logEvent writers.
		String eventStr = event + "\\t" + jobName + "\\t" + logMsg;
		String tLogMsg = "logEvent \"" + (eventStr) + "\" \n";
		return tLogMsg;
	}

	public static String trackLogFail(String jobName, String logMsg) {
		String eventStr = TrackEventType.Failed + "\\t" + jobName + "\\t" + logMsg;
		String tLogMsg = "logEvent " + quotes(eventStr) + " \n";
		return tLogMsg;
	}

	public static String trackLogWarning(String logMsg) {
		String eventStr = TrackEventType.Warning + "\\t" + logMsg;
		String tLogMsg = "logEvent " + quotes(eventStr) + " \n";
		return tLogMsg;
	}

	public static String trackLogCheck(String fileName, String filterName, TrackCheckType checkType,
			TrackCheckLevels level, String logMsg) {
		String eventStr = TrackEventType.Check + "\\t" + fileName + "\\t" + checkType + "\\t" + level + "\\t"
				+ filterName + "\\t" + logMsg;
		String tLogMsg = "logEvent " + quotes(eventStr) + " \n";
		return tLogMsg;
	}

	public static String trackLogCheck(String fileName, String filterName, TrackCheckType checkType, String level,
			String logMsg) {
		String eventStr = TrackEventType.Check + "\\t" + fileName + "\\t" + checkType + "\\t" + level + "\\t"
				+ filterName + "\\t" + logMsg;
		String tLogMsg = "logEvent " + quotes(eventStr) + " \n";
		return tLogMsg;
	}

	public static String trackLog(TrackEventType event, String jobName) {
		String eventStr = event + "\\t" + jobName;
		String tLogMsg = "logEvent " + quotes(eventStr) + " \n";
		return tLogMsg;
	}

	/**
	 * Each value is its own name because it is used as a shell variable name; setLogFileName
	 * assigns 500 to the handler and a lock file path to the filename.
	 */
	static String TRACK_LOG_LOCK_HANDLER = "TRACK_LOG_LOCK_HANDLER";
	static String TRACK_LOG_LOCK_FILENAME = "TRACK_LOG_LOCK_FILENAME";

	public static String setLogFileName(UserManager userManager, String submissionDate, String jobName) {
		String trackLogFolder = userManager.getHostPathManager()
				.sanitizeFilePathWithTelda(userManager.getHostPathManager().getRemoteAppTrackFolder());
		String remoteLockFolder = userManager.getHostPathManager()
				.sanitizeFilePathWithTelda(userManager.getHostPathManager().getRemoteLockFolder());
		// For jobName align and submissionDate ${submission_data}, script_id becomes
		// ${submission_data}_align and the track file becomes <track
		// folder>/align_${submission_data}.track. The lock paths are joined to the lock folder
		// with no separator added.
		String logFileDeclarations = TRACK_LOG_LOCK_HANDLER + "=\"500\"\n" + TRACK_LOG_LOCK_FILENAME + "=\""
				+ remoteLockFolder + submissionDate + "_" + jobName + "_track.lock\" \n"
				+ BashHelper.SCREEN_LOG_LOCK_FILENAME + "=\"" + remoteLockFolder + submissionDate + "_" + jobName
				+ "_screen.lock\" \n" + BashHelper.SCREEN_LOG_LOCK_HANDLER + "=\"501\"\n" + SCRIPT_ID_VARNAME + "=\""
				+ submissionDate + "_" + jobName + "\"\n"

				+ "[ -d " + trackLogFolder + " ] || mkdir " + trackLogFolder + " \n" + TRACK_LOG_FILE_NAME_VAR
				+ "=\"" + trackLogFolder + "/" + jobName + "_" + submissionDate + ".track\"\n";

		return logFileDeclarations;
	}

	public static String trackStart(String scriptName) {
		// $$ records the process ID of the shell running the script, next to the script name.
		String tLogMsg = "printf \"$(date +%s )\\t" + TrackEventType.Started + "\\t" + scriptName + "\\t$$\\n\" >> \"${"
				+ TRACK_LOG_FILE_NAME_VAR + "}\" \n";
		return BashHelper.mutex(tLogMsg, TRACK_LOG_LOCK_HANDLER, TRACK_LOG_LOCK_FILENAME);
	}

	public static String trackEnd(String jobName, TrackEndStatus status, String msg) {
		String eventStr = TrackEventType.Ended + "\\t" + jobName + "\\t" + status;
		// A null or empty message adds no field, so the record then ends at the status.
		if (msg != null && !msg.isEmpty())
			eventStr += "\\t" + msg;

		String tLogMsg = "logEvent " + quotes(eventStr) + " \n";
		return tLogMsg;
	}

	public static String submitEntry(UserManager userManager, String commandFile,
			String scriptFolder, String taskType, String taskName, String taskID) {
		String moduleName = userManager.getModuleId();
		StringBuilder commandBuilder = new StringBuilder();

		commandBuilder.append("script_filename=\"" + commandFile + "\"\n");
		commandBuilder.append("script_folder=\"" + scriptFolder + "\"\n");
		commandBuilder.append("script_type=\"" + taskType + "\"\n");
		commandBuilder.append("software_name=\"" + moduleName + "\"\n");
		commandBuilder.append("task_Id=\"" + taskID + "\"\n");
		// Later lines expand $submission_data, so this assignment must come before them.
		commandBuilder.append("submission_data=$(date +%s)\n");

		String appFolder = userManager.getHostPathManager()
				.sanitizeFilePathWithTelda(userManager.getHostPathManager().getRemoteAppUserFolder());
		String histFile = userManager.getHostPathManager()
				.sanitizeFilePathWithTelda(userManager.getHostPathManager().getRemoteUserHistoryFile());

		commandBuilder.append("[ -d " + appFolder + " ] || mkdir " + appFolder + " \n");
		String sep = ";";
		// History fields are separated by semicolons: timestamp, taskName, script file, script
		// folder, task type, module id, taskID. A semicolon inside any field shifts the fields
		// that follow it.
		commandBuilder.append("printf  \"$submission_data" + sep + taskName + sep + "$script_filename" + sep
				+ "$script_folder" + sep + "$script_type" + sep + "$software_name" + sep + taskID + "\\n\" >> "
				+ histFile + " \n");
		// Passing the literal ${submission_data} defers the timestamp to run time, so the track
		// and lock names match the history entry; taskName serves as the job name.
		commandBuilder.append(setLogFileName(userManager, "${submission_data}", taskName));
		commandBuilder.append("touch " + histFile + " \n");
		return commandBuilder.toString();
	}

	public static String trackProcessing(String files) {
		// Arguments are the event name and the quoted file list; the overloads below add a message
		// or sub-program name as a further quoted argument.
		return "processingLogEvent  " + TrackEventType.Processing + "  " + quotes(files) + "\n";
	}

	public static String trackProcessing(String files, String msg) {
		return "processingLogEvent  " + TrackEventType.Processing + "  " + quotes(files) + "  " + quotes(msg) + " \n";
	}

	public static String trackProcessed(String files) {
		return "processingLogEvent  " + TrackEventType.Processed + "  " + quotes(files) + "\n";
	}

	public static String trackProcessed(String files, String subProg) {
		return "processingLogEvent " + TrackEventType.Processed + " " + quotes(files) + " " + quotes(subProg) + "\n";
	}

	public static String trackProcessedFail(String files) {
		return "processingLogEvent  " + TrackEventType.ProcessingFail + "  " + quotes(files) + "\n";
	}

	public static String trackProcessedFail(String files, String subProg) {
		return "processingLogEvent " + TrackEventType.ProcessingFail + " " + quotes(files) + " " + quotes(subProg)
				+ "\n";
	}

	public static String cacheLog(UserManager userManager, String logFile,
			String jobName) {
		String logsFolder = userManager.getHostPathManager()
				.sanitizeFilePathWithTelda(userManager.getHostPathManager().getRemoteAppLogFolder());
		String command = "[ -d " + logsFolder + " ] || mkdir " + logsFolder + " \n";
		// -s skips the copy when the log is missing or empty. The destination joins logsFolder and
		// jobName with no separator and needs submission_data already set, as submitEntry does.
		command += "[ -s " + logFile + " ] && cp " + logFile + " " + logsFolder + jobName + "_${submission_data}.log\n";
		return command;
	}

	public static String TrackInfo(TrackInfoType infoType, JobVariable var) {
		String tLogMsg = "";
		// File-list variables go to gInfoFilesPair with their plain bash variable name, and all
		// others go to gInfoFiles with getBashVarName("@"); either result is captured in infoStr.
		if (var instanceof FileListVariable) {
			tLogMsg += "infoStr=$(gInfoFilesPair " + " \"" + var.getFullKey() + "\"  " + var.getBashVarName() + " ) \n";
		} else {
			tLogMsg += "infoStr=$(gInfoFiles \"" + var.getFullKey() + "\"  " + var.getBashVarName("@") + " ) \n";
		}

		String isTracked = "";
		if (var.getDescIsTracked())
			isTracked = "\\tTrack";

		// ${infoStr} sits inside the double quotes from quotes(), so the shell expands it when
		// logEvent runs. A trailing Track field marks variables whose descriptor is tracked.
		String eventStr = TrackEventType.Info + "\\t" + infoType + "\\t${infoStr}" + isTracked;
		tLogMsg += "logEvent " + quotes(eventStr) + " \n";
		return tLogMsg;
	}

	public static String TrackInfo(TrackInfoType infoType, String key, String varWithAtAll) {
		String tLogMsg = "infoStr=$(gInfoFiles \"" + key + "\"  " + varWithAtAll + " ) \n";
		String eventStr = TrackEventType.Info + "\\t" + infoType + "\\t${infoStr}";
		tLogMsg += "logEvent " + quotes(eventStr) + " \n";
		return tLogMsg;
	}

	public static String trackProcessTrack(JobVariable var, String baseCML, String baseCMLID) {
		String eventStr = TrackEventType.SubProcess + "\\t" + var.getFullKey();
		// Each optional field is added only when non-empty, so with an empty baseCML the ID takes
		// the third field.
		if (baseCML != null && !baseCML.isEmpty()) {
			eventStr += "\\t" + baseCML;
		}
		if (baseCMLID != null && !baseCMLID.isEmpty()) {
			eventStr += "\\t" + baseCMLID;
		}
		return "logEvent " + quotes(eventStr) + " \n";
	}

	public static String trackProcessTrack(JobVariable var) {
		String finalStr = "";
		// Any role other than Input first emits an Output info record, then the SubProcess record.
		if (var.getDescVarRole() != VariableDescriptor.VariableRole.Input)
			finalStr = TrackInfo(TrackInfoType.Output, var);

		String eventStr = TrackEventType.SubProcess + "\\t" + var.getFullKey();
		finalStr += "logEvent " + quotes(eventStr) + " \n";
		return finalStr;
	}

	/**
	 * Wraps the text in double quotes without escaping, which is what lets callers embed shell
	 * expansions such as ${infoStr}.
	 */
	static String quotes(String str) {
		return "\"" + str + "\"";
	}

}
