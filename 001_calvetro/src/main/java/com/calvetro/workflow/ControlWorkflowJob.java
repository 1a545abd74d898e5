package com.calvetro.workflow;

import com.calvetro.workflow.descriptors.JobDescriptor;

/**
 *<p>
 *This class provide the logic to create a workflow job with _out variables not joins command
 *<p>
 */
public abstract class ControlWorkflowJob extends WorkflowJob
{
	/**
	 * The hooks run inside this super constructor, before subclass field initializers, so they
	 * must not depend on subclass fields.
	 */
	public ControlWorkflowJob(String job_id, String jobName)
	{
		this.jobName = jobName;
		this.jobDesc = new JobDescriptor(job_id);
		createInputs();
		createOptions();
		createOutputs();
		initJobFromDesc(jobDesc, false, false, false);
	}

	protected abstract void createOutputs();

	protected abstract void createOptions();

	protected abstract void createInputs();
}
