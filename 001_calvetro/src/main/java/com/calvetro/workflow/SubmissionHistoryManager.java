/*
 * Keeps a user's history of submitted jobs and pipelines in step with the remote server. It pulls
 * the history file over FTP, rebuilds the in-memory SubmissionHistory from it, and can write that
 * history back to the module folder as JSON. Delete, pause, resume and stop are sent as shell
 * commands to the job-control script through PipelineExecutor. Delete then also removes the
 * entry's local track and log files. Log, track and report files are fetched by resolving a remote
 * path, checking that the file exists and is non-empty, then downloading it into a local folder.
 * userManager must be set first, because every local and remote path comes from it.
 */
package com.calvetro.workflow;

import com.calvetro.commons.ftpservice.IRemoteFile;
import com.calvetro.commons.model.FTPHelper;
import com.calvetro.pipelinestools.utils.PipelineExecutor;
import com.calvetro.pipelinestools.utils.PipelineUtils;
import com.calvetro.users.UserManager;
import com.calvetro.utils.Constants;
import com.calvetro.workflow.executer.BashHelper;
import com.calvetro.workflow.manager.IWorkflowManager;
import com.calvetro.workflow.submissionhistory.SubmissionHistory;
import com.calvetro.workflow.submissionhistory.SubmissionHistoryEntry;
import com.calvetro.workflow.tracking.ITrackerInfo;
import com.calvetro.workflow.tracking.TrackerInfoEntry;
import com.calvetro.workflow.tracking.events.InfoTrackEvent;
import com.calvetro.workflow.variables.JobVariable;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import jakarta.inject.Inject;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStreamWriter;
import java.nio.channels.FileChannel;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Collection;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.e4.core.di.annotations.Optional;
import org.eclipse.rap.rwt.RWT;
import org.eclipse.rap.rwt.client.service.UrlLauncher;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * this class is responsible for managing the history tracking. 
 * 
 * 1- download history tracking from the server
 * 2- save the history to disk
 * 3- perform all operations about SubmissionHistoryEntry such as deletion ..etc
 * 4- download logs and track files
 * 
 */
public class SubmissionHistoryManager {
	
	static Logger LOG = LoggerFactory.getLogger(SubmissionHistoryManager.class);
	static int connectionTimeOut = 5 * 60 * 1000;
	
	/**
	 * Name of the history file, used both in the remote app user folder and in the local module
	 * folder.
	 */
	public static String HISTORY_FILE_NAME = "hist.hist";
	
	/**
	 * Starts as an empty history bound to this manager. loadCurrentUserHistory replaces it, while
	 * sync updates it in place.
	 */
	private SubmissionHistory userHistory = new SubmissionHistory(this);
	
	/**
	 * Set through setUserManager. It supplies local and remote paths, the module id and the chroot
	 * flag for every operation here.
	 */
	private UserManager userManager;
	
	/**
	 * FTP access used to resolve, list and download remote files.
	 */
	@Inject
	private FTPHelper ftpManager;
	@Inject
	private IWorkflowManager workflowManager;

	

