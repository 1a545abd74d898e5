package com.calvetro.shared;

import com.calvetro.workflow.configuration.SimpleWorkflowConfiguration;
import com.calvetro.workflow.manager.IWorkflowManager;

/**
 * Configuration of the mapping pipelines (reads mapped to a reference). The workflow manager makes
 * it by reflection through its single constructor.
 */
public class MappingPipelineConfiguration extends SimpleWorkflowConfiguration {

	public MappingPipelineConfiguration(IWorkflowManager workflowManager) {
		super(workflowManager);
	}
}
