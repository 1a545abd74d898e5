package com.calvetro.workflow;

/**
 * 
 * <p>
 * How Command paramterers for LIST Type of variables generated.
 * </p>
 * 
 * <p>
 * Indexed: All the variables will each has its own Index
 * <p>
 * 
 * <p>
 * Once: All variables will have single command paramaters with a Fixed Index
 * </p>
 * 
 * <p>
 * Repeat: All variables will have repeatse command paramater will same index
 * </p>
 */
public enum CmdListMergeStrategy
{
	/**
	 * The strategy a list variable uses is set and read through IListVariableDescriptor.
	 */
	Indexed, Once, Repeat
}
