/*
 * Submits pipelines and runs workflow jobs for the workbench. submitPipeline validates an
 * IPipelineConfiguration, has its workflow build a script, then saves and uploads the
 * configuration, pipeline and script through PipelinesCreatorHelper. It runs the script remotely
 * through PipelineExecutor inside a progress dialog and registers the project in the
 * WorkflowCatalog. Configurations for templates are built by reflection from classes the catalogs
 * resolve. The injected WorkflowCatalog and JobsCatalog are shared state: init points both back at
 * this manager and clears the workflow catalog whenever the user changes, so both must be injected
 * before init runs.
 */
package com.calvetro.workflow.manager;

import com.calvetro.commons.model.UserNotifyListener;
import com.calvetro.pipelinestools.utils.PipelineExecutor;
import com.calvetro.users.UserManager;
import com.calvetro.utils.WorkspaceUtils;
import com.calvetro.workflow.ITaskExecutor;
import com.calvetro.workflow.IValidationResult;
import com.calvetro.workflow.ValidationResult;
import com.calvetro.workflow.Workflow;
import com.calvetro.workflow.WorkflowJob;
import com.calvetro.workflow.WorkflowMetadata;
import com.calvetro.workflow.WorkflowStartupJob;
import com.calvetro.workflow.WorkflowValidationSet;
import com.calvetro.workflow.configuration.IPipelineConfiguration;
import com.calvetro.workflow.configuration.SimpleWorkflowConfiguration;
import com.calvetro.workflow.submissionhistory.SubmissionHistoryEntry;
import com.calvetro.workflow.template.WorkflowTemplate;

import jakarta.annotation.PostConstruct;
import jakarta.inject.Inject;

import java.lang.reflect.InvocationTargetException;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.jface.dialogs.ProgressMonitorDialog;
import org.eclipse.jface.operation.IRunnableWithProgress;

public class WorkflowManager implements IWorkflowManager {

	@Inject
	private WorkflowCatalog currentWorkflowCatalog;

	@Inject
	private JobsCatalog currentJobCatalog;

	@Inject
	PipelinesCreatorHelper pipelinesCreatorHelper;

	/**
	 * Not field-injected; it is filled through the injected setter setUserManager and is passed to
	 * PipelineExecutor when a pipeline is submitted.
	 */
	UserManager userManager;

	@Override
	public UserManager getUserManager() {
		return userManager;
	}

	@Override
	public WorkflowCatalog getWorkflowCatalog() {
		return currentWorkflowCatalog;
	}

	@Override
	public JobsCatalog getJobsCatalog() {
		return currentJobCatalog;
	}

	/**
	 * Used by injection, which then fills the three injected fields and calls setUserManager
	 * before init.
	 */
	public WorkflowManager() {
	}

	@Inject
	public void setUserManager(UserManager userManager) {
		this.userManager = userManager;
	}

	@PostConstruct
	public void init(UserManager userManager) {
		// Clearing the workflow catalog on userChanged keeps one user's projects from showing for
		// the next; userChanging is left empty.
		userManager.addUserNotiferList(new UserNotifyListener() {

			@Override
			public void userChanging() {
			}

			@Override
			public void userChanged() {
				WorkflowManager.this.currentWorkflowCatalog.clear();
			}
		});

		// The catalogs call back into this manager, so these back-references must be set before
		// either catalog is used.
		currentWorkflowCatalog.setWorkflowManager(this);
		currentJobCatalog.setWorkflowManager(this);
	}

	/**
	 * With this constructor pipelinesCreatorHelper and userManager stay unset, yet submitPipeline,
	 * delete and the deprecated save methods use them.
	 */
	public WorkflowManager(WorkflowCatalog currentWorkflowCatalog, JobsCatalog currentJobCatalog) {
		this.currentWorkflowCatalog = currentWorkflowCatalog;
		this.currentJobCatalog = currentJobCatalog;
	}

