/*
 * Builds a readable message for a check record. Token 2 holds the file(s), token 3 the check type,
 * token 4 the pass level, token 5 the filter name (or "Exist" for output checks) and token 6 an
 * extra note. Output checks report whether the file exists; every other check, including one with
 * no type token, is reported as a filter result.
 */
package com.calvetro.workflow.tracking.events;

import com.calvetro.workflow.Tracking;
import com.calvetro.workflow.Tracking.TrackCheckLevels;
import com.calvetro.workflow.Tracking.TrackCheckType;
import com.calvetro.workflow.tracking.TrackerInfoEntry;

public class CheckTrackEvent  extends TrackerInfoEntry {
	Tracking.TrackCheckType checkType;
	Tracking.TrackCheckLevels status;
	String fMsg ="";
	String fname ="";
	public TrackCheckLevels getCheckStatus() {		
		return status;
	}	
	public CheckTrackEvent(String[] tokens) {
		super(tokens);
		// The file field's initializer runs before this constructor body, so this assignment is
		// not reset to "".
		if(tokens.length > 2) file = tokens[2];
		if(tokens.length > 3) checkType = TrackCheckType.valueOf(tokens[3]);
		if(tokens.length > 4) status = TrackCheckLevels.valueOf(tokens[4]);
		if(tokens.length > 5) fname = tokens[5];
		if(tokens.length > 6) fMsg = tokens[6];
				
		// checkType stays null with fewer than four tokens, which sends the record to the filter
		// branch.
		if(this.checkType == TrackCheckType.Output) {
			logMsg = "Checking output file [" + file + "].";
			if(fname.equals("Exist")) {
				if(status == TrackCheckLevels.Pass) {
					logMsg += " Output file exist [OK].";
				}else {
					logMsg += " Output file is Missing.";
				}
			}
		}
		else {
			logMsg = "Checking Filter [" + fname + "] for : file(s) ["+file+"].\n";
			
			if(status == TrackCheckLevels.Pass) {
				logMsg += "File(s) pass the filter. " + fMsg;
			}else if(status == TrackCheckLevels.Fail) {
				logMsg += "File(s) did not pass the filter. " + fMsg;
			}else {
				logMsg += "File(s) generate a warning " + fMsg;
			}
		}				
	}
	
	String file="";
	String desc = "";
	
	public String getFiles(){
		return file;
	}
	public String getDesc(){
		return desc;
	}
}
