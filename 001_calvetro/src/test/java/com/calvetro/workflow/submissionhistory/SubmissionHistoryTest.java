/*
 * Writes a history file and a track file the way running scripts do, then checks that
 * SubmissionHistory parses the entries, orders them and takes each entry's status from its track
 * file.
 */
package com.calvetro.workflow.submissionhistory;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import com.calvetro.commons.model.RemoteServerInfo;
import com.calvetro.commons.model.UserLoginInfo;
import com.calvetro.users.UserManager;
import com.calvetro.workflow.SubmissionHistoryManager;
import com.calvetro.workflow.submissionhistory.SubmissionHistoryEntry.TaskType;
import com.calvetro.workflow.tracking.ExecStatus;

class SubmissionHistoryTest {

	@TempDir
	Path dir;

	/** hist.hist lines as Tracking.submitEntry appends them: time;name;file;folder;type;module[;id] */
	@Test
	void readsHistoryLinesWithTheirTrackStatus() throws IOException {
		// The data folder setting is put in place before the managers are built, so the files
		// written below lie in the temporary folder.
		System.setProperty("calvetro.data", dir.toString());
		UserManager userManager = new UserManager(
				new UserLoginInfo("demo", "demo", new RemoteServerInfo("localhost", "localhost")), "Test");
		SubmissionHistoryManager manager = new SubmissionHistoryManager();
		manager.setUserManager(userManager);
		File moduleFolder = userManager.getLocalPathManager().getModuleFolder();
		// Fields are time, name, command file, script folder, type (j is Job, w is Pipeline),
		// module and an optional template id; the middle line does not fit and is expected to be
		// skipped.
		Files.writeString(moduleFolder.toPath().resolve("hist.hist"),
				"1700000000;anova_1;/r/out/anova_1/.anova_command;/r/out/anova_1;j;Test;anova\n"
						+ "not a history line\n"
						+ "1700000100;MyProject;/r/out/.MyProject_command;/r/out;w;Test\n");
		// The track file is named from the job's name and submit time (anova_1 and 1700000000),
		// which ties it to the first history line; its Ended Finished line gives the status.
		Files.writeString(userManager.getLocalPathManager().getTrackFolder().toPath().resolve("anova_1_1700000000.track"),
				"1700000000\tStarted\tanova_1\t4242\n1700000009$4242$4243\tEnded\tanova_1\tFinished\n");

		SubmissionHistory history = new SubmissionHistory(manager);
		history.updateEntries(true);

		List<SubmissionHistoryEntry> entries = new ArrayList<>(history.getSubmissionHistoryEntries());
		// Three lines were written, the malformed one is dropped, and 2 entries remain.
		assertEquals(2, entries.size());
		// 1700000100 is later than 1700000000, so the pipeline line comes before the job line.
		SubmissionHistoryEntry pipeline = entries.get(0); // newest first
		assertEquals("MyProject", pipeline.getTaskName());
		assertEquals(TaskType.Pipeline, pipeline.getTaskType());
		// The pipeline line has no seventh field, so its template id is empty rather than null.
		assertEquals("", pipeline.getTaskTemplateId());
		assertEquals(ExecStatus.Unknown, pipeline.getStatus()); // no track file yet
		SubmissionHistoryEntry job = entries.get(1);
		assertEquals(TaskType.Job, job.getTaskType());
		assertEquals("anova", job.getTaskTemplateId());
		// The script folder is the fourth field of the line, /r/out/anova_1.
		assertEquals("/r/out/anova_1", job.getScriptFolderPath());
		assertEquals(ExecStatus.Finished, job.getStatus());
	}
}
