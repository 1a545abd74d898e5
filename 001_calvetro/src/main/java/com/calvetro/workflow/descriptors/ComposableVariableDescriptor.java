/*
 * Describes a Complex variable that holds an optional control descriptor and a list of member
 * descriptors; the constructor sets only the type.
 */
package com.calvetro.workflow.descriptors;

import com.calvetro.workflow.IVariableDescriptor;

import java.util.ArrayList;
import java.util.List;

public class ComposableVariableDescriptor extends VariableDescriptor {
	
	IVariableDescriptor controlVariable = null;
	List<IVariableDescriptor> vars = new ArrayList<IVariableDescriptor>();
	
	public ComposableVariableDescriptor(String key, VariableRole varRole) {
		super(key, varRole);
		varType = VariableType.Complex;
	}
	
}