	/**
	 * Wraps a single entry in a list so that one entry and many entries go through the same single
	 * remote command.
	 */
	public void deleteEntry(SubmissionHistoryEntry entry){
		ArrayList<SubmissionHistoryEntry> enties = new ArrayList<>();
		enties.add(entry);
		deleteEntry(enties);
	}
	/**
	 * Builds one bash script that fills four parallel arrays, one slot per entry, then loops over
	 * them calling the job-control script with action remove. After that script runs, local files
	 * are removed entry by entry.
	 */
	public void deleteEntry(Collection<SubmissionHistoryEntry> entries) {
		String cmd = ""; 
		String varTaskIds = "varTaskIds";
		String varSubmissionDates = "varSubmissionDates";
		String varTaskNames = "varTaskNames";
		String varTaskTypes = "varTaskTypes";
		
		
		// Slot i in each of the four arrays belongs to the same entry, so all four adds must
		// happen for every entry to keep the arrays aligned.
		for (SubmissionHistoryEntry entry : entries) {
			
			cmd += BashHelper.arrayAdd(varTaskIds, entry.getTaskTemplateId()) + "\n";
			cmd += BashHelper.arrayAdd(varSubmissionDates, entry.getSubmissionTimeStamp()+"") + "\n";
			cmd += BashHelper.arrayAdd(varTaskNames,entry.getTaskName()) + "\n";
			
			// Pipelines get the " -p " flag in their slot, while jobs get an empty string so that
			// the indexes still line up.
			if(entry.getTaskType() == SubmissionHistoryEntry.TaskType.Pipeline){
				cmd  +=  BashHelper.arrayAdd(varTaskTypes," -p ") + "\n";
			}
			else{
				cmd  +=  BashHelper.arrayAdd(varTaskTypes,"") + "\n";
			}
		}
		// Loops i over the length of the task-id array. With two entries, two remove calls are
		// made, each with that entry's id, timestamp, double-quoted name, type flag and module id.
		cmd+=BashHelper.forIndex("i", "${#"+ varTaskIds +"[@]}", "i++", Constants.PIPELINE_BASE_PATH + "/gpro_JobControl.sh -a remove    -t  $"+
													"{"+ varTaskIds +"[$i]}  -s  $" + 
													"{" + varSubmissionDates + "[$i]}" + "  -n  " + 
													"\"${" + varTaskNames + "[$i]}\" " + " " + "    $" + 
													"{"+ varTaskTypes + "[$i]}" + "  -m " + userManager.getModuleId() + " \n ");
		
		
		// The whole script is sent as one command; if this call throws, the local cleanup below is
		// not reached.
		PipelineExecutor.runCommandWithHTTP(userManager,cmd, "", "",  ".temp_command");
		
		
		
		for (SubmissionHistoryEntry entry : entries) {
			// Each entry has its own try, so a failure on one entry still lets the remaining
			// entries be cleaned.
			try{
				
				//delete track file
				String trackFileName=  userManager.getLocalPathManager().getTrackFolder()+ "/" + (entry.getTaskName() + "_" + entry.getSubmissionTimeStamp()  + ".track");
				File trackFile = new File(trackFileName);
				trackFile.delete();
				
				// A pipeline has a per-submission log folder and a workflow job file, while a job
				// has a single .log file.
				if(entry.getTaskType() == SubmissionHistoryEntry.TaskType.Pipeline){
					
					// delete workflow job file
					workflowManager.delete(entry.getTaskTemplateId(), entry.getTaskName());
					
					//delete log files
					String logDirName =  userManager.getLocalPathManager().getLogFolder() + "/" + (entry.getTaskName() + "_" + entry.getSubmissionTimeStamp() ) ;
					File logDir = new File(logDirName);
					
					// The folder's files are deleted first, because File.delete does not remove a
					// non-empty directory.
					for (File logFile : logDir.listFiles()) {
						logFile.delete();
					}
					
					logDir.delete();
				}
				else{
					String logFileName=  userManager.getLocalPathManager().getLogFolder() + "/" + (entry.getTaskName() + "_" + entry.getSubmissionTimeStamp() + ".log") ;
					File logFile = new File(logFileName);
					logFile.delete();
				}
				
				
				
			}catch(Exception ex){
				ex.printStackTrace();
			}
			
		}
		
	}
	
