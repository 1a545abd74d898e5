package com.calvetro.statools.workflow.manager;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.calvetro.statools.jobs.vqshaplotyper.CheckMetadataJob;
import com.calvetro.statools.LoggedInContext;
import com.calvetro.users.UserManager;
import com.calvetro.utils.Constants;
import com.calvetro.workflow.RapUiSession;
import com.calvetro.workflow.Workflow;
import com.calvetro.workflow.WorkflowConstants;
import com.calvetro.workflow.WorkflowJob;
import com.calvetro.workflow.WorkflowStartupJob;
import com.calvetro.workflow.configuration.IPipelineConfiguration;
import com.calvetro.workflow.manager.IWorkflowManager;
import com.calvetro.workflow.manager.WorkflowManager;
import com.calvetro.workflow.template.WorkflowTemplate;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import org.eclipse.e4.core.contexts.IEclipseContext;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class STAToolsPipelineTest {

	static final String VQS = "17000000";

	@TempDir
	Path dir;
	UserManager userManager;
	WorkflowManager workflowManager;
	String home;

	@BeforeEach
	void logIn() {
		Constants.MODULE_ID = "Test";
		IEclipseContext context = LoggedInContext.create(dir);
		userManager = context.get(UserManager.class);
		home = userManager.getHostPathManager().getUserHomePath();
		workflowManager = (WorkflowManager) context.get(IWorkflowManager.class);
	}

	/** A new login of the same user, as after the app is started again. */
	WorkflowManager manager() {
		return (WorkflowManager) LoggedInContext.create(dir).get(IWorkflowManager.class);
	}

	/** The all-pipelines view: the catalog's templates through the view's filters, and the selected row's graph. */
	@Test
	void templatesAreListedThroughTheFiltersAndDrawnAsTheirJobs() {
		STAToolsWorkflowSelectionViewfilters filters = new STAToolsWorkflowSelectionViewfilters();
		List<WorkflowTemplate> templates = filters.applyFilters(
				filters.applyStaticFilters(workflowManager.getWorkflowCatalog().getWorkflowTemplates()));
		assertEquals(1, templates.size());
		assertEquals("VQS Haplotyper", templates.get(0).getMetadata().getName());

		// WorkflowVis draws the jobs but the startup job as nodes and their post jobs as edges
		Workflow workflow = templates.get(0).createWorkflow(workflowManager);
		List<String> edges = new ArrayList<>();
		for (WorkflowJob job : workflow.getAllJobs())
			for (WorkflowJob postJob : job.getPostJobs())
				if (job != workflow.getStartupJob())
					edges.add(job.getJobID() + ">" + postJob.getJobID());
		assertEquals(List.of("Quality_Analysis_Pipeline>VQSHaplotyper"), edges);
	}

	/** The wizard's project name and chosen output folder, fed into the pipeline's script. */
	@Test
	void configuredPipelineWritesIntoTheChosenFolder() {
		IPipelineConfiguration config = configured("amplicons", home + "/results");

		assertTrue(config.feedWorkflow().isOK());
		assertEquals(home + "/results", config.getProjectFolder());
		StringBuilder script = new StringBuilder();
		assertTrue(config.getWorkflow().getCommand(workflowManager, script));
		assertTrue(script.indexOf("checkMetadata_INPUT_OUTPUT_FOLDER=\"" + home + "/results\"") >= 0);
		assertTrue(script.indexOf("script_filename=\"" + home + "/results/.amplicons_command\"") >= 0);
	}

	/** Run Workflow: saved, uploaded and run on the compute host, then read back by a new session's catalog. */
	@Test
	void submittedPipelineRunsAndIsReadBackByTheCatalog() throws Throwable {
		Files.createDirectories(Path.of(home, "fastq"));
		for (String input : List.of("samples.csv", "primers.csv", "AmpliconRefSeqs.fna"))
			Files.writeString(Path.of(home, input), input);
		IPipelineConfiguration config = configured("amplicons", home + "/results");
		runInUi(() -> assertTrue(workflowManager.submitPipeline(config).isOK()));

		File trackFolder = new File(userManager.getHostPathManager().getRemoteAppTrackFolder());
		String end = "";
		for (int i = 0; i < 300 && !end.matches("\\d+\t(Ended|Failed)\tamplicons.*"); i++) {
			Thread.sleep(100);
			File[] tracks = trackFolder.listFiles();
			if (tracks.length == 1) {
				List<String> lines = Files.readAllLines(tracks[0].toPath());
				end = lines.get(lines.size() - 1);
			}
		}
		assertTrue(end.endsWith("\tEnded\tamplicons"), end);
		// run once: no other request's screen ran the launch command as well
		assertEquals(1, Files.readAllLines(trackFolder.listFiles()[0].toPath()).stream()
				.filter(line -> line.matches("\\d+\tStarted\tamplicons.*")).count());
		// the startup job copied the submitted .config and .gpiw into the project's data folder
		assertTrue(new File(home + "/results/amplicons/00_data/amplicons.config").isFile());
		assertTrue(new File(home + "/results/amplicons/00_data/amplicons_" + VQS + ".gpiw").isFile());

		WorkflowManager next = manager();
		runInUi(() -> {
			IPipelineConfiguration saved = next.getWorkflowCatalog().getPipelineConfigurationByPipelineName("amplicons");
			assertEquals("amplicons_" + VQS, saved.getWorkflow().getWorkflowId());
			assertEquals("amplicons", saved.getWorkflow().getWorkflowName());
		});
	}

	/** A project name already saved is refused. */
	@Test
	void projectNameInUseIsRefused() throws Throwable {
		workflowManager.getPipelinesCreatorHelper().SavePipelineConfiguration(configured("amplicons", home));
		IPipelineConfiguration config = configured("amplicons", home + "/results");

		runInUi(() -> assertEquals(-100, manager().submitPipeline(config).getCode()));
	}

	/** The VQS template configured as the wizard and the workflow view leave it. */
	IPipelineConfiguration configured(String project, String folder) {
		IPipelineConfiguration config = workflowManager.getWorkflowConfigurator(VQS);
		config.setProjectName(project);
		WorkflowStartupJob startup = config.getWorkflow().getStartupJob();
		startup.setValue(WorkflowConstants.INPUT_OUTPUT_FOLDER, folder);
		startup.setValue(CheckMetadataJob.INPUTFASTQs_FOlDER_NAME, home + "/fastq");
		startup.setValue(CheckMetadataJob.INPUT_SAMPLES_NAME, home + "/samples.csv");
		startup.setValue(CheckMetadataJob.INPUT_PRIMERS_NAME, home + "/primers.csv");
		startup.setValue(CheckMetadataJob.INPUT_AMPLICONREFSEQS_NAME, home + "/AmpliconRefSeqs.fna");
		return config;
	}

	/** The dialogs of a submission need a UI session. */
	void runInUi(RapUiSession.Body body) throws Throwable {
		RapUiSession.run(Files.createDirectories(dir.resolve("web")), body);
	}
}
