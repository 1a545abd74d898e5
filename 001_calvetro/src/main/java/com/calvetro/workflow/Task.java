/*
 * Abstract bindable task that declares initialization, its variables, job description, name and
 * contained tasks for subclasses to supply.
 */
package com.calvetro.workflow;

import com.calvetro.workflow.variables.JobVariable;

import java.util.Collection;

public abstract class Task extends ITaskBindable {

	public abstract void init();

	public abstract Collection<JobVariable> getAllVariables();

	public abstract String getJobDesc();

	public abstract String getTaskName();

	public abstract Collection<Task> getAllTask();
}
