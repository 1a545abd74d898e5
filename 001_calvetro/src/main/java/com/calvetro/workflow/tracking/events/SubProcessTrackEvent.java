/*
 * Sub-process record, with tokens laid out as the comment inside the class shows. The variable
 * comes from token 2, and token 3 sets both the process id and the sub-task name. The message
 * always names the variable.
 */
package com.calvetro.workflow.tracking.events;

import com.calvetro.workflow.tracking.TrackerInfoEntry;

public class SubProcessTrackEvent extends TrackerInfoEntry {
	//time								type			variable					id							desc
	//1623433502$3129996				SubProcess		FASTAS_DATA[0].FASTAS[11]		sub_b9753be7-af78-402d-83f7-93f288f96c50	whole_fasta_process_1_db_1
	
	String variable, processId="",  processDesc;
	
	public SubProcessTrackEvent(String[] tokens) {
		super(tokens);
		variable = tokens[2];	
		subTaskName ="";
		if(tokens.length > 3) {
			processId = tokens[3];
			subTaskName = tokens[3];
		}
		if(tokens.length > 4) {
			processDesc = tokens[4];
		}
		setLogMsg("Start Sub Process on " + variable);
	}	
	public String getTaskId() {
		return processId;
	}
	
	public void setTaskId(String taskId) {
		processId = taskId;
	}	
	
	/**
	 * Keeps only the part after the last dot, so "FASTAS_DATA[0].FASTAS[11]" gives "FASTAS[11]".
	 */
	public String getVariableKey() {
		String varFullKey = variable;
		String[] keys = varFullKey.split("\\.");			
		if(keys.length > 0) {
			return keys[keys.length-1];
		}
		return varFullKey;
	}
}
