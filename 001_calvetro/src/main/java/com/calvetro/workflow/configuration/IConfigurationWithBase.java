/*
 * Declares access to a Workflow plus setting and getting string variables by name.
 */
package com.calvetro.workflow.configuration;

import com.calvetro.workflow.Workflow;

public interface IConfigurationWithBase {

	public Workflow getWorkflow();

	public void addVariable(String name, String value);

	public String getVariable(String name);

}
