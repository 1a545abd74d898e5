/*
 * Registers the VQS Haplotyper template once the helper's static manager is set. It also binds the
 * starter job class to STAToolsExperimentConfiguration.
 */
package com.calvetro.statools.workflow.manager;

import com.calvetro.workflow.manager.WorkflowCatalog;

public class STAToolsWorkflowCatalog extends WorkflowCatalog {

	@Override
	protected void initCatalog() {
		STAToolsPipelinesCreatorHelper.manager = workflowManager;
		addtemplateWorkflow(STAToolsPipelinesCreatorHelper.createWorkflow_VQS_pipeline());
	}
	
	@Override
	protected void setConfigurationImpl() {
		addConfigurationImpl(PipelineSTAToolsStarter.class, STAToolsExperimentConfiguration.class);

	}

}
