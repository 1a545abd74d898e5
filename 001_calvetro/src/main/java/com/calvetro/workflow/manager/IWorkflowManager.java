/*
 * Declares what a workflow manager offers: access to the jobs, workflow and user catalogs,
 * submission of pipelines (from a configuration or a Workflow) and of workflow jobs, running a job
 * with or without an Eclipse progress monitor, deletion by user and workflow name, lookup of
 * configurators and their wizard classes, and restarting from a submission-history entry.
 * Submission and run calls report their outcome as an IValidationResult.
 */
package com.calvetro.workflow.manager;

import com.calvetro.users.UserManager;
import com.calvetro.workflow.IValidationResult;
import com.calvetro.workflow.Workflow;
import com.calvetro.workflow.WorkflowJob;
import com.calvetro.workflow.configuration.IPipelineConfiguration;
import com.calvetro.workflow.submissionhistory.SubmissionHistoryEntry;

import org.eclipse.core.runtime.IProgressMonitor;

public interface IWorkflowManager {

	/**
	 * All four submission error codes are negative and distinct, so a caller can tell them from
	 * non-negative values.
	 */
	final static int SUBMITTION_ERROR_INVOCATION = -400;
	final static int SUBMITTION_ERROR_DUPLICATE_NAME = -100;
	final static int SUBMITTION_ERROR_PIPELINE_INVALID = -200;
	final static int SUBMITTION_ERROR_PIPELINE_FEED = -300;

	public JobsCatalog getJobsCatalog();

	public UserManager getUserManager();

	public WorkflowCatalog getWorkflowCatalog();

	public IValidationResult submitPipeline(IPipelineConfiguration config);

	public IValidationResult submitPipeline(Workflow pipeline);

	public IValidationResult submitWorkflowJob(WorkflowJob workflowJob);

	public IValidationResult runWorkflowJob(WorkflowJob workflowJob,
			IProgressMonitor progressMonitor);

	public IValidationResult runWorkflowJob(WorkflowJob workflowJob);

	public void delete(String username, String workflowName);

	public IPipelineConfiguration getWorkflowConfigurator(String category);

	public Class getWorkflowConfiguratorWizardClass(
			Class pipelineConfigurationClass);

	public WorkflowJob restart(SubmissionHistoryEntry submissionEntry);

}
