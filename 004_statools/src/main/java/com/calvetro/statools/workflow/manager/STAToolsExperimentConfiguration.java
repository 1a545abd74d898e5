package com.calvetro.statools.workflow.manager;

import com.calvetro.workflow.configuration.SimpleWorkflowConfiguration;
import com.calvetro.workflow.manager.IWorkflowManager;

/**
 * Configuration of the pipelines started by PipelineSTAToolsStarter. It keeps the one constructor
 * taking the manager, which WorkflowManager calls by reflection.
 */
public class STAToolsExperimentConfiguration extends SimpleWorkflowConfiguration {

	public STAToolsExperimentConfiguration(IWorkflowManager workflowManager) {
		super(workflowManager);
	}
}
