/*
 * Describes a numeric variable whose constructor sets its type to Int.
 */
package com.calvetro.workflow.descriptors;

public class IntVariableDescriptor extends NumVariableDescriptor {

	public IntVariableDescriptor(String key, VariableRole varRole) {
		super(key, varRole);

		this.varType =  VariableType.Int;
	}

	

}