	@Override
	public IValidationResult submitPipeline(final IPipelineConfiguration pipelineConfiguration) {
		WorkflowValidationSet set = new WorkflowValidationSet();

		// Checks run cheapest first and stop at the first failure: the configuration's own
		// validate, the duplicate name, feedWorkflow, then workflow validity. A failing validate
		// result is returned unchanged; the later failures are wrapped in ERROR results with their
		// own codes.
		IValidationResult validation = pipelineConfiguration.validate();
		if (!validation.isOK())
			return validation;

		if (!getWorkflowCatalog().checkExperimentConfigurationName(pipelineConfiguration)) {
			return new ValidationResult(IValidationResult.ERROR, SUBMITTION_ERROR_DUPLICATE_NAME,
					"There is a project with the same name , Please change the name.");
		}

		// feedWorkflow copies the configuration's options into the workflow, so the isValid check
		// below must come after it.
		validation = pipelineConfiguration.feedWorkflow();

		if (!validation.isOK())
			return new ValidationResult(IValidationResult.ERROR, SUBMITTION_ERROR_PIPELINE_FEED,
					"Can not assign pipeline options, Please revise the configuratin. \n" + validation.getMessage());

		boolean valid = pipelineConfiguration.getWorkflow().isValid();
		if (!valid) {
			return new ValidationResult(IValidationResult.ERROR, SUBMITTION_ERROR_PIPELINE_INVALID,
					"Pipeline is not valid.\n" + pipelineConfiguration.getWorkflow().getFirstErrorMsg());
		}

		// Runs in the dialog's worker thread. Any exception thrown here reaches the catch blocks
		// below as an InvocationTargetException, which turns into a CANCEL result.
		IRunnableWithProgress runnable = new IRunnableWithProgress() {

			@Override
			public void run(IProgressMonitor monitor) throws InvocationTargetException, InterruptedException {

				monitor.beginTask("Submit Pipeline", IProgressMonitor.UNKNOWN);

				monitor.subTask("Checking Configuration ");
				monitor.subTask("Generating and Submitting Pipeline Script");

				// create the command , i.e write the pipline script and run.
				StringBuilder command = new StringBuilder();
				// getCommand writes the script text into command and returns false if it cannot,
				// in which case nothing is saved or uploaded.
				boolean res = pipelineConfiguration.getWorkflow().getCommand(WorkflowManager.this, command);
				if (res) {
					monitor.subTask("Saving Configuration ");
					WorkflowManager.this.pipelinesCreatorHelper.SavePipelineConfiguration(pipelineConfiguration);
					WorkflowManager.this.pipelinesCreatorHelper.SaveProjectPipeline(pipelineConfiguration.getWorkflow());
					monitor.subTask("Uploading Configuration");
					WorkflowManager.this.pipelinesCreatorHelper.uploadEperimentConfiguration(pipelineConfiguration,
							monitor);
					WorkflowManager.this.pipelinesCreatorHelper.uploadProjectPipeline(pipelineConfiguration.getWorkflow(),
							monitor);

					// For a workflow named rnaseq the script is uploaded as .rnaseq_command into
					// the workflow folder.
					String scriptName = "." + pipelineConfiguration.getWorkflow().getWorkflowName() + "_command";
					WorkflowManager.this.pipelinesCreatorHelper.uploadPipelineScript(command.toString(), scriptName,
							pipelineConfiguration.getWorkflow().getWorkflowFolder(),
							monitor);

					// execute the pipeline script
					monitor.subTask("Executing Pipeline Script");
					// Quoting keeps spaces or quotes in the path from splitting the command; for
					// example $HOME/my dir/run.sh becomes "$HOME"'/my dir/run.sh'.
					String scriptPath = shellQuote(
							pipelineConfiguration.getWorkflow().getWorkflowScriptPath(WorkflowManager.this));
					// The result reads chmod 755  '<path>' && bash '<path>' with a trailing
					// newline, so bash runs only if chmod succeeds.
					String execCmd = "chmod 755 "
							+ " " + scriptPath
							+ " && bash " + scriptPath
							+ " \n";

					// fake name .temp is used to hide it from the workbench view; the launch has a
					// file of its own, so that no other request's screen can run it a second time
					PipelineExecutor.runCommandWithHTTP(userManager, execCmd, "", "", ".temp_launch_command");

				} else {
					monitor.done();
					throw new InvocationTargetException(new IllegalStateException(
							"Can not generate the pipeline script"));
				}
				monitor.done();
			}

		};

		try {

			// fork is true and cancelable false; run blocks until the worker finishes, so the
			// catalog update below sees the finished submission.
			new ProgressMonitorDialog(WorkspaceUtils.getShell()).run(true, false, runnable);

		} catch (InvocationTargetException e) {

			e.printStackTrace();
			return new ValidationResult(IValidationResult.CANCEL, SUBMITTION_ERROR_INVOCATION,
					"Can not submit Pipeline, Operation was interrupted", e);
		} catch (InterruptedException e) {
			e.printStackTrace();
			return new ValidationResult(IValidationResult.CANCEL, SUBMITTION_ERROR_INVOCATION,
					"Can not submit Pipeline, Operation was interrupted", e);
		}

		// Reached only after the dialog finished without an exception, so failed submissions are
		// never added to the catalog.
		getWorkflowCatalog().addProject(pipelineConfiguration);
		return ValidationResult.Valid_RESULT;
	}

