/*
 * Defines the first job of a pipeline: it asks for a required project name and emits bash that
 * prepares a 00_data folder under the job output folder. generateCommand is final, so subclasses
 * add script text through the workflowStartupJobOnGenerateCommand hook, which runs between the
 * folder setup and the input linking. The setup and the linking run only when a workflow is
 * attached.
 */
package com.calvetro.workflow;

import com.calvetro.users.UserManager;
import com.calvetro.workflow.descriptors.VariableDescriptor;
import com.calvetro.workflow.executer.BashHelper;
import com.calvetro.workflow.variables.FileListVariable;
import com.calvetro.workflow.variables.JobVariable;

public class WorkflowStartupJob extends ISWFJob {

	public static final String INPUT_FASTQ_FILE = WorkflowConstants.INPUT_FILES;
	public static final String INPUT_LIBRARY_NAMES = WorkflowConstants.INPUT_LIBRARY_NAMES;
	public static final String OUTPUT_FILES = WorkflowConstants.OUTPUT_FILES;

	public WorkflowStartupJob(String JOB_ID, String customName) {
		super(JOB_ID, customName);

		jobDesc.setDesc(
				"Basic Options for setting Output folder, project name  and  Notification email for the pipeline");

	}

	@Override
	protected void createRules() {

		addVariableMap(WorkflowConstants.CUSTOM_JOB_NAME, getVariable(WorkflowConstants.WORKFLOW_INSTANT_NAME));
		 
	}

	@Override
	protected void createInputs() {

//name the pipeline
		VariableDescriptor var = VariableDescriptor.String(WorkflowConstants.WORKFLOW_INSTANT_NAME,
				VariableDescriptor.VariableRole.Input);
		var.setVariableName("Project Name");
		var.isRequired = true;

		var.setVariableGroup(WorkflowConstants.JOBS_OUTPUT_GROUP);// for highlighting

		var.setDefaultValue("");
		var.setHelpMsg("Project name; used to  name the output folder of the running pipeline.");

		jobDesc.addVariable(var);

	}

	@Override
	protected void createOutputs() {
	}

	@Override
	protected void createOptions() {

	}

	@Override
	protected final void generateCommand(StringBuilder builder) {
		if (this.getWorkflow() != null) {

			// The folder path is kept in a shell variable so the later copy and link lines can
			// reuse it. The -d test makes mkdir run only when the folder is missing.
			builder.append("pipelineFolder=\"" + getVariable(WorkflowConstants.JOB_OUTPUT_FOLDER).$() + "/00_data\" \n");
			builder.append("[ -d \"${pipelineFolder}\" ] || mkdir \"${pipelineFolder}\" \n");
			builder.append("echo \"README :\" > \"${pipelineFolder}/README\"   \n");

			UserManager.RemotePathManager hostPathManager = workflowManager.getUserManager().getHostPathManager();

			// copy the submitted pipeline and project config into the data folder
			String userPipelineFile = hostPathManager
					.sanitizeFilePathWithTelda(hostPathManager.getRemoteUserSubmittedPipelinesFolder("${task_Id}.gpiw"));
			String userProjectCongif = hostPathManager
					.sanitizeFilePathWithTelda(hostPathManager.getRemoteUserSubmittedProjectFolder(
							escapeForDoubleQuotes(getValue(WorkflowConstants.WORKFLOW_INSTANT_NAME)) + ".config"));

			// The -f tests skip a copy when a file is absent, instead of letting cp report an
			// error.
			builder.append("[ -f \"" + userPipelineFile + "\" ] && cp   \"" + userPipelineFile
					+ "\"    \"${pipelineFolder}\" \n");
			builder.append("[ -f \"" + userProjectCongif + "\" ] && cp   \"" + userProjectCongif
					+ "\"    \"${pipelineFolder}\" \n");

		}
		workflowStartupJobOnGenerateCommand(builder);

		if (this.getWorkflow() != null) {
			// Each file-list input gets a Batcher_noLog line batch whose body symlinks
			// ${_inputFile} into pipelineFolder when that path is a regular file.
			for (JobVariable variable : this.getInputVariables()) {
				if (variable instanceof FileListVariable) {
					builder.append(BashHelper.Batcher_noLog(((FileListVariable) variable), "",
							"[ -f \"${_inputFile}\" ] && ln -s \"${_inputFile}\" \"${pipelineFolder}/\" \n", "", true));
				}
			}
		}
		 
	}

	protected void workflowStartupJobOnGenerateCommand(StringBuilder builder) {

	}

	/**
	 * Backslash-escapes the four characters bash still interprets inside double quotes, so a"b$c
	 * becomes a\"b\$c.
	 */
	private static String escapeForDoubleQuotes(String value) {
		StringBuilder escaped = new StringBuilder(value.length());
		for (char c : value.toCharArray()) {
			if (c == '\\' || c == '"' || c == '$' || c == '`') {
				escaped.append('\\');
			}
			escaped.append(c);
		}
		return escaped.toString();
	}

}
