package com.calvetro.workflow.descriptors;

/**
 * Path descriptor for a single folder; FoldersVariableDescriptor handles lists of folders.
 */
public class FolderVariableDescriptor extends PathVariableDescriptor {

	public FolderVariableDescriptor(String key, VariableRole varRole) {
		super(key, varRole);
		varType = VariableType.Folder;
	}

}
