/*
 * Keeps a user's submitted tasks in memory, newest first. They are rebuilt from the
 * semicolon-separated hist.hist file in the module folder. updateEntries parses lines it has not
 * seen before into SubmissionHistoryEntry objects and loads their local track and log data. Unless
 * told to stay local, it then asks the SubmissionHistoryManager to download fresh log and track
 * files for entries still open for update. Delete, pause, resume and stop are forwarded to that
 * manager, so it must be set before any of these or updateEntries run.
 */
package com.calvetro.workflow.submissionhistory;

import com.calvetro.users.UserManager;
import com.calvetro.workflow.SubmissionHistoryManager;
import com.calvetro.workflow.tracking.ExecStatus;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.Set;
import java.util.TreeSet;

public class SubmissionHistory  {

	/**
	 * Ordered by SubmissionHistoryEntry.compareTo, which looks only at the submission timestamp.
	 * Two lines with the same timestamp therefore count as one entry, and the second is not added.
	 */
	private TreeSet<SubmissionHistoryEntry> submissionHistoryEntries;

	transient SubmissionHistoryManager submissionHistoryManager;

	public Set<SubmissionHistoryEntry> getSubmissionHistoryEntries (){
		if (submissionHistoryEntries==null){
			// Reverse order makes iteration newest first. The set is created lazily so getEntry
			// and updateEntries find it on a fresh object.
			submissionHistoryEntries=new TreeSet<SubmissionHistoryEntry> (Comparator.reverseOrder());
		}
		return submissionHistoryEntries;
	}

	public SubmissionHistory(SubmissionHistoryManager submissionHistoryManager) {
		setSubmissionHistoryManager(submissionHistoryManager);
	}

	public void setSubmissionHistoryManager(SubmissionHistoryManager submissionHistoryManager){
		this.submissionHistoryManager=submissionHistoryManager;
	}

	public SubmissionHistoryManager getSubmissionHistoryManager(){
		return this.submissionHistoryManager;
	}

	public UserManager getUserManager() {
		return submissionHistoryManager.getUserManager();
	}


	/**
	 * Only stored by setlastTimeUpdates and returned by getLastTimeUpdated; updateEntries neither
	 * reads nor changes it.
	 */
	private long lastTimeSync = 0;

	public void updateEntries(boolean localOnly){

		File currentUserPath=getUserManager().getLocalPathManager().getModuleFolder();

		File userHistFile=null;


		userHistFile=new File(currentUserPath,"/hist.hist");
		
		if(!userHistFile.exists()){
			System.out.println("userHistFile does not exist " + userHistFile);
			return;
		}
		
		getSubmissionHistoryEntries();

		try {

			BufferedReader br = new BufferedReader(new FileReader(userHistFile));
			try (BufferedReader reader = br) {
				String line;


				while ((line = br.readLine()) != null) {
					try {
						line = line.trim();
						if (line.isEmpty())
							continue;

						// submission_time;task_name;pipeline_submit_file;workflow_folder;task_type;workflow_name;task_id
						String[] parts = line.split(";");
						// Six fields are required and a seventh is optional. For example,
						// "100;align;run.sh;/w;j;tool" gives a Job entry with an empty template
						// id. Fewer fields or a non-numeric time throw, and the catch below skips
						// that line.
						int i = 0;
						String submissionTimeString = parts[i++];
						String taskCustomName = parts[i++];

						String scriptFileName = parts[i++];
						String scriptFolderPath = parts[i++];
						String taskType = parts[i++];
						String softwareName = parts[i++];
						String taskTemplateID = "";
						if (i < parts.length)
							taskTemplateID = parts[i++];
						SubmissionHistoryEntry newEntry = new SubmissionHistoryEntry(SubmissionHistory.this,
								Long.parseLong(submissionTimeString), taskCustomName, scriptFileName, scriptFolderPath, taskType,
								softwareName, taskTemplateID);
						
						// add returns false for an entry already in the set, so only new lines are
						// loaded from disk here; existing entries keep their state.
						if(submissionHistoryEntries.add(newEntry)){
							newEntry.updateTrack();
							// isNotRunning is also true for Unknown, so this extra check keeps
							// entries without a known status open for later refreshes.
							if (newEntry.isNotRunning() && (newEntry.getStatus()!=ExecStatus.Unknown) ){
								newEntry.setIsOpenForUpadate(false);		
							}
						}
					} catch (Exception ex) {
						System.err.println("Error parsing history line " + line);

					}
				}

				// For each entry still open, the manager downloads its log and track files first,
				// so the updateTrack call that follows reads the new copies.
				for (SubmissionHistoryEntry e : submissionHistoryEntries) {
					if(!localOnly){
						if ((e.getIsOpenForUpate())){
							submissionHistoryManager.downloadLogFile(e);
							submissionHistoryManager.downloadTrackFile(e);
							e.updateTrack();
							
							if (e.isNotRunning() && (e.getStatus()!=ExecStatus.Unknown) ){
								e.setIsOpenForUpadate(false);		
							}
						}
					}
				}

				br.close();

			} catch (IOException e) {
				System.out.println(e);

				e.printStackTrace();
			}
		} catch (FileNotFoundException e) {
			System.out.println(e);

			e.printStackTrace();
		}
	}
	
	

	public void setlastTimeUpdates(long remoteFileLastTimeModifed) {
		lastTimeSync = remoteFileLastTimeModifed;
	}

	public long getLastTimeUpdated() {
		return lastTimeSync;
	}

	public void delete(SubmissionHistoryEntry entry) {
		submissionHistoryManager.deleteEntry(entry);
		submissionHistoryEntries.remove(entry);
		submissionHistoryManager.saveUserHistoryToDisk();
	}

	public void pause(SubmissionHistoryEntry entry) {
		submissionHistoryManager.pauseEntry(entry);
		
	}
	
	public void resume(SubmissionHistoryEntry entry) {
		submissionHistoryManager.resumeEntry(entry);
	}
	
	public void stop(SubmissionHistoryEntry entry) {
		submissionHistoryManager.stopEntry(entry);
	}

	public void delete(ArrayList<SubmissionHistoryEntry> entry) {
		submissionHistoryManager.deleteEntry(entry);
		submissionHistoryEntries.removeAll(entry);
		submissionHistoryManager.saveUserHistoryToDisk();
	}

	/**
	 * Scans in newest-first order, so the most recent entry with that task name is returned; null
	 * when none match.
	 */
	public SubmissionHistoryEntry getEntry(String entryId) {
		for(SubmissionHistoryEntry entry:getSubmissionHistoryEntries()) {
			if(entry.getTaskName().equals(entryId)) {
				return entry;
			}
		}
		return null;
	}

	
}
