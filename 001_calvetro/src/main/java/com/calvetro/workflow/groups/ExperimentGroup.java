/*
 * Holds a labelled set of sample names in a HashSet. Each name is kept only once, so adding a
 * duplicate leaves the count unchanged, and getSamples returns names in no fixed order.
 */
package com.calvetro.workflow.groups;

import java.util.HashSet;

public class ExperimentGroup {
	private String groupLabel;
	public ExperimentGroup(String groupLabel) {
		super();
		setGroupLabel(groupLabel);
	}
	public String getGroupLabel() {
		return groupLabel;
	}
	public void setGroupLabel(String groupLabel) {
		this.groupLabel = groupLabel;
	}
	HashSet<String> samples = new HashSet<String> ();	 
	@Override
	public String toString() {		 
		return  groupLabel;
	}
	public void remove(String sample) {
		samples.remove(sample);
	}
	public void add(String sample) {
		samples.add(sample);
	}
	
	public boolean contains(String sampleLabel) {		 
		return samples.contains(sampleLabel);
	}
	public int getNumberOfSample(){
		return samples.size();
	}
	/**
	 * toArray returns a new array, so changing it leaves the group's set as it is.
	 */
	public String[] getSamples () {
		return samples.toArray(new String[] {});
	}
}
