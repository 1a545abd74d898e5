/*
 * Info records whose kind is named in token 2, with the message in token 3. The create factory
 * picks the class: Process goes to a command event, Input, Output and Parameter go to a variable
 * event, and any other kind stays a plain info event. The constructor is protected, so outside
 * code reaches it through create.
 */
package com.calvetro.workflow.tracking.events;

import com.calvetro.workflow.Tracking;
import com.calvetro.workflow.Tracking.TrackInfoType;
import com.calvetro.workflow.tracking.TrackerInfoEntry;

public class InfoTrackEvent  extends TrackerInfoEntry {
	public static final String INFO_INPUT_TYPE = "Input";
	public static final String INFO_PROCESS_TYPE = "Process";
	public static final String INFO_OUTPUT_TYPE = "Output";

	Tracking.TrackInfoType infoType;
	
	protected InfoTrackEvent(String[] tokens) {
		super(tokens);
		if(tokens.length > 2) {
			infoType = Tracking.TrackInfoType.valueOf(tokens[2]);
			if(tokens.length > 3) {
				logMsg = tokens[3];
			}			
		}	
	}
	
	public TrackInfoType getInfoType() {
		return infoType;
	}
	public static TrackerInfoEntry create(String[] tokens){
		
		// Unlike the constructor, this reads token 2 unconditionally, so create needs at least
		// three tokens.
		TrackInfoType infoType = Tracking.TrackInfoType.valueOf(tokens[2]);
		
		if(infoType == TrackInfoType.Process) {
			return new CMDInfoTrackEvent(tokens);
		}else if (infoType == TrackInfoType.Input || infoType == TrackInfoType.Output || infoType == TrackInfoType.Parameter) {
			return  new VarInfoTrackEvent(tokens);
		}		
		return  new InfoTrackEvent(tokens);
	
	}
}
