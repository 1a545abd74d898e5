/*
 * Holds one workflow configuration: a project name and folder, the id and description of the
 * source template, the pipeline built from it, and extra named variables. setWorkflowTemplateId or
 * setPipeline binds a workflow through the manager's catalog, and feedWorkflow then reads the
 * project name and output folder back from the pipeline's startup job. Manager, pipeline, template
 * and startup job are transient, so saveFileToDisc writes only the plain settings and the
 * variables as JSON.
 */
package com.calvetro.workflow.configuration;

import com.calvetro.workflow.IValidationResult;
import com.calvetro.workflow.ValidationResult;
import com.calvetro.workflow.Workflow;
import com.calvetro.workflow.WorkflowStartupJob;
import com.calvetro.workflow.manager.IWorkflowManager;
import com.calvetro.workflow.manager.WorkflowCatalog;
import com.calvetro.workflow.template.WorkflowTemplate;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.io.BufferedWriter;
import java.io.FileWriter;
import java.io.IOException;
import java.util.Properties;

import org.eclipse.core.runtime.Assert;

public class SimpleWorkflowConfiguration implements IPipelineConfiguration {
	/**
	 * Transient fields are skipped by Gson, so they have to be set again after a configuration is
	 * read back from JSON.
	 */
	protected transient IWorkflowManager workflowManager;
	protected transient Workflow pipeline;
	protected transient WorkflowTemplate templateWorkflow;
	private transient WorkflowStartupJob startupJob;

	private String projectName = "";
	/**
	 * Used until feedWorkflow replaces it with the job's output folder or a derived default.
	 */
	private String projectFolder = "/Projects";

	String workflowTemplateId = "";
	String workflowID = "";
	String workflowDesc = "";

	public SimpleWorkflowConfiguration(IWorkflowManager workflowManager) {
		this.workflowManager = workflowManager;
	}

	/**
	 * Writes this object as pretty-printed JSON to the given folder plus "/" plus the project name
	 * plus ".config", so folder "/tmp" and project "rna" give "/tmp/rna.config". It returns that
	 * path, or null if writing fails.
	 */
	public String saveFileToDisc(String pipelreConfigurationFile) {
		Gson gson = new GsonBuilder().enableComplexMapKeySerialization().setPrettyPrinting().create();
		String json = gson.toJson(this);
		String filePath = pipelreConfigurationFile + "/" + projectName + ".config";
		try (BufferedWriter br = new BufferedWriter(new FileWriter(filePath))) {

			br.write(json);
			br.close();
		} catch (IOException e) {
			e.printStackTrace();
			return null;
		}

		return filePath;

	}

	
	/**
	 * When a pipeline is bound, renames it and passes it to WorkflowCatalog.fixGeneratedID, then
	 * copies its workflow id into workflowID so getPipelineId matches the renamed pipeline.
	 */
	@Override
	public void setProjectName(String projectName) {
		this.projectName = projectName;
		System.out.println(projectName);
		if (pipeline != null) {
			pipeline.setWorkflowName(projectName);
			WorkflowCatalog.fixGeneratedID(pipeline);
			
			System.out.println("getWorkflowName " + pipeline.getWorkflowName());

			System.out.println("getWorkflowID " + pipeline.getWorkflowId());
			System.out.println("getTemplateId : " + pipeline.getMetadata().getTemplateId());
			workflowID = pipeline.getWorkflowId();
		}
	}

	@Override
	public String getPojectName() {
		return projectName;
	}

	
	
	/**
	 * Order matters: the template is looked up first because the description and the default
	 * project name come from it. setProjectName runs before the new pipeline exists, so it only
	 * renames a pipeline that was already bound. The new pipeline is then created under that name,
	 * and its id is read afterwards. This method is final, and onSettingWorkflow runs last as the
	 * subclass hook.
	 */
	@Override
	public final void setWorkflowTemplateId(String templateID) {
		Assert.isLegal(templateID != null);
		this.workflowTemplateId = templateID;
		templateWorkflow = workflowManager.getWorkflowCatalog().getTemplateByID(templateID);
		this.workflowDesc = templateWorkflow.getMetadata().getName() + " - " + templateWorkflow.getMetadata().getDesc();
		setProjectName(templateWorkflow.getDefaultWorkflowName());
		pipeline = workflowManager.getWorkflowCatalog().createPiplineFromTemplate(workflowTemplateId, getPojectName());
		startupJob = pipeline.getStartupJob();
		workflowID = pipeline.getWorkflowId();
		onSettingWorkflow();
	}

