/*
 * Describes a variable that holds a list of strings, together with how those values are merged
 * into a command: the merge strategy, the separator between items and the quote text around each
 * one. Every setter returns this descriptor, so configuration calls can be chained.
 */
package com.calvetro.workflow.descriptors;

import com.calvetro.workflow.CmdListMergeStrategy;
import com.calvetro.workflow.IListVariableDescriptor;

public class StringsVariableDescriptor extends VariableDescriptor implements IListVariableDescriptor<StringsVariableDescriptor> {
    public StringsVariableDescriptor(String key, VariableRole varRole) {
        super(key, varRole);
        this.varType = VariableType.Strings;
        // This runs after the field initializers, so the separator ends up as "," rather than the
        // single space given below.
        setCmdListMergerSep(",");
    }

    /**
     * Defaults are strategy Once and an empty quote; the constructor has already replaced the
     * separator default.
     */
    private CmdListMergeStrategy listStrategy = CmdListMergeStrategy.Once;
    private String cmdListMergerSep = " ";
    private String cmdListMergerQuate = "";

    @Override
    public CmdListMergeStrategy getCmdListMergeStrategy() {
        return listStrategy;
    }

    @Override
    public StringsVariableDescriptor setCmdListMergeStrategy(CmdListMergeStrategy listStrategy) {
        this.listStrategy = listStrategy;
        return this;
    }

    @Override
    public String getCmdListMergerSep() {
        return cmdListMergerSep;
    }

    @Override
    public StringsVariableDescriptor setCmdListMergerSep(String cmdListMergerSep) {
        this.cmdListMergerSep = cmdListMergerSep;
        return this;
    }

    @Override
    public String getCmdListMergerQuate() {
        return cmdListMergerQuate;
    }

    @Override
    public StringsVariableDescriptor setCmdListMergerQuate(String cmdListMergerQuate) {
        this.cmdListMergerQuate = cmdListMergerQuate;
        return this;
    }
}
