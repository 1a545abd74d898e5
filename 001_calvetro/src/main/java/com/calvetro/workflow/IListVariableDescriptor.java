/*
 * Contract for list variables that sets how their values turn into command parameters: a merge
 * strategy, a separator and a quote string; the setters return T.
 */
package com.calvetro.workflow;

public interface IListVariableDescriptor<T>
{
	T setCmdListMergeStrategy(CmdListMergeStrategy cmdListMergeStrategy);

	public CmdListMergeStrategy getCmdListMergeStrategy();

	T setCmdListMergerSep(String sep);

	public String getCmdListMergerSep();

	T setCmdListMergerQuate(String quateStr);

	public String getCmdListMergerQuate();

}
