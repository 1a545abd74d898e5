/*
 * Builds a view that shows the injected pipeline configuration in a tabbed composite, with a
 * button below it that starts the pipeline through that composite. A form toolkit is created with
 * the controls and disposed when the part is destroyed.
 */
package com.calvetro.workflow.ui.internal;

import com.calvetro.workflow.configuration.IPipelineConfiguration;
import com.calvetro.workflow.manager.IWorkflowManager;
import com.calvetro.workflow.views.WorkflowTabsComposite;
import com.calvetro.workflow.wizards.WorkflowWizard;

import jakarta.annotation.PostConstruct;
import jakarta.annotation.PreDestroy;
import jakarta.inject.Inject;

import org.eclipse.e4.core.contexts.IEclipseContext;
import org.eclipse.e4.core.di.annotations.Optional;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.ui.forms.widgets.FormToolkit;

public class WorkflowView {
	@Inject
	IPipelineConfiguration basicConfig;
	/**
	 * Marked optional, so the field stays null when no wizard is available.
	 */
	@Inject
	@Optional
	WorkflowWizard workflowConfigWizard;

	private FormToolkit toolkit;

	@Inject
	IWorkflowManager workflowManager;

	@PostConstruct
	public void init() {
		
	}

	@PostConstruct
	public void createPartControl(Composite parent, IEclipseContext cntx) {
		toolkit = new FormToolkit(parent.getDisplay());

		basicConfig.getWorkflow();

		GridLayout layout = new GridLayout(1, false);
		parent.setLayout(layout);
		
		// The composite receives the manager, the configuration and the part's context, and fills
		// the single grid column in both directions.
		WorkflowTabsComposite flowComposite = new WorkflowTabsComposite(workflowManager, basicConfig, cntx, parent, SWT.BORDER);
		 flowComposite.setLayoutData(new org.eclipse.swt.layout.GridData(
				org.eclipse.swt.layout.GridData.FILL, org.eclipse.swt.layout.GridData.FILL,
				true, true));

		 Button button = new Button(parent, SWT.NONE);
		 button.setText("Run Workflow");		 
		 button.setLayoutData(new GridData(SWT.CENTER, SWT.CENTER, false, false));
		 // Pressing the button delegates the run to the composite.
		 button.addSelectionListener(new SelectionListener() {
				@Override
				public void widgetSelected(SelectionEvent e) {
					flowComposite.runPipeline();
				}

				@Override
				public void widgetDefaultSelected(SelectionEvent e) {
					
				}
			});
		 
		
		
	}

	public void setFocus() {
		
	}

	/**
	 * Nulling the toolkit after disposal makes a second call do nothing.
	 */
	@PreDestroy
	public void dispose() {
		if (toolkit != null) {
			toolkit.dispose();
			toolkit = null;
		}
	}
	

}
