/*
 * Serves as the base for the workflow wizards: subclasses add their injected pages, and the shared
 * finish step validates the injected pipeline configuration and then feeds it to the workflow.
 * Finish succeeds only when the subclass hook, validation and feeding all pass, in that order.
 */
package com.calvetro.workflow.wizards;

import com.calvetro.workflow.IValidationResult;
import com.calvetro.workflow.configuration.IPipelineConfiguration;
import com.calvetro.workflow.manager.IWorkflowManager;

import jakarta.inject.Inject;

import org.eclipse.e4.core.contexts.IEclipseContext;
import org.eclipse.jface.wizard.Wizard;
import org.eclipse.jface.wizard.WizardPage;

public abstract class WorkflowWizard extends Wizard {
	@Inject
	protected IPipelineConfiguration wfConfig;

	public IPipelineConfiguration getWorkflowConfiguretion() {
		return wfConfig;
	}

	@Inject
	protected IWorkflowManager workflowManager;
	@Inject
	protected IEclipseContext cntx;

	protected WorkflowWizard(String title) {
		super();
		setWindowTitle(title);
		setNeedsProgressMonitor(true);
	}

	/**
	 * Final so every subclass keeps the hook, validate, feed order; subclasses change finish
	 * behaviour only through onPerformFinish.
	 */
	@Override
	public final boolean performFinish() {
		WizardPage lastPage = (WizardPage) getPages()[getPages().length - 1];
		if (!onPerformFinish()) {
			return false;
		}
		lastPage.setErrorMessage(null);
		IValidationResult validation = wfConfig.validate();
		if (validation.isOK()) {
			validation = wfConfig.feedWorkflow();
			if (validation.isOK()) {
				return true;
			}
		}
		return false;
	}

	protected boolean onPerformFinish() {
		return true;
	}
}
