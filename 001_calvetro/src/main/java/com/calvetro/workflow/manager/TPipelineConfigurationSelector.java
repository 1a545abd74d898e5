/*
 * Serves as the JSON envelope for a pipeline configuration: type holds the module id plus the
 * class's simple name, next to the configuration.
 */
package com.calvetro.workflow.manager;

import com.calvetro.utils.Constants;
import com.calvetro.workflow.configuration.IPipelineConfiguration;

public class TPipelineConfigurationSelector {
	String type;
	IPipelineConfiguration config;

	public TPipelineConfigurationSelector(IPipelineConfiguration conf) {
		this.config = conf;
		this.type = Constants.MODULE_ID + "." + conf.getClass().getSimpleName();
	}
	public TPipelineConfigurationSelector() {

	}
}
