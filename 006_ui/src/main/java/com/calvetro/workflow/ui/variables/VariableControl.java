/*
 * Declares the one operation that shows or hides a variable's help.
 */
package com.calvetro.workflow.ui.variables;

public interface VariableControl {
	public void toggleHelpMsg();
}
