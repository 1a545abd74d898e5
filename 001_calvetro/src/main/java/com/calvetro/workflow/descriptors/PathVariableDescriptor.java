/*
 * Abstract base for path-valued variables; it adds no state or behaviour.
 */
package com.calvetro.workflow.descriptors;

public abstract class PathVariableDescriptor extends VariableDescriptor {

    public PathVariableDescriptor(String key, VariableDescriptor.VariableRole varRole) {
        super(key, varRole);
    }

}
