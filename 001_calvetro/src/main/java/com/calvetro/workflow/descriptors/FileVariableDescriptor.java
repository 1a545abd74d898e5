/*
 * Describes a path variable whose constructor sets its type to File.
 */
package com.calvetro.workflow.descriptors;

public class FileVariableDescriptor extends PathVariableDescriptor {

	public FileVariableDescriptor(String key, VariableRole varRole) {
		super(key, varRole);
		varType = VariableType.File;
	}

}
