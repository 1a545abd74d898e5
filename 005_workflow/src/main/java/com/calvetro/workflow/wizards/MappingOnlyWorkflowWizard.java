/*
 * Builds a three-page wizard from injected pages: welcome, input-file selection, then mapping
 * reference, titled for mapping.
 */
package com.calvetro.workflow.wizards;

import com.calvetro.workflow.wizards.pages.InputFilePage;
import com.calvetro.workflow.wizards.pages.MappingReferencePage;
import com.calvetro.workflow.wizards.pages.WelcomePage;

import jakarta.inject.Inject;

public class MappingOnlyWorkflowWizard extends WorkflowWizard {
	@Inject
	protected WelcomePage firstPage;

	@Inject
	protected InputFilePage inputFilesPage;

	@Inject
	protected MappingReferencePage refMappingPage;
	static final String title = "Mapping Workflow Configuration";

	public MappingOnlyWorkflowWizard() {
		super(title);
	}

	/**
	 * Pages appear in the order added, so the mapping reference page is the last page, whose error
	 * message the base finish step clears.
	 */
	@Override
	public void addPages() {
		addPage(firstPage);
		addPage(inputFilesPage);
		addPage(refMappingPage);
	}

}