	/**
	 * For a job, it tries the job's own log in its script folder, falls back to the app log
	 * folder, then downloads the file and renames it locally. For a pipeline, it fills a local
	 * taskName_timestamp folder with the main log and every *_log file one level below the
	 * workflow folder.
	 */
	public void downloadLogFile(SubmissionHistoryEntry entry) {

		if (entry.getTaskType() == SubmissionHistoryEntry.TaskType.Job) {
			try {

				String remoteFileName = entry.getScriptFolderPath() + "/"+ entry.getTaskTemplateId() + "_log";
				remoteFileName = PipelineUtils.sanitizeFTPFilePath(
						userManager.getHostPathManager().getUserHomePath(),
						remoteFileName, userManager.getIsChRooted());

				// firstAttempt records that the script-folder log exists and is non-empty.
				// skipDown stays true unless some candidate file qualifies.
				boolean firstAttempt = false;
				boolean skipDown = true;

				try {
					IRemoteFile iRemoteFile = ftpManager.getFTPManager()
							.resolveRemoteFile(remoteFileName);
					if (iRemoteFile.exists() && iRemoteFile.getFileSize() > 0) {
						firstAttempt = true;
						skipDown = false;
					}
				} catch (IOException e) {
					firstAttempt = false;
				}

				if (!firstAttempt) {

					// The fallback is taskName_timestamp.log in the remote app log folder.
					// Overwriting remoteFileName makes the download below use it.
					remoteFileName = ftpPath(userManager.getHostPathManager()
							.getRemoteAppLogFolder()
							+ entry.getTaskName()
							+ "_"
							+ entry.getSubmissionTimeStamp() + ".log");

					try {
						IRemoteFile iRemoteFile = ftpManager.getFTPManager()
								.resolveRemoteFile(remoteFileName);
						if (iRemoteFile.exists()
								&& iRemoteFile.getFileSize() > 0) {
							skipDown = false;
						}
					} catch (IOException e) {
						skipDown = true;
					}
				}

				if (!skipDown) {
					String fileName = userManager.getLocalPathManager().getLogFolder()
							+ "/"
							+ (entry.getTaskName() + "_" + entry
									.getSubmissionTimeStamp()) + ".log";

					File destination = userManager.getLocalPathManager().getLogFolder();
					ftpManager.downloadFile(remoteFileName,
								destination.getAbsolutePath());
					// A file fetched as <templateId>_log is renamed to taskName_timestamp.log. If
					// no file of that name is present, nothing is renamed.
					File localFile = new File(userManager.getLocalPathManager().getLogFolder()
							+ "/" + entry.getTaskTemplateId() + "_log");
					if (localFile.exists()) {
						localFile.renameTo(new File(fileName));
					}

				}

			} catch (IOException e) {
				e.printStackTrace();
				LOG.debug("Can not get log file for " + entry, e);
			} catch (Exception ex) {
				ex.printStackTrace();
				LOG.debug("Can not get log file for " + entry, ex);
			}
		} else {
			File logFolder = userManager.getLocalPathManager().getLogFolder();
			File projectLogFoler = new File(logFolder + "/"
					+ entry.getTaskName() + "_" + entry.getSubmissionTimeStamp());
			// Creates the per-submission local folder that receives every pipeline log below.
			if (!projectLogFoler.exists()) {
				projectLogFoler.mkdir();
			}
			String workflowFolder = entry.getScriptFolderPath();
			workflowFolder = PipelineUtils.sanitizeFTPFilePath(userManager
					.getHostPathManager().getUserHomePath(), workflowFolder,
					userManager.getIsChRooted());

			// The pipeline's main log is <scriptFolder>/<taskName>_log.
			String remoteMainLogName = workflowFolder + "/"
					+ entry.getTaskName() + "_log";
			try {

				IRemoteFile iRemoteFile = ftpManager.getFTPManager()
						.resolveRemoteFile(remoteMainLogName);

				if (iRemoteFile.exists() && iRemoteFile.getFileSize() > 0) {
					ftpManager.downloadFile(remoteMainLogName,
							projectLogFoler.getAbsolutePath());
				}

			} catch (IOException e) {
				e.printStackTrace();
				LOG.debug("Can not get log file for " + entry, e);
			} catch (Exception ex) {
				ex.printStackTrace();
				LOG.debug("Can not get log file for " + entry, ex);
			}

			// Step logs sit one directory deeper, so each subfolder of <scriptFolder>/<taskName>
			// is scanned and plain files directly in that folder are passed over.
			workflowFolder = workflowFolder + "/" + entry.getTaskName();
			ArrayList<String> logsFiles = new ArrayList<>();

			try {
				// List the files in the remote directory
				IRemoteFile[] remoteFtpFiles = ftpManager.getFTPManager()
						.listFiles(workflowFolder);

				for (IRemoteFile remoteFtpFile : remoteFtpFiles) {
					if (remoteFtpFile.isFolder()) {
						IRemoteFile[] remoteFtpSubFiles = ftpManager
								.getFTPManager().listFiles(
										remoteFtpFile.getPath());

						for (IRemoteFile remoteFtpSubFile : remoteFtpSubFiles) {
							// Only names ending in _log are downloaded; logsFiles collects their
							// remote paths.
							if(remoteFtpSubFile.getName().endsWith("_log")){
								LOG.info(" downloading Log " + remoteFtpSubFile.getName());
								logsFiles.add(workflowFolder + "/" + remoteFtpFile.getName()
										+ "/" + remoteFtpSubFile.getName());
								ftpManager.downloadFile(remoteFtpSubFile,
										projectLogFoler.getAbsolutePath());

							}
						}
					}
				}

			} catch (IOException e) {
				e.printStackTrace();
				LOG.debug("Can not get log file for " + entry, e);
			} catch (Exception ex) {
				ex.printStackTrace();
				LOG.debug("Can not get log file for " + entry, ex);
			}

		}
	}
	
