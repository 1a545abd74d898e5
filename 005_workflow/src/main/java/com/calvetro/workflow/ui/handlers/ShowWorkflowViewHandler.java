/*
 * Opens a workflow view for a chosen template once the user finishes a configuration wizard, and
 * offers the same wizard again for reconfiguring an existing configuration. The handler builds a
 * chain of contexts: the handler's own context, then a view context that holds the pipeline
 * configuration and the wizard, then a wizard context that holds an FTP manager. The workflow
 * manager supplies the wizard class, with BasicWorkflowWizard as the fallback. The view part is
 * created and bound to the view context only when the dialog ends with OK.
 */
package com.calvetro.workflow.ui.handlers;

import com.calvetro.commons.ftpservice.IFTPManager;
import com.calvetro.workflow.configuration.IPipelineConfiguration;
import com.calvetro.workflow.manager.IWorkflowManager;
import com.calvetro.workflow.ui.ConfigurationWizardDialog;
import com.calvetro.workflow.wizards.BasicWorkflowWizard;
import com.calvetro.workflow.wizards.WorkflowWizard;

import jakarta.inject.Named;

import org.eclipse.e4.core.contexts.ContextInjectionFactory;
import org.eclipse.e4.core.contexts.EclipseContextFactory;
import org.eclipse.e4.core.contexts.IEclipseContext;
import org.eclipse.e4.core.di.annotations.Execute;
import org.eclipse.e4.ui.model.application.ui.basic.MPart;
import org.eclipse.e4.ui.workbench.modeling.EPartService;
import org.eclipse.jface.window.Window;
import org.eclipse.jface.wizard.WizardDialog;
import org.eclipse.swt.widgets.Shell;

public class ShowWorkflowViewHandler {
	
	@Execute
	public void execute(EPartService partService,
			IEclipseContext cntx,
			IWorkflowManager workflowManager,
			@Named("workflow_id") String templateID,
			@Named("activeShell") Shell shell){			
		
		
		IPipelineConfiguration worflowConfig = workflowManager.getWorkflowConfigurator(templateID);
		
		// The view context outlives the wizard: after OK it becomes the new part's context, so the
		// view can inject the configuration and the wizard that are set here.
		IEclipseContext workflowViewContext = EclipseContextFactory.create("com.calvetro.workflow.ui.WorkflowView");
		workflowViewContext.set(IPipelineConfiguration.class, worflowConfig);
		workflowViewContext.setParent(cntx);
		
		
		// A configuration type with no registered wizard falls back to BasicWorkflowWizard.
		Class WorkflowWizardClazz = workflowManager.getWorkflowConfiguratorWizardClass(worflowConfig.getClass());
		if (WorkflowWizardClazz == null){
			WorkflowWizardClazz = BasicWorkflowWizard.class;
		}
		
		
		// The wizard context is a child of the view context, so the wizard can see the
		// configuration, while the FTP manager made here stays local to this child context and
		// never reaches the view.
		IEclipseContext workflowWizardContext = EclipseContextFactory.create(WorkflowWizard.class.getName());
		workflowWizardContext.setParent(workflowViewContext);
		
		IFTPManager wizardIFTPManager = ContextInjectionFactory.make(IFTPManager.class, workflowWizardContext);
		workflowWizardContext.set(IFTPManager.class, wizardIFTPManager);
		
		// The wizard class must be a WorkflowWizard subtype, or this cast throws.
		WorkflowWizard workflowWizard = (WorkflowWizard) ContextInjectionFactory.make(WorkflowWizardClazz, workflowWizardContext);
		
		workflowViewContext.set(WorkflowWizard.class, workflowWizard);
		
		if (workflowWizard != null){
			WizardDialog wizardDialog = new ConfigurationWizardDialog(shell, workflowWizard);				
			wizardDialog.setPageSize(1000, 400);		
			// On either outcome the wizard context is disposed; only OK creates the view part,
			// labelled with the configuration's project name.
			if (wizardDialog.open() == Window.OK){
				
				workflowWizardContext.dispose();
				
				MPart part = partService.createPart("com.calvetro.workflow.ui.WorkflowView");
				part.setContext(workflowViewContext);
				part.setLabel(worflowConfig.getPojectName());
				partService.showPart(part, EPartService.PartState.ACTIVATE);
			}
			else {
				workflowWizardContext.dispose();
				System.out.println("Cancel pressed");
			}
		}	
	}
	
	/**
	 * Runs the configuration wizard for an existing configuration, with injection from the
	 * caller's context; returns true only when the dialog closes with OK.
	 */
	public static boolean reConfigure(IPipelineConfiguration worflowConfig, IWorkflowManager workflowManager, IEclipseContext newContext,  Shell shell){		
		Class WorkflowWizardClazz = workflowManager.getWorkflowConfiguratorWizardClass(worflowConfig.getClass());
		if (WorkflowWizardClazz == null){
			WorkflowWizardClazz = BasicWorkflowWizard.class;
		}
		WorkflowWizard workflowWizard = (WorkflowWizard) ContextInjectionFactory.make(WorkflowWizardClazz, newContext);
		if (workflowWizard != null){
			WizardDialog wizardDialog = new ConfigurationWizardDialog(shell, workflowWizard);				
			wizardDialog.setPageSize(1000, 400);		
			if (wizardDialog.open() == Window.OK){	
				return true;
			}
			else {
				return false;
				
			}
		}
		return false;
	}
}
