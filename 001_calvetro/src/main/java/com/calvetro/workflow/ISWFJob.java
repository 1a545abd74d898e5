/*
 * Base for jobs built entirely in the constructor: subclasses supply inputs, options and outputs,
 * and an output-folder variable is appended by default. The job is then initialised from the
 * descriptor, and rules come last.
 */
package com.calvetro.workflow;

import com.calvetro.workflow.descriptors.JobDescriptor;
import com.calvetro.workflow.descriptors.VariableDescriptor;

public abstract class ISWFJob extends WorkflowJob
{

	/**
	 * Defaults: an output-folder variable is created, and the job is marked parallel.
	 */
	public ISWFJob(String job_id, String jobName)
	{
		this(job_id, jobName, true);
	}

	public ISWFJob(String job_id, String jobName, boolean createJobOutputFolderVar)
	{
		this(job_id, jobName, createJobOutputFolderVar, true);
	}

	public ISWFJob(String job_id, String jobName, boolean createJobOutputFolderVar, boolean isParallelJob)
	{
		this.jobName = jobName;
		this.jobDesc = new JobDescriptor(job_id);
		this.isParallelJob = isParallelJob;
		initJobDescriptor();
		// These abstract hooks run inside the superclass constructor, so subclass field
		// initialisers have not yet run when they are called.
		createInputs();
		createOptions();
		createOutputs();
		if (createJobOutputFolderVar)
		{
			VariableDescriptor outputfolderVar = WorkflowJob.createJobOutputFolderVar();
			jobDesc.addVariable(outputfolderVar);
		}

		initJobFromDesc(jobDesc);

		createRules();

	}

	protected void initJobDescriptor()
	{

	}

	protected abstract void createInputs();

	protected abstract void createOutputs();

	protected abstract void createOptions();

	protected abstract void createRules();

	// Wraps a variable key into a "${key}" reference
	static protected String $(String key)
	{
		return "${" + key + "}";
	}

}
