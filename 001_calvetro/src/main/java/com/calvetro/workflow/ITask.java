package com.calvetro.workflow;

// Common interface for all workflow tasks (JOB,WORKFLOW and Module Providers)
public interface ITask
{
	String getFullKey();
}
