/*
 * Describes a Complex variable that collects member descriptors in insertion order through
 * addVariable; the list accepts duplicates and null without checks.
 */
package com.calvetro.workflow.descriptors;

import com.calvetro.workflow.IVariableDescriptor;

import java.util.ArrayList;
import java.util.List;

public class GroupVariableDescriptor extends VariableDescriptor {
	List<IVariableDescriptor> internalVariabless = new ArrayList<IVariableDescriptor>();

	public GroupVariableDescriptor(String key, VariableRole varRole) {
		super(key,varRole);
		this.varType = VariableType.Complex; 
	}
	
	public void addVariable(VariableDescriptor t1) {
		internalVariabless.add(t1);
	}
}
