/*
 * Builds a two-page wizard from the injected welcome and input-file pages under a fixed
 * preprocessing title.
 */
package com.calvetro.workflow.wizards;

import com.calvetro.workflow.wizards.pages.InputFilePage;
import com.calvetro.workflow.wizards.pages.WelcomePage;

import jakarta.inject.Inject;

public class PrepreprocessOnlyWorkflowWizard extends WorkflowWizard {
	@Inject
	protected WelcomePage firstPage;

	@Inject
	protected InputFilePage inputFilesPage;
	static final String title = "Preprocessing Workflow Configuration";

	public PrepreprocessOnlyWorkflowWizard() {
		super(title);
	}

	/**
	 * Added last, the input-file page is the one whose error message the base finish step clears.
	 */
	@Override
	public void addPages() {
		addPage(firstPage);
		addPage(inputFilesPage);

	}

}
