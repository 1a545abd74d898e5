/*
 * Holds one pipeline configuration (template choice, project name, output folder and extra
 * key/value variables) and saves it as pretty-printed JSON. Choosing a template through
 * setTemplateWorkflow looks it up in the manager's catalog, renames any current pipeline via
 * setProjectName, then builds a new pipeline from the template. feedWorkflow later reads the
 * project name and output folder back out of that pipeline's options job. Transient fields
 * (manager, pipeline, startup job, error text) live only in memory, so the saved file carries the
 * names, ids, description, folder and variables.
 */
package com.calvetro.workflow.configuration;

import com.calvetro.workflow.ValidationResult;
import com.calvetro.workflow.Workflow;
import com.calvetro.workflow.WorkflowConstants;
import com.calvetro.workflow.WorkflowStartupJob;
import com.calvetro.workflow.manager.IWorkflowManager;
import com.calvetro.workflow.manager.WorkflowCatalog;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.io.BufferedWriter;
import java.io.FileWriter;
import java.io.IOException;
import java.util.Properties;

public class BaiscWorkflowConfiguration implements IPipelineConfiguration {


	private String projectName = "";
	private String projectFolder;
	transient IWorkflowManager workflowManager;
	String templateWorkflowID = "";
	String workflowID = "";
	String workflowDesc = "";
	transient String errMsg = "";
	transient Workflow pipeline;

	transient WorkflowStartupJob startupJob;

	public BaiscWorkflowConfiguration(IWorkflowManager workflowManager) {
		this.workflowManager = workflowManager;
	}

	public String saveFileToDisc(String filePath) {
		Gson gson = new GsonBuilder().enableComplexMapKeySerialization()
				.setPrettyPrinting().create();

		// The file is named after the project: directory "/tmp" and project "demo" give
		// "/tmp/demo.config". The full path is returned, or null when writing fails.
		filePath = filePath + "/" + projectName + ".config";

		try {
			BufferedWriter writer = new BufferedWriter(new FileWriter(filePath));
			writer.write(gson.toJson(this));

			writer.close();

		} catch (IOException e) {
			e.printStackTrace();
			return null;
		}

		return filePath;

	}

	public void setProjectName(String projectName) {
		this.projectName = projectName;
		System.out.println(projectName);
		// With a pipeline present, it is renamed and workflowID is re-read after
		// WorkflowCatalog.fixGeneratedID, so the stored id matches what that call leaves on the
		// pipeline.
		if (pipeline != null) {
			pipeline.setWorkflowName(projectName);
			WorkflowCatalog.fixGeneratedID(pipeline);
			System.out.println("getWorkflowName " + pipeline.getWorkflowName());
			System.out.println("getWorkflowID "
					+ pipeline.getWorkflowId());
			System.out.println("getTemplateId : "
					+ pipeline.getMetadata().getTemplateId());
			workflowID = pipeline.getWorkflowId();
		}
	}

	@Override
	public String getPojectName() {
		return projectName;
	}

	public String getErrMsg() {
		return errMsg;
	}

	@Override
	// replaced by new function can be removed ...
	@Deprecated
	public void setTemplateWorkflow(Workflow selectedWf) {
		setTemplateWorkflow(selectedWf.getMetadata().getTemplateId());
	}

	@Override
	public void setTemplateWorkflow(String templateID) {
		// A null id clears the description and template id but leaves any existing pipeline and
		// its id untouched.
		if (templateID == null) {
			workflowDesc = "";
			templateWorkflowID = "";
			return;
		}
		templateWorkflowID = templateID;
		Workflow templateWorkflow = workflowManager.getWorkflowCatalog()
				.getTemplateByID(templateID);
		workflowDesc = templateWorkflow.getMetadata().getName() + " - "
				+ templateWorkflow.getMetadata().getDesc();

		// This runs while the previous pipeline, if any, is still set, so that pipeline is renamed
		// before being replaced below.
		setProjectName(templateWorkflow.getWorkflowName());

		pipeline = workflowManager.getWorkflowCatalog()
				.createPiplineFromTemplate(templateWorkflowID, getPojectName());
		workflowID = pipeline.getWorkflowId();

	}

	@Override
	public boolean feedWorkflow() {
		if (pipeline == null)
			return false;

		// The field is set directly rather than through setProjectName, so workflowID is not
		// refreshed here.
		projectName = pipeline.getJobByType(
				WorkflowConstants.WORKFLOW_OPTIONS_JOBID).getValue(
				"PROJECT_NAME");
		pipeline.setWorkflowName(projectName);

		String pipelineOutputFolder = pipeline.getJobByType(
				WorkflowConstants.WORKFLOW_OPTIONS_JOBID).getValue(
				"INPUT_OUTPUT_FOLDER");
		// An empty folder falls back to "/Projects", placed under the user's home path unless the
		// user is chrooted, e.g. home "/home/u" gives "/home/u/Projects". The chosen folder is
		// written back into the pipeline variable.
		if (pipelineOutputFolder.isEmpty()) {
			String defaultJobFolder = "/Projects";
			if (!workflowManager.getUserManager().getIsChRooted())
				projectFolder = workflowManager.getUserManager()
						.getHostPathManager().getUserHomePath()
						+ defaultJobFolder;
			else
				projectFolder = defaultJobFolder;
			pipeline.getJobByType(WorkflowConstants.WORKFLOW_OPTIONS_JOBID)
					.getVariable("INPUT_OUTPUT_FOLDER")
					.setValue(projectFolder);
		} else {
			projectFolder = pipelineOutputFolder;
		}
		return true;
	}

	/**
	 * Extra settings, written out with the config because the field is not transient.
	 */
	Properties variables = new Properties();

	public void addVariable(String key, String value) {
		// Null or empty keys and values are dropped, and a repeated key replaces the earlier
		// value.
		if (value == null || value.isEmpty())
			return;
		if (key == null || key.isEmpty())
			return;
		variables.put(key, value);
	}

	@Override
	public String checkConfig() {
		return "";
	}

	@Override
	public ValidationResult validate() {
		ValidationResult res = new ValidationResult();
		if (pipeline == null)
			errMsg = "No Pipeline selected";
		else if (!pipeline.isValid()) {
			errMsg = pipeline.getFirstErrorMsg();
		}
		errMsg = "";

		if (errMsg.isEmpty()) {
			errMsg = checkConfig();
		}
		res.errMsg = errMsg;
		// Any non-empty message marks the result invalid with return code -1.
		if (!errMsg.isEmpty()) {
			res.isValid = false;
			res.returnCode = -1;
		}
		return res;
	}

	public void clearConfigFileSettings() {
		variables.clear();
	}

	public String getWorkflowDesc() {
		return workflowDesc;
	}

	@Override
	public String getTemplateWorkflowId() {
		return templateWorkflowID;
	}

	@Override
	public Workflow getPipeline() {
		return pipeline;
	}

	@Override
	public String getPipelineId() {
		return workflowID;
	}

	@Override
	public void  setPipeline(Workflow pipeline) {
		
		this.pipeline = pipeline;

	}

	public ValidationResult loadConfigurationFromFile(String configurationFile) {
		ValidationResult ret = new ValidationResult();
		
		return ret;
	
		
	}

}
