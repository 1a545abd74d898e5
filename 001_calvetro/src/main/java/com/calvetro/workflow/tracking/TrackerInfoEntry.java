/*
 * Turns one tab-split tracking record into an event object. tokens[0] holds a time in seconds,
 * optionally followed by "$"-separated parent and own process ids, and tokens[1] names a
 * TrackEventType. The static from method picks a subclass for most types. For the other types it
 * builds a base entry itself and composes the log message. The rendering methods read the shared
 * time, type, task name and message fields that the constructors fill.
 */
package com.calvetro.workflow.tracking;

import com.calvetro.workflow.Tracking.TrackEventType;
import com.calvetro.workflow.tracking.events.CheckTrackEvent;
import com.calvetro.workflow.tracking.events.EndTrackEvent;
import com.calvetro.workflow.tracking.events.InfoTrackEvent;
import com.calvetro.workflow.tracking.events.ProcessingFinishedTrackEvent;
import com.calvetro.workflow.tracking.events.ProcessingTrackEvent;
import com.calvetro.workflow.tracking.events.StartTrackEvent;
import com.calvetro.workflow.tracking.events.SubProcessTrackEvent;

import java.text.SimpleDateFormat;
import java.util.Date;

public class TrackerInfoEntry implements ITrackerInfo {

	String pid, ppid,fileName;

	protected long time;
	protected TrackEventType eventtype;
	protected String subTaskName,logMsg;
	/**
	 * Copy of the record's tokens, kept so getEventLine can rebuild the original line.
	 */
	String[] rawTokens;
	
	public void setStartTime(long value){
		this.time = value;
	}
	public long getStartTime(){
		return time;
	}
	public void setEventtype(TrackEventType eventType) {
		this.eventtype = eventType;
	}
	
	public TrackEventType getEventtype() {
		return this.eventtype;
	}
	
	public void setSubTaskName(String value){
		subTaskName = value;
	}
	public String getSubTaskName(){
		return subTaskName;
	}
	
	@Override
	public void setLogMsg(String value) {
		this.logMsg = value;
	}	
	@Override
	public String getLogMsg() {
		return this.logMsg ;
	}	
	
	private TrackerInfoEntry() {
		// NO ONE Can Call
	}
	
	public TrackerInfoEntry(String[] tokens) {
		rawTokens = tokens.clone();
		
		// For "1700000000$12$34" this gives time 1700000000, ppid "12" and pid "34"; without a "$"
		// both ids stay null.
		String[] timeStampPID = tokens[0].split("\\$");
		if(timeStampPID.length > 1) {
			this.ppid = timeStampPID[1];
			this.pid = timeStampPID[2];
		}
		// A non-numeric time or an unknown type name throws here, so every subclass needs a
		// well-formed first two tokens.
		long time = Long.parseLong(timeStampPID[0]);
		TrackEventType type = TrackEventType.valueOf(tokens[1]);
		
		this.setStartTime(time);
		this.setEventtype(type);
	}	
	
	/**
	 * Rejoins the raw tokens with tabs, so ["1","LogMsg","hi"] gives "1\tLogMsg\thi"; an empty
	 * leading token adds neither text nor a tab.
	 */
	public String getEventLine() {
		String line = "";
		for(String token:rawTokens) {
			if(line.isEmpty()) {
				line = token;
			}else {
				line = line + "\t" + token;
			}
		}
		return line.strip();
	}
	
	public static TrackerInfoEntry from(String[] tokens) {
		// Only the Failed and fallback branches fill tID; whatever it holds is stored as the
		// sub-task name after the chosen branch runs.
		String tID="";
		TrackEventType type = TrackEventType.valueOf(tokens[1]);
		
		TrackerInfoEntry newInfo = null;
		if(type == TrackEventType.SubProcess) {
			newInfo = new SubProcessTrackEvent(tokens);
		}else if (type == TrackEventType.Check) {
			newInfo = new CheckTrackEvent(tokens);
		}else if (type == TrackEventType.Processing){
			newInfo = new ProcessingTrackEvent(tokens);
		}else if (type == TrackEventType.Ended){
			newInfo = new EndTrackEvent(tokens);
		}else if (type == TrackEventType.Started){
			newInfo = new StartTrackEvent(tokens);
		}else if (type == TrackEventType.Processed || type == TrackEventType.ProcessingFail){
			newInfo = new ProcessingFinishedTrackEvent(tokens);
		}else if (type == TrackEventType.Info ){
			newInfo = InfoTrackEvent.create(tokens);
		}else{
			newInfo = new TrackerInfoEntry(tokens);
			String logMsg = "";
			if (type == TrackEventType.LogMsg){
				logMsg = tokens[2];
			}else if (type == TrackEventType.Warning ){
				logMsg = "Warning : " +tokens[2] ;
				if(tokens.length > 3) logMsg += "\t " + tokens[3];				
			}else if (type == TrackEventType.Paused ){
				logMsg = "Job has been suspended.";				
			}else if (type == TrackEventType.Resumed ){
				logMsg = "Job has been resumed.";				
			}else if (type == TrackEventType.Canceled ){
				logMsg = "Job has been stoped.";				
			}else if (type == TrackEventType.Failed ){
				tID = tokens[2];
				logMsg = tID + " Failed.";
			}else{
				// Any other type takes its task id from token 2 and its message from token 3, each
				// only when present.
				if (tokens.length > 2){
					tID = tokens[2];
					if(tokens.length > 3)
						logMsg = tokens[3];
				}
			}
			
			newInfo.setLogMsg(logMsg);
		}
	
		
		newInfo.setSubTaskName(tID);
		
		return newInfo;
	}
	
	@Override
	public String getTime() {
		// time is kept in seconds, so it is scaled by 1000 to the milliseconds Date expects, then
		// formatted in the default time zone.
		return new SimpleDateFormat("dd-MM-yyyy  HH:mm:ss").format(new Date ((long)time*1000));
	}

	@Override
	public String getTaskName() {
		return subTaskName;
	}
	@Override
	public ExecStatus getExecStatus() {		
		// Base entries report no status; command and processing-finished events override this.
		return null;
	}
	
	@Override
	public String toString() {
		return toString(0);
	}



	@Override
	public String toString(int level) {
		String preTab="";
		for(int i=0;i<level;i++) {
			preTab += "\t";
		}
		return preTab+time + "\t" + subTaskName  + "\t" + eventtype + "\t" + logMsg +"\n";
	}
	
	@Override
	public String toTrackInfo(int level) {
		// Info events are dropped from this listing by returning an empty string.
		if(this.getEventtype() == TrackEventType.Info) return "";
		
		String preTab="";
		for(int i=0;i<level;i++) {
			preTab += "\t";
		}
		String timeStamp = new SimpleDateFormat("dd-MM-yyyy  HH:mm:ss").format(new Date ((long)time*1000));
		
		return preTab+"[" + timeStamp + "]" + "\t" + eventtype + "\t" + logMsg +"\n";
	}
	@Override
	public String getPID() {
		return pid;
	}
	@Override
	public String getPPID() {
		return ppid;
	}	

}
