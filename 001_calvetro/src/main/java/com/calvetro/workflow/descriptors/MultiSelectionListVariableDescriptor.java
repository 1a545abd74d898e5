/*
 * A selection list that allows several choices. It inherits the option handling of
 * SelectionListVariableDescriptor and sets its type to MultiSelectionList. It adds settings for
 * merging the chosen values on the command line: a merge strategy, a separator and a quote string.
 * Each setting has a chained setter that returns this subtype, so calls can be strung together
 * without casting.
 */
package com.calvetro.workflow.descriptors;

import com.calvetro.workflow.CmdListMergeStrategy;
import com.calvetro.workflow.IListVariableDescriptor;

public class MultiSelectionListVariableDescriptor extends SelectionListVariableDescriptor implements IListVariableDescriptor<MultiSelectionListVariableDescriptor> {

    public MultiSelectionListVariableDescriptor(String key, VariableDescriptor.VariableRole varRole) {
        super(key, varRole);
        varType = VariableType.MultiSelectionList;
    }
    /**
     * Defaults: strategy Once, a single space as the separator, and no quote.
     */
    private CmdListMergeStrategy listStrategy = CmdListMergeStrategy.Once;
    private String cmdListMergerSep = " ";
    private String cmdListMergerQuate = "";

    @Override
    public CmdListMergeStrategy getCmdListMergeStrategy() {
        return this.listStrategy;
    }

    @Override
    public MultiSelectionListVariableDescriptor setCmdListMergeStrategy(CmdListMergeStrategy listStrategy) {
        this.listStrategy = listStrategy;
        return this;
    }

    @Override
    public String getCmdListMergerSep() {
        return this.cmdListMergerSep;
    }

    @Override
    public MultiSelectionListVariableDescriptor setCmdListMergerSep(String cmdListMergerSep) {
        this.cmdListMergerSep = cmdListMergerSep;
        return this;
    }

    @Override
    public String getCmdListMergerQuate() {
        return this.cmdListMergerQuate;
    }

    @Override
    public MultiSelectionListVariableDescriptor setCmdListMergerQuate(String cmdListMergerQuate) {
        this.cmdListMergerQuate = cmdListMergerQuate;
        return this;
    }
    
    /**
     * Defaults to false. Unlike the other setters, setOrdered is not chained.
     */
    boolean isOrderedList = false;
    public void setOrdered(boolean isOrderedList) {
        this.isOrderedList = isOrderedList;
    }
    
    
}
