package com.calvetro.statools.workflow.manager;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;

import org.eclipse.e4.core.contexts.ContextInjectionFactory;
import org.eclipse.e4.core.contexts.IEclipseContext;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import com.calvetro.statools.jobs.testing.AnovaJob;
import com.calvetro.statools.LoggedInContext;
import com.calvetro.users.UserManager;
import com.calvetro.workflow.IValidationResult;
import com.calvetro.workflow.SubmissionHistoryManager;
import com.calvetro.workflow.WorkflowJob;
import com.calvetro.workflow.manager.IWorkflowManager;
import com.calvetro.workflow.submissionhistory.SubmissionHistoryEntry;
import com.calvetro.workflow.tracking.ExecStatus;
import com.calvetro.workflow.tracking.TrackInfo;

/** A STATools job as the program runs it: catalog, workflow manager, compute host, history. */
class STAToolsJobRunTest {

	@TempDir
	static Path dir;

	static IEclipseContext context;
	static UserManager userManager;
	static IWorkflowManager workflowManager;

	/** What the app puts into the workbench context after the login. */
	@BeforeAll
	static void login() {
		context = LoggedInContext.create(dir);
		userManager = context.get(UserManager.class);
		workflowManager = context.get(IWorkflowManager.class);
	}

	/**
	 * ANOVA run on the compute host: its script holds the R command line with the given values, the
	 * tool's output is written, and the history gives the entry Finished.
	 */
	@Test
	void anovaRunIsReadBackFromTheHistory() throws Exception {
		Thread.sleep(1000); // the history keeps one entry per submission second
		String home = userManager.getHostPathManager().getUserHomePath();
		Files.createDirectories(Path.of(home, "data"));
		Files.writeString(Path.of(home, "data/groups.csv"), "group,value\nA,1\nB,2\n");
		WorkflowJob job = workflowManager.getJobsCatalog().createJobInstanceByFullName(AnovaJob.class.getName());
		job.setValue("INPUT_FILES", home + "/data/groups.csv");
		job.setValue("INPUT_OUTPUT_FOLDER", home + "/results");
		job.setValue("INPUT_CUSTOM_JOB_NAME", "anova_run");
		job.setValue("opt_type", "groups");

		IValidationResult result = workflowManager.runWorkflowJob(job);

		assertTrue(result.isOK(), result.getMessage());
		String script = Files.readString(Path.of(home, "results/anova_run/.ANOVA_command"));
		assertTrue(script.contains("gpro_anova.R  ${ANOVA_oa_all}  -o ${outputFolder}"), script);
		assertTrue(script.contains("ANOVA_oa[opt_type]=\"--type groups\""), script);
		assertTrue(script.contains("ANOVA_INPUT_FILES=\"" + home + "/data/groups.csv\""), script);
		SubmissionHistoryEntry entry = readBack("anova_run", ExecStatus.Finished);
		assertNotNull(entry.getTracker());
		assertEquals("anova_run", entry.getTaskName());
		assertEquals("ANOVA", entry.getTaskTemplateId());
		assertEquals(home + "/results/anova_run", entry.getScriptFolderPath());
		assertEquals(ExecStatus.Finished, entry.getStatus());
		assertTrue(Files.readString(Path.of(home, "results/anova_run/gpro_anova.R.txt")).contains("--type groups"));
	}

	/** ANOVA on an input file that is not there: the tool's error ends the job Failed, in its log. */
	@Test
	void missingInputFailsTheJobWithTheToolsError() throws Exception {
		Thread.sleep(1000); // the history keeps one entry per submission second
		String home = userManager.getHostPathManager().getUserHomePath();
		WorkflowJob job = workflowManager.getJobsCatalog().createJobInstanceByFullName(AnovaJob.class.getName());
		job.setValue("INPUT_FILES", home + "/missing.csv");
		job.setValue("INPUT_OUTPUT_FOLDER", home + "/results");
		job.setValue("INPUT_CUSTOM_JOB_NAME", "anova_missing");
		assertTrue(workflowManager.runWorkflowJob(job).isOK());

		SubmissionHistoryEntry entry = readBack("anova_missing", ExecStatus.Failed);
		assertEquals(ExecStatus.Failed, entry.getStatus());
		// the log of the task selected in the task table
		TrackInfo track = entry.getTrackInfo();
		assertTrue(track.getLogMsg(track.getUITaskTrackInfos().get(0).startEvent)
				.contains("cannot open " + home + "/missing.csv"));
	}

	/** The history view's data: first load, then the periodic sync until the entry has the status. */
	SubmissionHistoryEntry readBack(String name, ExecStatus status) throws Exception {
		SubmissionHistoryManager history = ContextInjectionFactory.make(SubmissionHistoryManager.class, context);
		history.loadCurrentUserHistory(false, true);
		return LoggedInContext.syncUntil(history, name, status);
	}

	/** Run Job with the required input file left empty: the job's own message, nothing submitted. */
	@Test
	void emptyRequiredInputIsRefused() {
		WorkflowJob job = workflowManager.getJobsCatalog().createJobInstanceByFullName(AnovaJob.class.getName());
		job.setValue("INPUT_OUTPUT_FOLDER", userManager.getHostPathManager().getUserHomePath() + "/refused");

		IValidationResult result = workflowManager.runWorkflowJob(job);

		assertFalse(result.isOK());
		assertEquals("Input CSV/TSV File field is required.", result.getChildren()[0].getMessage());
		assertFalse(new File(userManager.getHostPathManager().getUserHomePath(), "refused").exists());
	}
}
