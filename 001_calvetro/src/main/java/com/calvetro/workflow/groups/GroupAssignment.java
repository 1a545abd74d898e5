/*
 * Links one sample name to at most one ExperimentGroup and keeps that group's sample set in step
 * with the link.
 */
package com.calvetro.workflow.groups;

public class GroupAssignment {
	private String sample;
	private ExperimentGroup group=null;
	 
	public GroupAssignment(String sample ) {
		super();
		this.sample =  sample;
	 
	}
	
	public GroupAssignment(String sample, ExperimentGroup group) {
		super();
		this.sample = sample;
		this.group = group;
	}
	public String getSampleLabel() {
		return sample;
	}
	public void setLabel(String label) {
		this.sample  = label;
	}
	public ExperimentGroup getExperimentGroup() {
		 
		return group;
	}
	/**
	 * Removes the sample from its old group first, so a move leaves it only in the new group; null
	 * just clears the link.
	 */
	public void setExperimentGroup(ExperimentGroup group) {
		
		if(this.group!=null) {
			this.group.remove(sample);
			this.group=null;
		}
		
		if (group == null)// annul assignment
			return;
		
		
		this.group = group ; 
		this.group.add(sample); 
	}
	 
}
