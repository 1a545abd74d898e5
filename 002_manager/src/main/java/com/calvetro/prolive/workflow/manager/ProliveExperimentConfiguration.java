/*
 * Binds the shared mapping pipeline configuration to this module by passing the given workflow
 * manager straight to the superclass constructor.
 */
package com.calvetro.prolive.workflow.manager;

import com.calvetro.shared.MappingPipelineConfiguration;
import com.calvetro.workflow.manager.IWorkflowManager;

public class ProliveExperimentConfiguration extends MappingPipelineConfiguration {


    public ProliveExperimentConfiguration(IWorkflowManager workflowManager) {
        super(workflowManager);
    }
}