	/**
	 * Wraps the value in single quotes and turns each embedded quote into '\'' (close, escaped
	 * quote, reopen), so a'b becomes 'a'\''b'. A leading $HOME stays outside the quotes, so bash
	 * expands it. A null value becomes the literal 'null'.
	 */
	private static String shellQuote(String value) {
		// Only one leading $HOME is split off; the rest is quoted by the recursive call, so
		// "$HOME" alone becomes "$HOME"''.
		if (value != null && value.startsWith("$HOME"))
			return "\"$HOME\"" + shellQuote(value.substring("$HOME".length()));
		return "'" + String.valueOf(value).replace("'", "'\\''") + "'";
	}

	@Deprecated
	public ValidationResult submitWorkflow(final Workflow workflow) {

		// Only checks validity; nothing is saved or run.
		boolean valid = workflow.isValid();
		if (valid)
			return ValidationResult.Valid_RESULT;
		else
			return new ValidationResult(IValidationResult.ERROR, -1,
					"Workflow is not valid. " + workflow.getFirstErrorMsg());
	}

	@Deprecated
	public ValidationResult saveWorkflow(Workflow selected_wf) {

		// The workflow id is what gets checked for a name clash, and saving happens only when the
		// check passes.
		boolean valid = pipelinesCreatorHelper.checkProjectName(selected_wf.getWorkflowId());
		if (valid) {
			pipelinesCreatorHelper.SaveProjectPipeline(selected_wf);
			return ValidationResult.Valid_RESULT;
		} else
			return new ValidationResult(IValidationResult.ERROR, -1,
					"Project with the same name exist. Change the name and try again");
	}

	@Deprecated
	public ValidationResult savePoject(IPipelineConfiguration experimentConfiguration) {

		boolean valid = true;
		if (valid) {
			// Saves on every call and always returns the valid result.
			pipelinesCreatorHelper.SavePipelineConfiguration(experimentConfiguration);
		}

		return ValidationResult.Valid_RESULT;
	}

	public IPipelineConfiguration loadPipelineConfiguration(String taskID) {
		return getWorkflowCatalog().getPipelineConfigurationByTaskId(taskID);
	}

	public void reSubmit() {
		return;
	}

	/**
	 * Local state is cleared first, then the project folder on the server is removed; projectName
	 * keys the local entry, while taskId and projectName both go to the server call.
	 */
	@Override
	public void delete(String taskId, String projectName) {

		// remove from local save
		currentWorkflowCatalog.removeSavedPipelineConfiguration(projectName);
		// remove project folder from server
		pipelinesCreatorHelper.removeSavedProject(taskId, projectName);

		return;
	}

	public PipelinesCreatorHelper getPipelinesCreatorHelper() {
		return pipelinesCreatorHelper;
	}

	@Override
	public ValidationResult submitPipeline(Workflow workflow) {

		throw new NoSuchMethodError("No Implemented Yet");
	}

	@Override
	public IValidationResult submitWorkflowJob(final WorkflowJob task) {

		final ITaskExecutor taskExecutor = task;

		// The dialog here only reports progress steps; the job itself runs afterwards on the
		// calling thread.
		IRunnableWithProgress runnable = new IRunnableWithProgress() {

			public void run(IProgressMonitor monitor) throws InvocationTargetException, InterruptedException {

				monitor.beginTask("Submit Task", IProgressMonitor.UNKNOWN);

				monitor.subTask("Checking Configuration ...");
				monitor.subTask("Generating and Submitting Task Script");

				StringBuilder command = new StringBuilder();

				if (true)
				{
					monitor.subTask("Saving Configuration ");

					monitor.subTask("Uploading Configuration");
				}
				monitor.done();

			}

		};

		try {

			new ProgressMonitorDialog(WorkspaceUtils.getShell()).run(true, false, runnable);

		} catch (InvocationTargetException e) {

			e.printStackTrace();
			return new ValidationResult(IValidationResult.CANCEL, SUBMITTION_ERROR_INVOCATION,
					"Can not submit Task, Operation was interrupted", e);
		} catch (InterruptedException e) {
			e.printStackTrace();
			return new ValidationResult(IValidationResult.CANCEL, SUBMITTION_ERROR_INVOCATION,
					"Can not submit Task, Operation was interrupted", e);
		}

		// On failure the returned set holds one ERROR result for each message from getAllErrorMsgs
		// under its summary message; success gives the shared valid result.
		boolean res = task.runJob();
		if (!res) {
			WorkflowValidationSet vSet = new WorkflowValidationSet(4, -1,
					"Invalid or missing configartions parameters in Job");
			for (String errMsg : task.getAllErrorMsgs())
				vSet.add(new ValidationResult(IValidationResult.ERROR, -1, errMsg));

			return vSet;
		}

		return ValidationResult.Valid_RESULT;

	}

