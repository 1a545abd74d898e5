/*
 * Declares a single toggleHelpMsg operation for implementers to supply.
 */
package com.calvetro.workflow;

public interface VariableControl {
	void toggleHelpMsg();
}
