/*
 * Runs STATools jobs end to end against the compute host in a temporary folder and checks what
 * restarting, cancelling and deleting their history entries do. One login in logIn fills static
 * state that every test shares: the workflow manager, the loaded history and the host home. run
 * submits a job and polls the history for its entry, and removedByTheHost polls the host's history
 * file. Each test uses its own entry name, so the tests do not clash in any order.
 */
package com.calvetro.statools.jobs;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.lang.reflect.Method;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardOpenOption;
import java.util.List;

import org.eclipse.e4.core.contexts.ContextInjectionFactory;
import org.eclipse.e4.core.contexts.IEclipseContext;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import com.calvetro.statools.jobs.graphical.PCAJob;
import com.calvetro.statools.jobs.testing.AnovaJob;
import com.calvetro.statools.LoggedInContext;
import com.calvetro.users.UserManager;
import com.calvetro.utils.Constants;
import com.calvetro.workflow.SubmissionHistoryManager;
import com.calvetro.workflow.WorkflowJob;
import com.calvetro.workflow.manager.IWorkflowManager;
import com.calvetro.workflow.manager.WorkflowManager;
import com.calvetro.workflow.submissionhistory.SubmissionHistoryEntry;
import com.calvetro.workflow.tracking.ExecStatus;
import com.calvetro.workflow.ui.internal.SubmissionHistoryView;

/** Restart, Cancel and Delete of history entries made by running STATools jobs on the compute host. */
class HistoryEntryActionsTest {

	/**
	 * Static, so one temporary folder serves the whole class and exists before logIn runs.
	 */
	@TempDir
	static Path dir;
	static UserManager userManager;
	static WorkflowManager workflowManager;
	static SubmissionHistoryManager manager;
	static String home;

	/** As the app's start makes them after a login: the STATools catalogs and the user's helpers. */
	@BeforeAll
	static void logIn() {
		IEclipseContext context = LoggedInContext.create(dir);
		userManager = context.get(UserManager.class);
		workflowManager = (WorkflowManager) context.get(IWorkflowManager.class);
		manager = ContextInjectionFactory.make(SubmissionHistoryManager.class, context);
		// Loading comes before any sync that syncUntil makes.
		manager.loadCurrentUserHistory(false, true); // as the history view does first
		home = userManager.getHostPathManager().getUserHomePath();
	}

	/** Runs the job under the name and syncs the history until its entry has the status. */
	static SubmissionHistoryEntry run(String jobId, String name, ExecStatus status) throws Exception {
		Thread.sleep(1000); // the history keeps one entry per submission second
		Files.writeString(Path.of(home, "groups.csv"), "group,value\na,1\nb,2\n");
		WorkflowJob job = workflowManager.getJobsCatalog().createJobInstanceById(jobId);
		job.setValue("INPUT_FILES", home + "/groups.csv");
		job.setValue("INPUT_OUTPUT_FOLDER", home + "/out");
		// The custom name becomes the entry's task name, which syncUntil and getEntry look up.
		job.setValue("INPUT_CUSTOM_JOB_NAME", name);
		// isOK only says the job was accepted; the status arrives later, with syncUntil polling up
		// to 100 times at 200 ms, about 20 s.
		assertTrue(workflowManager.runWorkflowJob(job).isOK());
		return LoggedInContext.syncUntil(manager, name, status);
	}

	/** Waits for the host to drop the entry's history line (in the background), then syncs. */
	static void removedByTheHost(String name) throws Exception {
		Path hist = Path.of(userManager.getHostPathManager().getRemoteUserHistoryFile());
		// The semicolons match the name field only: in the line written below, ";vqs9;" is found
		// but the path ".vqs9_command" is not.
		for (int i = 0; i < 100 && Files.readString(hist).contains(";" + name + ";"); i++)
			Thread.sleep(200);
		assertFalse(Files.readString(hist).contains(";" + name + ";"));
		manager.sync();
		assertNull(manager.getEntry(name));
	}