	/**
	 * Fetches taskName_timestamp.track from the remote app track folder into the local track
	 * folder, but only when the file exists and is non-empty. Errors are logged, not thrown.
	 */
	public void downloadTrackFile(SubmissionHistoryEntry entry) {
		LOG.info("Start downloading track file " + entry);
		String remoteFileName = ftpPath(userManager.getHostPathManager()
				.getRemoteAppTrackFolder()
				+ entry.getTaskName()
				+ "_"
				+ entry.getSubmissionTimeStamp()
				+ ".track");

		 String destination = userManager.getLocalPathManager()
				.getTrackFolder().getAbsolutePath();

		try {
			IRemoteFile iRemoteFile = ftpManager.getFTPManager()
					.resolveRemoteFile(remoteFileName);
			if (iRemoteFile.exists() && iRemoteFile.getFileSize() > 0) {
				ftpManager.downloadFile(iRemoteFile, destination);
			}
			LOG.info("Finished downloading track file " + entry);
		} catch (FileNotFoundException e) {
			e.printStackTrace();
			LOG.info("Can not find track file " + entry, e);
		} catch (IOException e) {
			// File is not available yet
			e.printStackTrace();
			LOG.info("Can not download track file " + entry, e);
		} catch (Exception ex) {
			ex.printStackTrace();
			LOG.info("Can not download track file " + entry, ex);
		}
	}
	
	public UserManager getUserManager() {
		return userManager;
	}
	
	/**
	 * Optional injection: when no UserManager is available, the field keeps its current value.
	 */
	@Inject
	@Optional
	public void setUserManager(UserManager userManager) {
		this.userManager = userManager;
	}
	
	public SubmissionHistory getUserSubmissionHistory(){
		return this.userHistory;
	}
	
	/**
	 * load history for current user
	 */
	public SubmissionHistory loadCurrentUserHistory() {
		return loadCurrentUserHistory(false,false);
	}
	
	/**
	 * load history for current user
	 */
	public SubmissionHistory loadCurrentUserHistory(boolean userChanged,boolean localOnly) {
		// Builds a fresh history, downloads the history file when the remote copy qualifies, and
		// updates its entries with the given localOnly flag. It then makes that history the
		// current one.
		SubmissionHistory userHist = new SubmissionHistory(this);
		downloadHistFile(userHist);
		userHist.updateEntries(localOnly);

		userHistory = userHist;
		return userHist;
	}
	
	/**
	 * Sends the pause action with the script PID, timestamp and name, each single-quoted.
	 * Exceptions are printed and swallowed, so callers get no failure signal.
	 */
	public void pauseEntry(SubmissionHistoryEntry entry) {
		try {
			String cmd = Constants.PIPELINE_BASE_PATH + "/gpro_JobControl.sh -a pause "
					+ "-pid " + shellQuote(entry.getTrackInfo().getScriptPID()) + " -s " + shellQuote(entry.getSubmissionTimeStamp()) 
					+ " -n " + shellQuote(entry.getTaskName()) + " \n";

			System.out.println(cmd);
			
			PipelineExecutor.runCommandWithHTTP(userManager,cmd, "", "", ".temp_command");

		} catch (Exception ex) {
			ex.printStackTrace();
		}

	}
	
	public void resumeEntry(SubmissionHistoryEntry entry) {
		try {
			String cmd = Constants.PIPELINE_BASE_PATH + "/gpro_JobControl.sh -a resume "
					+ "-pid " + shellQuote(entry.getTrackInfo().getScriptPID()) + " -s " + shellQuote(entry.getSubmissionTimeStamp()) 
					+ " -n " + shellQuote(entry.getTaskName()) + " \n";

			System.out.println(cmd);
			
			PipelineExecutor.runCommandWithHTTP(userManager,cmd, "", "", ".temp_command");

		} catch (Exception ex) {
			ex.printStackTrace();
		}

	}
	
