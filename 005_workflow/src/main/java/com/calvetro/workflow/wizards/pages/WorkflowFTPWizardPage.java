/*
 * Abstract wizard page that puts an FTP browser on the left of a horizontal sash and a scrollable,
 * one-column container on the right. createControl has subclasses fill the container through
 * onCreatePageControl before the scroll size is fixed. Pages begin incomplete until their own
 * validation marks them complete.
 */
package com.calvetro.workflow.wizards.pages;

import com.calvetro.ui.v2.ftpexplorer.FTPViewerComponent;

import jakarta.inject.Inject;

import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.SashForm;
import org.eclipse.swt.custom.ScrolledComposite;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;

public abstract class WorkflowFTPWizardPage extends WorkflowWizardPage {
	
	protected WorkflowFTPWizardPage(String pageName) {
		super(pageName);
	}

	@Inject
	FTPViewerComponent ftpViewer;
	@Override
	public void createControl(Composite parent) {
		setUpColorsAndFonts(parent);
		// create the desired layout for this wizard page
		SashForm sashForm = new SashForm(parent, SWT.HORIZONTAL);
		
		Composite leftSide = new Composite(sashForm, SWT.NONE);
		leftSide.setLayout(new FillLayout());
		// ftpViewer comes from injection, so it must be set before createControl runs.
		ftpViewer.createPartControl(leftSide);

		scrolledComposite = new ScrolledComposite(sashForm, SWT.H_SCROLL | SWT.V_SCROLL);	
		scrolledComposite.setExpandHorizontal(true);
		scrolledComposite.setExpandVertical(true);
		container = new Composite(scrolledComposite, SWT.BORDER);
		GridLayout layout = new GridLayout();
		container.setLayout(layout);
		layout.numColumns = 1;

		onCreatePageControl(container);

		scrolledComposite.setContent(container);
		// The minimum size is taken after the subclass has added its widgets, so the scrollbars
		// match the full content.
		scrolledComposite.setMinSize(container.computeSize(SWT.DEFAULT, SWT.DEFAULT));
		// Weights 1 and 3 give the FTP browser a quarter of the width and the page content three
		// quarters.
		sashForm.setWeights(new int[] { 1, 3 });
		setControl(sashForm);
		setPageComplete(false);
	}
	@Override
	public void dispose() {
		ftpViewer=null;
		super.dispose();
	}
}
