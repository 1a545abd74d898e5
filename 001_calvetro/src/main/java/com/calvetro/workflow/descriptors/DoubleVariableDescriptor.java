/*
 * Describes a numeric Double variable; a double default is stored as its Double.toString text, so
 * 0.5 becomes "0.5".
 */
package com.calvetro.workflow.descriptors;

public class DoubleVariableDescriptor extends NumVariableDescriptor {

	public DoubleVariableDescriptor(String key, VariableRole varRole) {
		super(key, varRole);
		varType = VariableType.Double;
	}

	public void setDefaultValue(double value) {
		super.setDefaultValue(Double.toString(value)); 
	}

}
