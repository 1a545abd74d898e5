/*
 * Acts as a placeholder variable that declares nothing in bash (null) and gives an empty command
 * value. The name-only constructor builds a String descriptor in the Option role.
 */
package com.calvetro.workflow.variables;

import com.calvetro.workflow.WorkflowJob;
import com.calvetro.workflow.descriptors.VariableDescriptor;

public class NoneTypeJobVariable extends JobVariable {

    protected NoneTypeJobVariable(WorkflowJob containerJob, VariableDescriptor varDesc) {
        super(containerJob, varDesc);
    }

    public NoneTypeJobVariable(WorkflowJob containerJob, String name) {
        super(containerJob, VariableDescriptor.String(name, VariableDescriptor.VariableRole.Option));
    }

    @Override
    protected String onGetBashVarDecleration() {
        return null;
    }


    @Override
    public String get_cmdValue() {

        return "";
    }


}
