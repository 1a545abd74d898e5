/*
 * A variable descriptor for list values that fixes its type to NONE. It can optionally hold a
 * reference descriptor passed in at construction.
 */
package com.calvetro.workflow.descriptors;

import com.calvetro.workflow.IVariableDescriptor;

public class ListVariableDescriptor extends VariableDescriptor {

    IVariableDescriptor referenceVariableDescriptor = null;

    public ListVariableDescriptor(String key,
                                  VariableRole varRole) {
        super(key, varRole);
        // Set after super, so it overrides whatever type the parent constructor assigned.
        varType = VariableType.NONE;
    }

    public ListVariableDescriptor(String key,
                                  VariableRole varRole, IVariableDescriptor referenceVariableDescriptor) {
        super(key, varRole);
        varType = VariableType.NONE;
        this.referenceVariableDescriptor = referenceVariableDescriptor;
    }

}
