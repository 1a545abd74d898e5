/*
 * Shows each job of a workflow as a tab that holds a job composite, and re-lays out the tabs when
 * the workflow sends a layout-changed notification. The constructor binds this composite to the
 * workflow, creates the tab folder and fills it with one tab per job. update() turns each
 * notification's integer argument into an SWT.Modify event, and the constructor's listener acts on
 * that event. runPipeline checks the configuration before submitting it through the manager and
 * reports the outcome in a dialog.
 */
package com.calvetro.workflow.views;

import com.calvetro.workflow.WorkflowConstants;
import com.calvetro.workflow.IValidationResult;
import com.calvetro.workflow.Workflow;
import com.calvetro.workflow.WorkflowJob;
import com.calvetro.workflow.configuration.IPipelineConfiguration;
import com.calvetro.workflow.manager.IWorkflowManager;

import java.util.ArrayList;
import java.util.List;
import java.util.Observable;
import java.util.Observer;

import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.DisposeEvent;
import org.eclipse.swt.events.DisposeListener;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.TabFolder;
import org.eclipse.swt.widgets.TabItem;
import org.eclipse.ui.forms.widgets.FormToolkit;

public class WorkflowTabsComposite2 extends Composite implements Observer {

	FormToolkit toolkit;

	Workflow workflow;
	int style;
	Composite parent;
	TabFolder upperFolder;

	IPipelineConfiguration basicConfig;
	IWorkflowManager workflowManager;

	private static final int MIN_WIDTH = 800;
	protected static final int MAX_WIDTH = 1000;

	public WorkflowTabsComposite2(IWorkflowManager wfManager, IPipelineConfiguration basicConfig, Composite parent, int style) {
		super(parent, style);
		this.workflow = basicConfig.getWorkflow();
		this.basicConfig = basicConfig;
		this.style = style;
		this.parent = parent;
		this.workflowManager = wfManager;
		setLayout(new FillLayout());

		workflow.bind(this);
		// This listener is triggered by notifyListeners in update; only the layout-changed detail
		// acts, re-laying out the folder and the control of the selected tab when that control is
		// a Composite.
		addListener(SWT.Modify, new Listener() {

			@Override
			public void handleEvent(Event event) {
				System.out.println(event.detail);
				int eventType = event.detail;
				// 100: layout changed
				if (eventType == WorkflowConstants.EVENT_LAYOUT_CHANGED) {
					System.out.println("EVENT_LAYOUT_CHANGED ");
					upperFolder.layout(true);
					for (TabItem sitem : upperFolder.getSelection()) {
						if (sitem.getControl() instanceof Composite) {
							((Composite) sitem.getControl()).layout(true);
						}
					}
				}
			}
		});
		upperFolder = new TabFolder(this, SWT.NONE);

		renderWorkflowTabs();

		// Deletes this observer when the parent is disposed, so the workflow stops notifying it;
		// update also unregisters itself if it is called after disposal.
		parent.addDisposeListener(new DisposeListener() {
			public void widgetDisposed(DisposeEvent e) {
				workflow.deleteObserver(WorkflowTabsComposite2.this);
			}
		});

	}

	List<WorkflowJobBasicComposite> cjobs = new ArrayList<WorkflowJobBasicComposite>();

	private void renderWorkflowTabs() {
		List<WorkflowJob> jobs = workflow.getAllJobs();
		for (WorkflowJob job : jobs) {
			TabItem item1 = new TabItem(upperFolder, SWT.BORDER);
			item1.setText(job.getFriendlyName());

			// Each composite is also kept in cjobs so dispose can release it explicitly.
			WorkflowJobBasicComposite jobComposite = new WorkflowJobClassicComposite(workflowManager, job, upperFolder, SWT.NONE);
			cjobs.add(jobComposite);
			item1.setControl(jobComposite);

		}
	}

	@Override
	public void update(Observable o, Object arg) {
		System.out.print("update in WorkflowTabsComposite");
		if (isDisposed()) {
			System.out.print("update isDisposed in WorkflowTabsComposite");
			o.deleteObserver(this);
			return;
		}
		Event e = new Event();
		// The argument is cast to int, so a null or non-Integer notification argument throws here.
		e.detail = (int) arg;
		notifyListeners(SWT.Modify, e);
	}

	@Override
	public void dispose() {
		System.out.print("dispose in WorkflowTabsComposite");
		// Disposing the folder first also disposes the job composites, which are its children; the
		// isDisposed check below skips those to avoid disposing them twice.
		upperFolder.dispose();
		for (WorkflowJobBasicComposite cjob : cjobs) {
			if (!cjob.isDisposed()) {
				cjob.dispose();
			}
		}
		workflow.deleteObserver(this);
		super.dispose();
	}

	public void runPipeline() {
		// check all required inputs
		if (!validate()) {
			// validMsg was filled by the validate call just above.
			MessageDialog.openWarning(parent.getShell(), "Invalid Configuration", this.validMsg);
		} else {
			IValidationResult result = workflowManager.submitPipeline(basicConfig);
			if (result.isOK()) {
				MessageDialog.openInformation(parent.getShell(), "Submission Successful.",  "Pipeline has been submitted to the server. You Can track it's progress from the Sumbission History.");				
			} else {
				MessageDialog.openWarning(parent.getShell(), "Configuration  Error.", "Please revise your configuration. " + result.getMessage());
			}
			
		}
	}

	/**
	 * Hold the outcome of the latest validate call; runPipeline reads validMsg for its warning.
	 */
	boolean isValid = true;
	String validMsg = "";

	/**
	 * Validate all configurations
	 */
	protected boolean validate() {
		basicConfig.feedWorkflow();
		// Both values are reset on each call, so an earlier failure does not carry over into this
		// result.
		isValid = true;
		validMsg = "";
		if (isValid) {
			IValidationResult validationResult = basicConfig.validate();
			if (!validationResult.isOK()) {
				isValid = false;
				validMsg = validationResult.getMessage();
			}
		}
		return isValid;
	}

}
