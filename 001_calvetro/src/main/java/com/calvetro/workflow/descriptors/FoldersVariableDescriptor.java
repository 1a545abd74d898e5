/*
 * Describes a path variable of type Folders that also carries list-merge settings: a strategy, a
 * separator and a quote string. The setters return this so calls can be chained.
 */
package com.calvetro.workflow.descriptors;

import com.calvetro.workflow.CmdListMergeStrategy;
import com.calvetro.workflow.IListVariableDescriptor;

public class FoldersVariableDescriptor extends PathVariableDescriptor implements IListVariableDescriptor<FoldersVariableDescriptor> {

	public FoldersVariableDescriptor(String key, VariableRole varRole) {
		super(key, varRole);
		this.varType = VariableType.Folders;
	}

	/**
	 * Once is used until setCmdListMergeStrategy changes it.
	 */
	private CmdListMergeStrategy listStrategy = CmdListMergeStrategy.Once;

	/**
	 * Defaults to one space.
	 */
	private String cmdListMergerSep = " ";

	/**
	 * Empty by default.
	 */
	private String cmdListMergerQuate = "";

	@Override
	public CmdListMergeStrategy getCmdListMergeStrategy() {
		return this.listStrategy;
	}

	@Override
	public FoldersVariableDescriptor setCmdListMergeStrategy(CmdListMergeStrategy value) {
		this.listStrategy = value;
		return this; 
	}

	@Override
	public String getCmdListMergerSep() {
		return this.cmdListMergerSep;
	}

	@Override
	public FoldersVariableDescriptor setCmdListMergerSep(String value) {
		this.cmdListMergerSep = value;
		return this;
	}

	@Override
	public String getCmdListMergerQuate() {
		return this.cmdListMergerQuate;
	}

	@Override
	public FoldersVariableDescriptor setCmdListMergerQuate(String value) {
		this.cmdListMergerQuate = value;
		return this;
	}

}
