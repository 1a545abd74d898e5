/*
 * Builds a one-page wizard that shows only the injected welcome page under a fixed window title.
 */
package com.calvetro.workflow.wizards;

import com.calvetro.workflow.wizards.pages.WelcomePage;

import jakarta.inject.Inject;

public class BasicWorkflowWizard extends WorkflowWizard {
	static final String title = "Workflow Configuration";

	@Inject
	protected WelcomePage one;

	public BasicWorkflowWizard() {
		super(title);
	}

	@Override
	public void addPages() {
		addPage(one);
	}

}