	/**
	 * Serializes the current userHistory as pretty-printed JSON to hist.store in the module
	 * folder. Returns true on success and false on any exception.
	 */
	public boolean saveUserHistoryToDisk() {
		Gson gson = new GsonBuilder().enableComplexMapKeySerialization()
				.setPrettyPrinting().create();

		File userPath = userManager.getLocalPathManager().getModuleFolder();
		String histLocalStoreFile = "hist.store";
		LOG.debug("Saving user history to disk");
		Path filePath = userPath.toPath().resolve(histLocalStoreFile);
		try (FileOutputStream fos = new FileOutputStream(filePath.toFile());
				FileChannel fileChannel = fos.getChannel()) {

			// Takes an exclusive lock on the whole file; it is released when the channel closes at
			// the end of the try-with-resources block.
			fileChannel.lock();
			// Closing the writer flushes the JSON into fos before true is returned.
			try (BufferedWriter br = new BufferedWriter(new OutputStreamWriter(fos))) {
				String userProcessed = gson.toJson(userHistory);
				br.write(userProcessed);
			}

			return true;

		} catch (IOException e) {
			e.printStackTrace();
			return false;
		} catch (Exception ex) {
			ex.printStackTrace();
			return false;
		}
		
	}
	
	/**
	 * Like pause, but stop also passes the script file path and the module id.
	 */
	public void stopEntry(SubmissionHistoryEntry entry) {
		try {
			String cmd = Constants.PIPELINE_BASE_PATH + "/gpro_JobControl.sh -a stop "
					+ "-pid " + shellQuote(entry.getTrackInfo().getScriptPID()) + " -s " + shellQuote(entry.getSubmissionTimeStamp()) 
					+ " -n " + shellQuote(entry.getTaskName()) + " -f " + shellQuote(entry.getScriptFilePath()) + " -m " + userManager.getModuleId() + " \n";

			System.out.println(cmd);
			
			PipelineExecutor.runCommandWithHTTP(userManager,cmd, "", "", ".temp_command");

		} catch (Exception ex) {
			ex.printStackTrace();
		}

	}
	
	/**
	 * Unlike loadCurrentUserHistory, this keeps the same history object and always uses localOnly
	 * = false.
	 */
	public void sync(){
		downloadHistFile(userHistory);
		userHistory.updateEntries(false);
	}
	
	public boolean viewReport(SubmissionHistoryEntry entry) {
		return viewReport(entry, null);
	}
	
	
	/**
	 * Download and View the report for a specific history entry
	 */
	public boolean viewReport(SubmissionHistoryEntry entry,
			IProgressMonitor statusProgressMoniter) {

		// Downloads report.html from the entry's script folder into the report folder, registers
		// it with the RWT resource manager, and opens its URL in the client's browser. Returns
		// whether the download succeeded, or false on IOException; the monitor is finished in
		// every case.
		String reportFile = ftpPath(entry.getScriptFolderPath() + "/report.html");

		if (statusProgressMoniter != null) {
			statusProgressMoniter.beginTask("View Report", IProgressMonitor.UNKNOWN);
		}

		String destination = userManager.getLocalPathManager().getReportFolder().getAbsolutePath();
		try {

			boolean reportDownloaded = ftpManager.downloadFile(reportFile,
					destination);

			if (reportDownloaded) {
				// served by the web app and opened in the user's browser
				String name = "reports/" + entry.getTaskName() + "_" + entry.getSubmissionTimeStamp() + ".html";
				try (InputStream report = new FileInputStream(destination + "/report.html")) {
					RWT.getResourceManager().register(name, report);
				}
				RWT.getClient().getService(UrlLauncher.class).openURL(RWT.getResourceManager().getLocation(name));
			}

			return reportDownloaded;
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			if (statusProgressMoniter != null) {
				statusProgressMoniter.done();
			}
		}

		return false;
	}
	//////////// Private Functions
	
