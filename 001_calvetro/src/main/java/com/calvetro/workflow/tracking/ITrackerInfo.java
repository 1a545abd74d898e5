/*
 * Read access to a tracked task or event: its time, name, status, log text, identifiers and
 * indented text rendering.
 */
package com.calvetro.workflow.tracking;

public interface ITrackerInfo {

	String getTime();

	String getTaskName();

	ExecStatus getExecStatus();

	String toString(int level);

	String toTrackInfo(int i);

	void setLogMsg(String logMsg);

	String getLogMsg();

	String getPID();

	String getPPID();

}
