package com.calvetro.workflow.descriptors;

/**
 * Keeps the numeric bounds of NumVariableDescriptor but is typed Range.
 */
public class RangeVariableDescriptor extends NumVariableDescriptor {

    public RangeVariableDescriptor(String key, VariableDescriptor.VariableRole varRole) {
        super(key, varRole);
        varType = VariableType.Range;
    }

}
