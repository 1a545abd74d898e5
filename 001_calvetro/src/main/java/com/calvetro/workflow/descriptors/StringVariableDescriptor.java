/*
 * Declares a single-string variable: a base descriptor whose type is set to VariableType.String.
 */
package com.calvetro.workflow.descriptors;

public class StringVariableDescriptor extends VariableDescriptor {
    public StringVariableDescriptor(String key, VariableRole varRole) {
        super(key, varRole);
        this.varType = VariableType.String;
    }
}