	@Override
	public IValidationResult runWorkflowJob(final WorkflowJob task, IProgressMonitor monitor) {
		// A null monitor is replaced, so callers such as the one-argument overload may pass none.
		if (monitor == null)
			monitor = new NullProgressMonitor();

		monitor.subTask("Running Task .. ");

		boolean res = task.runJob();
		if (!res) {
			WorkflowValidationSet vSet = new WorkflowValidationSet(4, -1,
					"Invalid or missing configartions parameters in Job");
			for (String errMsg : task.getAllErrorMsgs())
				vSet.add(new ValidationResult(IValidationResult.ERROR, -1, errMsg));

			return vSet;
		}

		return ValidationResult.Valid_RESULT;
	}

	@Override
	public IValidationResult runWorkflowJob(WorkflowJob task) {
		return runWorkflowJob(task, null);
	}

	/**
	 * Creates the startup job from the template's starter id, which must resolve to a
	 * WorkflowStartupJob or the cast fails. The workflow gets a clone of the template's metadata
	 * rather than the template's own object, and the template's default name is used for both id
	 * and name.
	 */
	Workflow createWorkflow(WorkflowTemplate template) {
		String startupJobClazzName = template.getStarterTaskId();
		WorkflowStartupJob startupJob = (WorkflowStartupJob) currentJobCatalog
				.createJobInstanceById(startupJobClazzName);

		Workflow workflow = new Workflow(startupJob);
		WorkflowMetadata metaData = (WorkflowMetadata) template.getMetadata().clone();
		workflow.setMetadata(metaData);

		workflow.setWorkflowId(template.getDefaultWorkflowName());
		workflow.setWorkflowName(template.getDefaultWorkflowName());
		return workflow;
	}

	@Override
	public IPipelineConfiguration getWorkflowConfigurator(String templateId) {

		WorkflowTemplate template = currentWorkflowCatalog.getTemplateByID(templateId);
		String startupJobId = template.getStarterTaskId();

		// find the right IPipelineConfiguration implementation that match the
		// startup

		String startupJobClazzName = currentJobCatalog.getJobFullName(startupJobId);

		ClassLoader classLoader = currentJobCatalog.getClassLoader();
		if (classLoader == null)
			classLoader = getClass().getClassLoader();

		// load the class

		Class<?> classDef = currentWorkflowCatalog.getConfigurationImplsClass(startupJobClazzName);
		if (classDef == null) {
			SimpleWorkflowConfiguration workflowConfig = new SimpleWorkflowConfiguration(this);
			workflowConfig.setWorkflowTemplateId(templateId);
			return workflowConfig;
		}
		try {
			// The first declared constructor of the configuration class must take exactly one
			// parameter that accepts this manager; otherwise newInstance throws
			// IllegalArgumentException, which is caught below.
			IPipelineConfiguration pipelineConfig = (IPipelineConfiguration) classDef.getDeclaredConstructors()[0]
					.newInstance(this);
			pipelineConfig.setWorkflowTemplateId(templateId);
			return pipelineConfig;

		} catch (InstantiationException e) {
			e.printStackTrace();
		} catch (IllegalAccessException e) {
			e.printStackTrace();
		} catch (IllegalArgumentException e) {
			e.printStackTrace();
		} catch (InvocationTargetException e) {
			e.printStackTrace();
		} catch (SecurityException e) {
			e.printStackTrace();
		}

		return null;
	}

	@Override
	public Class getWorkflowConfiguratorWizardClass(Class configurationimplClazz) {
		return currentWorkflowCatalog.getConfigurationWizardClass(configurationimplClazz);
	}

	@Override
	public WorkflowJob restart(SubmissionHistoryEntry entry) {

		String taskId = entry.getTaskTemplateId();

		WorkflowJob job = getJobsCatalog().createJobInstanceById(taskId);

		System.out.print(entry);

		return job;
	}
}
