/*
 * Wizard page for reference settings, shown next to the FTP browser from WorkflowFTPWizardPage.
 * When its controls are created, it checks that the configuration supports a reference and shows
 * the pipeline's mapper in the description. It then builds a MapperReferenceJobCollector with its
 * widgets and revalidates whenever the collector notifies observers.
 */
package com.calvetro.workflow.wizards.pages;

import com.calvetro.workflow.configuration.IConfigurationWithReference;
import com.calvetro.workflow.views.WorkflowJobPlainComposite;

import java.util.Observable;
import java.util.Observer;

import org.eclipse.core.runtime.Assert;
import org.eclipse.e4.core.di.annotations.Creatable;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;

@Creatable
public class MappingReferencePage extends WorkflowFTPWizardPage {
	MapperReferenceJobCollector refJobCollector;

	static final String TITLE = "Genomic Reference Information";
	IConfigurationWithReference wfConfigWithReference;
	String desc= "Working with genomic reference, set it up here";

	public MappingReferencePage() {
		super(TITLE);
		setTitle(TITLE);
		setDescription(desc);
	}

	/**
	 * The page is marked incomplete first and becomes complete only if the collector is valid;
	 * otherwise the collector's first error is shown.
	 */
	@Override
	protected void validate() {
		setErrorMessage(null);
		setPageComplete(false);
		if (refJobCollector.isValid()) {
			setPageComplete(true);
		} else {
			setErrorMessage(refJobCollector.getFirstErrorMsg());
		}

	}

	@Override
	protected void onCreatePageControl(Composite container) {

		// Fails with an assertion error unless the configuration supports a reference, since the
		// collector below needs that interface.
		Assert.isLegal(wfConfig instanceof IConfigurationWithReference);
		wfConfigWithReference = (IConfigurationWithReference) wfConfig;
		if(wfConfigWithReference.getMapperName() !=null) {
			desc = desc+"\nYour selected Pipeline has "+wfConfigWithReference.getMapperName()+" mapper.";
			setDescription(desc);
		} 
		 // The label is created before the collector because the collector writes detection
		 // messages to it, and it sits above the job's composite.
		 Label infoLabel = new Label(container, SWT.NONE);
		 infoLabel.setForeground( container.getDisplay().getSystemColor(SWT.COLOR_BLUE));
		 infoLabel.setLayoutData(new GridData(SWT.FILL, SWT.FILL,
					true, false));
		refJobCollector = new MapperReferenceJobCollector(wfConfigWithReference,infoLabel, this);
		new WorkflowJobPlainComposite(workflowManager, refJobCollector, container, SWT.NONE);
		refJobCollector.addObserver(new Observer() {
			@Override
			public void update(Observable observable, Object data) {
				// 400 marks a validity-check error event, which must not trigger revalidation
				if (data.equals(400))
					return;
				validate();
			}
		});
	}

	@Override
	public void onPageDisplay() {
		
	}
}