	/**
	 * Empty hook, called at the end of setWorkflowTemplateId once the pipeline, startup job and id
	 * are set.
	 */
	protected void onSettingWorkflow() {
		
	}

	/**
	 * Refuses when no workflow is set. The project name is read from the startup job. An
	 * empty output folder becomes "/Projects", under the user's home path unless getIsChRooted is
	 * true, and is written back to the job.
	 */
	@Override
	public IValidationResult feedWorkflow() {
		if (pipeline == null)
			return new ValidationResult(IValidationResult.ERROR, -1, "No Pipeline selected");

		// The startup job's PROJECT_NAME overrides any name set earlier and is also applied to the
		// pipeline.
		this.projectName = pipeline.getStartupJob().getValue("PROJECT_NAME") ;
		pipeline.setWorkflowName(this.projectName);
		String pipelineOutputFolder = pipeline.getStartupJob().getValue("INPUT_OUTPUT_FOLDER");
		if (pipelineOutputFolder.isEmpty()) {
			String deaultJobFolder = "/Projects";

			if (!workflowManager.getUserManager().getIsChRooted())
				projectFolder = workflowManager.getUserManager().getHostPathManager().getUserHomePath()
						+ deaultJobFolder;
			else
				projectFolder = deaultJobFolder;

			pipeline.getStartupJob().getVariable("INPUT_OUTPUT_FOLDER").setValue(projectFolder);

		} else
			projectFolder = pipelineOutputFolder;

		return ValidationResult.Valid_RESULT;
		
	}

	@Override
	public IValidationResult validate() {
		String errMsg = "";

		if (pipeline == null)
			errMsg = "No Pipeline selected";
		else {
			if (!pipeline.isValid()) {
				errMsg = pipeline.getFirstErrorMsg();
			}
		}

		errMsg = "";
		
		if (!errMsg.isEmpty())
			new ValidationResult(IValidationResult.ERROR, -1, errMsg);
		
		return ValidationResult.Valid_RESULT;
	}

	

	/**
	 * Builds the text again from the template each time instead of returning the workflowDesc
	 * field; it returns a fixed message while no template is bound.
	 */
	@Override
	public String getWorkflowDesc() {
		if(templateWorkflow != null)
			return templateWorkflow.getMetadata().getName() + " - " + templateWorkflow.getMetadata().getDesc();
		
		return "No Pipeline Selected";
	}

	@Override
	public String getWorkflowTemplateId() {
		return workflowTemplateId;
	}

	
	@Override
	public Workflow getWorkflow() {
		return pipeline;
	}
	@Override
	public String getPipelineId() {
		return workflowID;
	}

	

	/**
	 * Binds an existing pipeline: the template id comes from the pipeline's metadata and the
	 * project name from its startup job. workflowID and projectFolder are left as they were.
	 */
	@Override
	public void setPipeline(Workflow pipeline) {
		this.pipeline = pipeline;
		workflowTemplateId = pipeline.getMetadata().getTemplateId();
		this.templateWorkflow = workflowManager.getWorkflowCatalog().getTemplateByID(workflowTemplateId);		
		projectName = pipeline.getStartupJob().getValue("PROJECT_NAME");
	}

	
	
	
	
	@Override
	public String getProjectFolder() {
		return projectFolder;
	}

	
	
	/**
	 * Extra variables; because this field is not transient, it is written by saveFileToDisc.
	 */
	protected Properties variables = new Properties();
	
	/**
	 * Ignores a null or empty name or value, so an existing entry can't be cleared this way; a
	 * repeated name replaces the old value.
	 */
	@Override
	public void addVariable(String name, String value) {
		if (value == null || value.isEmpty())
			return;
		if (name == null || name.isEmpty())
			return;
		this.variables.put(name, value);
	}

	/**
	 * Returns null for a name that was never stored.
	 */
	@Override
	public String getVariable(String name) {
		
		return this.variables.getProperty(name);
	}


	@Override
	public void setWorkflowManager(IWorkflowManager workflowManager) {
		this.workflowManager = workflowManager;
	}
	
	

	
}
