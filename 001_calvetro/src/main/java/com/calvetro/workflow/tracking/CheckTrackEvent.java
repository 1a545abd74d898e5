package com.calvetro.workflow.tracking;

import com.calvetro.workflow.Tracking;

public class CheckTrackEvent extends TrackerInfoEntry {
	public Tracking.TrackCheckLevels getCheckStatus() {
		return status;
	}

	/**
	 * Token 2 is the file names, 3 the check type, 4 the status, 5 the filter name, 6 the message;
	 * missing trailing tokens keep defaults, and unknown enum names make valueOf throw.
	 */
	public CheckTrackEvent(String[] spTokens) {
		if (spTokens.length > 2)
			file = spTokens[2]; // files names

		if (spTokens.length > 3) // track check type Outpu file or input
			// file(s) filter
			checkType = Tracking.TrackCheckType.valueOf(spTokens[3]);

		if (spTokens.length > 4) { // check status Passed warning or failed
			status = Tracking.TrackCheckLevels.valueOf(spTokens[4]);
		}

		if (spTokens.length > 5) // filter name if filter case
			fname = spTokens[5];
		if (spTokens.length > 6) // check warning or failed message
			fMsg = spTokens[6];

		// prepare the message to be printed if needed
		if (checkType == Tracking.TrackCheckType.Output){
			logMsg = "Checking output file [" + file + "].";
			// Output checks add a result only for the "Exist" filter, and any status but Pass is
			// reported as missing.
			if (fname.equals("Exist")) {
				if (status == Tracking.TrackCheckLevels.Pass)
					logMsg += " Output file exist [OK].";
				else
					logMsg += " Output file is Missing.";

			}
		}
		else {
			// Every type but Output, including none given, is treated as a filter check; a status
			// neither Pass nor Fail is reported as a warning.
			logMsg = "Checking Filter [" + fname + "] for : file(s) [" + file
					+ "].\n";
			if (status == Tracking.TrackCheckLevels.Pass) 
				logMsg += "File(s) pass the filter. " + fMsg;
			else if(status == Tracking.TrackCheckLevels.Fail)
				logMsg += "File(s) did not pass the filter. " + fMsg;
			else
				logMsg += "File(s) generate a warning " + fMsg;
		}

	}

	Tracking.TrackCheckType checkType;
	Tracking.TrackCheckLevels status;
	String fMsg = "";
	String fname = "";
	String file = "";
	String desc = "";

	public String getFiles() {
		return file;
	}

	public String getDesc() {
		return desc;
	}

	

}