	@Test
	void restartRestoresTheValuesOfTheRun() throws Exception {
		SubmissionHistoryEntry entry = run(AnovaJob.JOB_ID, "anova1", ExecStatus.Finished);

		WorkflowJob restarted = workflowManager.restart(entry);
		// initTask is found by reflection with its exact parameter types and called on a fresh
		// view; the restored values are checked after it has run.
		Method initTask = SubmissionHistoryView.class.getDeclaredMethod("initTask", WorkflowJob.class,
				SubmissionHistoryEntry.class);
		initTask.setAccessible(true);
		initTask.invoke(new SubmissionHistoryView(), restarted, entry);
		assertEquals(home + "/groups.csv", restarted.getValue("INPUT_FILES"));
		assertEquals("anova1.R1", restarted.getValue("INPUT_CUSTOM_JOB_NAME"));
		assertEquals("1", restarted.getValue("PREVIOUS_JOB_RESTART"));
		assertEquals("anova1", restarted.getValue("PREVIOUS_JOB_NAME"));
	}

	@Test
	void cancelStopsTheRunningJob() throws Exception {
		// The tool is replaced by a bash script that sleeps 60 s, so the job is still Running when
		// stop is called; it is made executable so the host can start it.
		File tool = new File(Constants.PIPELINE_BASE_PATH, "gpro_pca.R"); // a host tool that runs long
		tool.getParentFile().mkdirs();
		Files.deleteIfExists(tool.toPath());
		Files.writeString(tool.toPath(), "#!/bin/bash\nsleep 60\n");
		tool.setExecutable(true);
		SubmissionHistoryEntry entry = run(PCAJob.JOB_ID, "pca1", ExecStatus.Running);

		manager.getUserSubmissionHistory().stop(entry);

		LoggedInContext.syncUntil(manager, "pca1", ExecStatus.Canceled);
		// The PID is read once the entry is Canceled; ProcessHandle.of is empty when no process
		// with that PID remains.
		long pid = entry.getTrackInfo().getScriptPID();
		for (int i = 0; i < 100 && ProcessHandle.of(pid).isPresent(); i++)
			Thread.sleep(200); // the killed script stays a zombie until it is reaped
		assertFalse(ProcessHandle.of(pid).isPresent());
	}

	@Test
	void deleteRemovesTheEntryAndItsFiles() throws Exception {
		SubmissionHistoryEntry entry = run(AnovaJob.JOB_ID, "anova2", ExecStatus.Finished);
		// Track and log files are named <name>_<timestamp> plus .track or .log, such as
		// anova2_<ts>.track in the local track folder.
		File track = new File(userManager.getLocalPathManager().getTrackFolder(),
				"anova2_" + entry.getSubmissionTimeStamp() + ".track");
		File log = new File(userManager.getLocalPathManager().getLogFolder(),
				"anova2_" + entry.getSubmissionTimeStamp() + ".log");
		assertTrue(track.exists() && log.exists());

		manager.getUserSubmissionHistory().delete(entry);

		// Checked at once: the local files go during delete itself, while the host's history line
		// is awaited below.
		assertFalse(track.exists() || log.exists());
		removedByTheHost("anova2");
	}

	/** Delete of a pipeline entry: its saved project and pipeline go too, here and on the host. */
	@Test
	void deleteOfAPipelineRemovesItsSavedProjectAndPipeline() throws Exception {
		String app = userManager.getHostPathManager().getRemoteAppUserFolder();
		File module = userManager.getLocalPathManager().getModuleFolder();
		List<Path> saved = List.of(Path.of(app, "Projects/vqs9.config"), Path.of(app, "Pipelines/vqs9_17000000.gpiw"),
				module.toPath().resolve("Projects/vqs9.config"), module.toPath().resolve("Pipelines/vqs9_17000000.gpiw"));
		for (Path file : saved) {
			Files.createDirectories(file.getParent());
			Files.writeString(file, "saved");
		}
		// A history line written by hand, fields split by ';': time 1700000100, name vqs9, command
		// file, folder, then w, Test and the workflow id vqs9_17000000, which names the .gpiw
		// files; APPEND keeps the other tests' lines.
		Files.writeString(Path.of(userManager.getHostPathManager().getRemoteUserHistoryFile()),
				"1700000100;vqs9;" + home + "/p/.vqs9_command;" + home + "/p;w;Test;vqs9_17000000\n",
				StandardOpenOption.CREATE, StandardOpenOption.APPEND);
		manager.sync();

		manager.getUserSubmissionHistory().delete(manager.getEntry("vqs9"));

		assertFalse(new File(userManager.getLocalPathManager().getLogFolder(), "vqs9_1700000100").exists());
		removedByTheHost("vqs9");
		// The path is the assertion message, so a failure names the file left behind.
		for (Path file : saved)
			assertFalse(Files.exists(file), file.toString());
	}
}
