/*
 * Info event for a run command: token 3 is the command and token 4 an exit code with its "code="
 * prefix removed, and both go into the log message.
 */
package com.calvetro.workflow.tracking.events;

import com.calvetro.workflow.tracking.ExecStatus;

public class CMDInfoTrackEvent extends InfoTrackEvent{

	String exitCode = "";
	String cmd = "";
		
	public CMDInfoTrackEvent(String[] tokens) {
		super(tokens);
		if(tokens.length > 3) {
			cmd = tokens[3];
		}
		if(tokens.length > 4) {
			exitCode = tokens[4].replace("code=","");
		}
		this.setLogMsg(String.format("Command [%s] exit with Code=%s", cmd, exitCode));
	}	
	@Override
	public ExecStatus getExecStatus() {
		ExecStatus execStatus = ExecStatus.Unknown;
		// An empty exit code stays Unknown; "0" gives Finished, and any other value, e.g. "code=2"
		// stored as "2", gives Failed.
		if(exitCode!=null && !exitCode.isEmpty()) {
			if(exitCode.equals("0")) {
				execStatus = ExecStatus.Finished;
			}else {
				execStatus = ExecStatus.Failed;
			}
		}			
		return execStatus;
	}
}
