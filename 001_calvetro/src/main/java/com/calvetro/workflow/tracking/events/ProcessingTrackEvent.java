/*
 * Start-of-processing record. Token 2, which is required, holds the files and the optional token 3
 * a description. getTaskName falls back to that description whenever no sub-task name is set.
 */
package com.calvetro.workflow.tracking.events;

public class ProcessingTrackEvent extends ProcessTrackEvent {

	String desc = "";
	public ProcessingTrackEvent(String[] tokens) {
		super(tokens);
		
		setFiles(tokens[2].trim());
		if(tokens.length > 3)
			setDesc(tokens[3].trim());
	
		setLogMsg("Start Processing "+ getFiles());
	}

	@Override
	public void setFiles(String string){
		files = string;
	}
	
	public void setDesc(String string){
		desc = string;
	}
	public String getDesc(){
		return desc;
	}
	
	public String getLogLine(){
		// Commas are padded to " , " so getFiles' whitespace-around-comma rule can join them back
		// when the line is parsed again.
		String tempFiles = files.replace(",", " , ");
		return "##["+time+"]##" + eventtype + "##["+tempFiles+"]";	
	}
	
	@Override
	public String getTaskName() {	
		if(subTaskName !=null && !subTaskName.isEmpty() ) return subTaskName;
		return desc;
	}	
	public String getTaskId() {	
		if(subTaskName !=null && !subTaskName.isEmpty() ) return subTaskName;
		return desc;
	}	

}
