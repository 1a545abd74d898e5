/*
 * Variable info event whose message holds "key=value" text and is split on "=" to read the key.
 */
package com.calvetro.workflow.tracking.events;

public class VarInfoTrackEvent extends InfoTrackEvent {
	public VarInfoTrackEvent(String[] tokens) {
		super(tokens);
	}
	
	public String getVariableFullKey() {
		String varKeyValue = logMsg;
		String[] tokens = varKeyValue.split("=");		
		if(tokens.length <=0 ) return "";
		String varFullKey = tokens[0];		
		return  varFullKey;
	}
	/**
	 * Needs a non-empty value after "=", so "IN.reads=x" gives "reads" but "IN.reads=" gives "".
	 */
	public String getVariableKey() {
		String varKeyValue = logMsg;
		String[] tokens = varKeyValue.split("=");		
		if(tokens.length <=1 ) return "";
		String varFullKey = tokens[0];
		String[] keys = varFullKey.split("\\.");
		if(keys.length>0) {
			return keys[keys.length-1];
		}
		return varFullKey;
	}	
}
