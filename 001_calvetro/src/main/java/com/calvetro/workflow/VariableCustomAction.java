/*
 * Pairs a title and an action type code with a callback. execute, marked with the e4 @Execute
 * annotation, hands the given JobVariable to that callback. Button = 1 is the only type code
 * defined here.
 */
package com.calvetro.workflow;

import com.calvetro.workflow.variables.JobVariable;

import org.eclipse.e4.core.di.annotations.Execute;

public class VariableCustomAction {
	int actionType;
	String title;
	CustomActionCallback customActionCallback;

	public VariableCustomAction(String title, int actionType, CustomActionCallback customActionCallback) {
		this.title = title;
		this.actionType = actionType;
		this.customActionCallback = customActionCallback;
	}

	public static interface CustomActionCallback {
		void call(JobVariable var);
	}

	public static int Button = 1;

	public String getTitle() {
		return title;
	}

	@Execute
	public void execute(JobVariable var) {
		customActionCallback.call(var);
	}

	public CustomActionCallback getCustomActionCallback() {
		return customActionCallback;
	}
}