	/**
	 * Downloads the history file from the server into the module folder if it exists there and has a modification time.
	 */
	private boolean downloadHistFile(SubmissionHistory subHistory) {
		
		// Returns true only after a download. The remote file must exist and have a non-zero
		// last-modified time, which is then stored on the given history.
		File destination = userManager.getLocalPathManager().getModuleFolder();
		File localHistFile = new File(destination + "/" + HISTORY_FILE_NAME);
		boolean download = false;
		long remoteFileLastTimeModifed = 0;

		if (!localHistFile.exists()) {
			download = true;
		}

		ftpPath(userManager.getHostPathManager()
				.getRemoteUserHistoryFile());

		try {
			String historyFileName = ftpPath(userManager.getHostPathManager()
					.getRemoteAppUserFolder()
					+ "/" + HISTORY_FILE_NAME);
			IRemoteFile historyRemoteFile = ftpManager.getFTPManager()
					.resolveRemoteFile(historyFileName);
			if (historyRemoteFile.exists()) {
				remoteFileLastTimeModifed = historyRemoteFile
						.getLastModifiedTime();
				download = true;
			} else {
				download = false;
			}

			// A zero modification time counts as no usable remote file: a file that exists but
			// reports time 0 leads to returning false.
			if (remoteFileLastTimeModifed == 0) {
				download = false;
			}

			if (!download) {
				return false;
			}

			LOG.debug("Downloading History File destination:"
					+ destination.getAbsolutePath() + " remoteFiles:"
					+ historyRemoteFile.getName());
			try {
				// Removes the old local copy before the new one is fetched.
				localHistFile.delete();
			} catch (Exception e) {

			}
			ftpManager.downloadFile(historyRemoteFile,
					destination.getAbsolutePath());
			subHistory.setlastTimeUpdates(remoteFileLastTimeModifed);
		} catch (IOException e) {
			e.printStackTrace();
			return false;
		} catch (Exception ex) {
			ex.printStackTrace();
			return false;
		}

		return true;
	}
	
	/**
	 * Wraps the value in single quotes and turns each embedded ' into '\'' (close quote, escaped
	 * quote, reopen). For example, it's becomes 'it'\''s'. A null value becomes 'null' through
	 * String.valueOf.
	 */
	private static String shellQuote(Object value) {
		return "'" + String.valueOf(value).replace("'", "'\\''") + "'";
	}
	
	/**
	 * Maps a host path to an FTP path using the user's home path and the chroot flag.
	 */
	private String ftpPath(String remotePath) {
		return PipelineUtils.sanitizeFTPFilePath(userManager
				.getHostPathManager().getUserHomePath(), remotePath,
				userManager.getIsChRooted());
	}
	/**
	 * Create Instance of jobDesc with all its Variables based on selected SubmissionHistoryEntry
	 * @param entry
	 * @return
	 */
	public  WorkflowJob createJobInstance(SubmissionHistoryEntry entry) {
		// Creates a new job from the catalog by template id and sets its internal id. It then
		// replays Info tracker entries that are not of type Process and whose message is key=value
		// with a dotted key, assigning each value to the variable named by the key's second
		// segment.
		String taskTemplateId = entry.getTaskTemplateId();
		String taskIntenalId = entry.getTaskInternalId();
		WorkflowJob job = workflowManager.getJobsCatalog().createJobInstanceById(taskTemplateId);
		job.setJobId(taskIntenalId);
		// set variables from log message
		for (ITrackerInfo info : entry.getTrackInfo().getTrackerInfoEntries()) {
			if ((info instanceof TrackerInfoEntry) && ((TrackerInfoEntry) info).getEventtype() == Tracking.TrackEventType.Info
					&& ((InfoTrackEvent) info).getInfoType() != Tracking.TrackInfoType.Process) {
				String varKeyValue = info.getLogMsg();

				// The limit of 2 keeps later '=' signs in the value: "a.b=x=y" gives key "a.b" and
				// value "x=y".
				String[] tokens = varKeyValue.split("=", 2);
				if (tokens.length > 1) {
					String varFullKey = tokens[0];
					String varValue = tokens[1];
					if (varFullKey.contains(".")) {
						// Only the second segment is used: "step1.input=f1;f2" sets variable input
						// to "f1\nf2".
						String[] varKeys = varFullKey.split("\\.");
						JobVariable var = job.getVariable(varKeys[1]);
						if(var == null){
							//create the virtual previous job name variable and look the variable up again
							WorkflowJob.createPrevoiusJobNameVar(job);
							var = job.getVariable(varKeys[1]);
						}
						varValue = varValue.replace(";","\n");
						// If the variable is still missing after the previous-job-name variable
						// was created, the value is stored on the job by name instead.
						if (var == null) {

							LOG.debug(varFullKey+ " Variable does not exist in the current JobDesc, will create one for temporary hold");
							job.setValue(varKeys[1], varValue);

						} else {
							var.setValue(varValue);
						}

					}
				}
			}
		}
		return job;
	}
	/**
	 * get history entry by its unique id
	 * @param entryId
	 * @return
	 */
	public SubmissionHistoryEntry getEntry(String entryId) {
		// Reads from the current userHistory, so the result reflects the last load or sync.
		return this.userHistory.getEntry(entryId);
	}

	
	
}
