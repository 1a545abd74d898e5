/*
 * Drives ExpertSystemAPI end to end against ExpertSystemServer.get(), without a workbench. The
 * test writes a history line, a track file and a log into a temporary data folder.
 * SubmissionHistory parses them into one entry, a tracker is attached, and the entry is submitted
 * through an API built by context injection. Status is then polled twice, expecting Pending, then
 * Processing with no resolutions, then Finished with one, whose command and error are checked.
 */
package com.calvetro.workflow.expert;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.lang.reflect.Proxy;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Map;

import org.eclipse.e4.core.contexts.ContextInjectionFactory;
import org.eclipse.e4.core.contexts.EclipseContextFactory;
import org.eclipse.e4.core.contexts.IEclipseContext;
import org.eclipse.e4.ui.model.application.MApplication;
import org.eclipse.e4.ui.model.application.MApplicationFactory;
import org.eclipse.e4.ui.workbench.modeling.EModelService;
import org.eclipse.e4.ui.workbench.modeling.EPartService;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import com.calvetro.commons.model.RemoteServerInfo;
import com.calvetro.commons.model.UserLoginInfo;
import com.calvetro.users.UserManager;
import com.calvetro.workflow.SubmissionHistoryManager;
import com.calvetro.workflow.submissionhistory.SubmissionHistory;
import com.calvetro.workflow.submissionhistory.SubmissionHistoryEntry;
import com.calvetro.workflow.tracking.tasks.TaskTracker;

class ExpertSystemAPITest {

	@TempDir
	Path dir;

	/** "Resolve" on a failed job: one resolution per failed command, naming it and its last error line. */
	@Test
	void failedJobIsDiagnosedFromItsFailedCommand() throws Exception {
		// This points the data folder at the temp dir so UserManager's path managers resolve
		// inside it; it must be set before UserManager is built.
		System.setProperty("calvetro.data", dir.toString());
		UserManager userManager = new UserManager(
				new UserLoginInfo("demo", "demo", new RemoteServerInfo("localhost", "localhost")), "Test");
		SubmissionHistoryManager manager = new SubmissionHistoryManager();
		manager.setUserManager(userManager);
		// A single history line for job anova_1, whose name and timestamp match the track and log
		// file names written below.
		Files.writeString(userManager.getLocalPathManager().getModuleFolder().toPath().resolve("hist.hist"),
				"1700000000;anova_1;/r/out/anova_1/.anova_command;/r/out/anova_1;j;Test;anova\n");
		// The track file records the command gpro_anova.R failing on /data/a.csv, and the job
		// ending Failed.
		Files.writeString(userManager.getLocalPathManager().getTrackFolder().toPath().resolve("anova_1_1700000000.track"),
				"1700000000\tStarted\tanova_1\t4242\n"
						+ "1700000001\tProcessing\t/data/a.csv\tgpro_anova.R\n"
						+ "1700000004\tProcessingFail\t/data/a.csv\n"
						+ "1700000005$4242$4243\tEnded\tanova_1\tFailed\tJob Execution Failed\n");
		// The first line sits before any ## marker, and the expected error is a line between the
		// Processing and ProcessingFail markers, so text outside the command must not be chosen.
		Files.writeString(userManager.getLocalPathManager().getLogFolder().toPath().resolve("anova_1_1700000000.log"),
				"Error: this line is outside the command\n"
						+ "##[1700000001]##Processing##[/data/a.csv]\n"
						+ "Loading /data/a.csv\n"
						+ "Error in file(file, \"rt\") : cannot open the connection\n"
						+ "Execution halted\n"
						+ "##[1700000004]##ProcessingFail##[/data/a.csv]\n"
						+ "Job Execution Failed\n");
		SubmissionHistory history = new SubmissionHistory(manager);
		history.updateEntries(true);
		SubmissionHistoryEntry entry = history.getSubmissionHistoryEntries().iterator().next();
		// as SubmissionHistoryView.resolveAction does; the job instance is read only for input/output
		// variable events, which this run has none of
		entry.setTracker(TaskTracker.toTaskTracker(null, entry));

		IEclipseContext context = EclipseContextFactory.create();
		MApplication application = MApplicationFactory.INSTANCE.createApplication();
		application.setContext(context);
		// MApplication is registered so the @Inject field in ExpertSystemAPI resolves; submit then
		// takes this same context from it.
		context.set(MApplication.class, application);
		// submit looks up both services in this context to open the view, so they must be present.
		context.set(EPartService.class, noUi(EPartService.class));
		context.set(EModelService.class, noUi(EModelService.class));
		ExpertSystemAPI api = ContextInjectionFactory.make(ExpertSystemAPI.class, context);

		api.submit(entry);

		// submit publishes the request under ACTIVE_DIAGNOSE_REQUEST in the application context,
		// which is this context.
		DiagnoseRequest request = (DiagnoseRequest) context.get(IExpertSystemAPI.ACTIVE_DIAGNOSE_REQUEST);
		assertEquals(DiagnoseRequest.DiagnosticRequestStatus.Pending, request.status);
		// The test expects each updateRequestStatus call to advance the request one state, with
		// the resolutions list replaced each time.
		api.updateRequestStatus(request);
		assertEquals(DiagnoseRequest.DiagnosticRequestStatus.Processing, request.status);
		assertEquals(0, request.resolutions.size());
		api.updateRequestStatus(request);
		assertEquals(DiagnoseRequest.DiagnosticRequestStatus.Finished, request.status);
		assertEquals(1, request.resolutions.size());
		// The first resolution id selects a map whose command and error keys hold the failed
		// script and the chosen log line.
		Map<String, String> resolution = api.getRequestResolution(request.resolutions.get(0));
		assertEquals("gpro_anova.R", resolution.get("command"));
		assertEquals("Error in file(file, \"rt\") : cannot open the connection", resolution.get("error"));
	}

	/** A service that finds and creates no part: the view is not opened without a workbench. */
	@SuppressWarnings("unchecked")
	static <T> T noUi(Class<T> service) {
		// Every method returns null, and a proxy that returns null for a primitive return type
		// throws, so only calls returning objects or void may reach it.
		return (T) Proxy.newProxyInstance(service.getClassLoader(), new Class<?>[] { service }, (proxy, method, args) -> null);
	}
}
