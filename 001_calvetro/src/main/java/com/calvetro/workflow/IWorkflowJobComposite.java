/*
 * Contract for a composite that observes its bound WorkflowJob, adds and removes VariableControl
 * children, and handles help requests for a JobVariable. It also reports help support, the user
 * manager and the longest command-parameter length.
 */
package com.calvetro.workflow;

import com.calvetro.users.UserManager;
import com.calvetro.workflow.variables.JobVariable;

import java.util.Observer;

public interface IWorkflowJobComposite extends Observer
{

	public void requestShowHelp(JobVariable variable);

	public void removeVarComposite(VariableControl varComposite);

	public void addVarComposite(VariableControl variableComposite);

	public void bindWorkflowJob(WorkflowJob job);

	public WorkflowJob getWorkflowJob();

	public int varsCommandParamaterMaxStrLen();

	public boolean supportShowHelp();
	
	public UserManager getUserManager();

}
