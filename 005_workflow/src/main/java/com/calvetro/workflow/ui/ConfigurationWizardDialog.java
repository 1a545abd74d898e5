/*
 * Wizard dialog for a WorkflowWizard that attaches page-changed and page-changing listeners when
 * it is built, and a traverse listener on its shell once the shell exists. The page-changed
 * listener prints the event's page-change provider to standard output and checks the type of the
 * selected page. The other two listeners only receive their events.
 */
package com.calvetro.workflow.ui;

import com.calvetro.workflow.wizards.WorkflowWizard;
import com.calvetro.workflow.wizards.pages.WorkflowWizardPage;

import org.eclipse.jface.dialogs.IPageChangedListener;
import org.eclipse.jface.dialogs.IPageChangingListener;
import org.eclipse.jface.dialogs.PageChangedEvent;
import org.eclipse.jface.dialogs.PageChangingEvent;
import org.eclipse.jface.wizard.WizardDialog;
import org.eclipse.swt.events.TraverseEvent;
import org.eclipse.swt.events.TraverseListener;
import org.eclipse.swt.widgets.Shell;

public class ConfigurationWizardDialog extends WizardDialog 
{
	/**
	 * Constructor for WizardDialog.
	 * @param parentShell the parent shell
	 * @param newWizard the wizard this dialog is working on
	 */
	public ConfigurationWizardDialog(Shell parentShell,	WorkflowWizard newWizard) 
	{
		// The superclass must be set up first, because the listeners below are registered with it.
		super(parentShell, newWizard);
		addPageChangedListener(new IPageChangedListener() {

			@Override
			public void pageChanged(PageChangedEvent event) 
			{
				System.out.println(event.getPageChangeProvider());
				Object selectedPage = event.getSelectedPage();
				if(selectedPage != null)
				{
					 boolean isWizardPage = selectedPage instanceof WorkflowWizardPage;
				}
			}
		});
		addPageChangingListener(new IPageChangingListener() 
		{
			
			@Override
			public void handlePageChanging(PageChangingEvent event) 
			{
				
			}
		});

	}

	@Override
	public void create() {
		// getShell() has no shell until super.create() has built one, so the traverse listener can
		// only be added after this call.
		super.create();
		getShell().addTraverseListener(new TraverseListener() {
			
			@Override
			public void keyTraversed(TraverseEvent e) {
				int detail = e.detail;
			}
		});
	}
}
