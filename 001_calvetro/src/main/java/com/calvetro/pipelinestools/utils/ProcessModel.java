/*
 * One row of the server's process listing: process id, time column and command, all fixed at
 * construction. toString renders a row as "PID[123]", time and command, separated by tabs.
 */
package com.calvetro.pipelinestools.utils;

public class ProcessModel {
	
	private String pid;
	private String time;
	private String cmd;
	
	public ProcessModel(String pid, String time, String cmd) {
		this.pid = pid;
		this.time = time;
		this.cmd = cmd;
	}
	public String getPid() {
		return pid;
	}
	public String getTime() {
		return time;
	}
	public String getCmd() {
		return cmd;
	}
	@Override
	public String toString() {
		return "PID[" + pid + "]\t" + time + "\t" + cmd;
	}
}
