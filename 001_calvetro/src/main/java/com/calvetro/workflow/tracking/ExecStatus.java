/*
 * Names the states a tracked task or script can report.
 */
package com.calvetro.workflow.tracking;

public enum ExecStatus {
	Running,
	Paused,
	Canceled,
	Failed,
	Finished,
	Warning,
	Scheduled,
	Unknown
}
