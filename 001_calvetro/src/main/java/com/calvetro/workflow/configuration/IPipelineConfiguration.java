package com.calvetro.workflow.configuration;

import com.calvetro.workflow.IValidationResult;
import com.calvetro.workflow.Workflow;
import com.calvetro.workflow.manager.IWorkflowManager;

/**
 * Ties a project name and folder to one workflow created from a catalog template, plus extra named
 * variables.
 */
public interface IPipelineConfiguration {
		
	void setProjectName(String name);
	String getPojectName();
	
    /**
     * set the Template ID from catalog and fill  
     * e.g : fill type of pipeline, projectName ...
     * @param pipelineId
     * 
     */
    public void setWorkflowTemplateId(String pipelineId);
	String getWorkflowTemplateId();
	
	Workflow getWorkflow();
    
	/**
	 * the pipelineID might change when copying from template 
	 */
	public String getPipelineId();	
	
	IValidationResult validate();
	
	/**
	 * Pulls settings such as project name and output folder from the workflow into this
	 * configuration; validate checks the workflow itself.
	 */
	IValidationResult feedWorkflow();
	
	public void setPipeline(Workflow pipeline);
	
	
	public String getWorkflowDesc();
	
			
	String getProjectFolder();
	
	/**
	 * Stores an extra named variable in the configuration.
	 * @param varName
	 * @param varValue
	 */
	void addVariable(String varName, String varValue);
	String getVariable(String varName);
	
	void setWorkflowManager(IWorkflowManager workflowManager);
}
