/*
 * A variable for paired input files, typed as FileList after the parent constructor runs.
 */
package com.calvetro.workflow.descriptors;

public class PairedFilesVariableDescriptor extends VariableDescriptor {

    public PairedFilesVariableDescriptor(String key, VariableDescriptor.VariableRole varRole) {
        super(key, varRole);
        varType = VariableType.FileList;
    }
}
