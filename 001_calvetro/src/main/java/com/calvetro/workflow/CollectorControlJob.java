/*
 * Gives collector control jobs their variable key names and builds them through
 * ControlWorkflowJob, adding no inputs, options or outputs of their own.
 */
package com.calvetro.workflow;

public class CollectorControlJob extends ControlWorkflowJob
{
	public static final String OUTPUT_FILES = "OUTPUT_FILES";
	public static final String OUTPUT_FILES_GROUP = "OUTPUT_FILES_GROUP";
	
	public static String getInputVariableKey(int index)
	{
		// Builds a numbered key: index 3 gives "INPUT_FILES_3".
		return "INPUT_FILES_" + index;
	}

	public CollectorControlJob(String job_id, String jobName)
	{
		super(job_id, jobName);
	}

	protected void createOutputs()
	{}

	protected void createOptions()
	{}

	protected void createInputs()
	{}
}
