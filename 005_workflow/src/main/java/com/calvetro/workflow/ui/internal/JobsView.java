/*
 * E4 view part that launches workflow jobs. A top strip shows either a toolbox rendered as a
 * toolbar or a placeholder label, and the lower area holds one job's form with a Run button
 * beneath it. When a JobsToolBox or a WorkflowJob is injected, it becomes the active selection
 * and, once the widgets exist, updateContainer rebuilds the view. Clicking a job item builds a new
 * job instance from its class id, and clicking a custom item runs that item's action against the
 * view's context. curJobId records which job is shown, so repeated clicks on the same item do not
 * rebuild its form.
 */
package com.calvetro.workflow.ui.internal;

import com.calvetro.commons.SharedImages;
import com.calvetro.workflow.WorkflowJob;
import com.calvetro.workflow.manager.IWorkflowManager;
import com.calvetro.workflow.ui.menus.JobsToolBox;
import com.calvetro.workflow.ui.menus.JobsToolBoxCustomItemTool;
import com.calvetro.workflow.ui.menus.JobsToolBoxJobItemTool;
import com.calvetro.workflow.ui.menus.JobsToolBoxPipelineItemTool;
import com.calvetro.workflow.views.WorkflowJobClassicComposite;

import jakarta.annotation.PostConstruct;
import jakarta.inject.Inject;

import org.eclipse.e4.core.contexts.ContextInjectionFactory;
import org.eclipse.e4.core.contexts.IEclipseContext;
import org.eclipse.e4.core.di.annotations.Execute;
import org.eclipse.e4.core.di.annotations.Optional;
import org.eclipse.e4.ui.model.application.ui.basic.MPart;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.ToolBar;
import org.eclipse.swt.widgets.Widget;

@SuppressWarnings("restriction")
public class JobsView {
	private final String TITLE = "Jobs Launcher";
	/**
	 * Root composite; it stays null until postConstruct runs, and the injection setters check it
	 * before redrawing.
	 */
	Composite mainBody;
	Composite toolBarBody;
	Composite jobBody;
	ToolBar toolBar;
	SelectionAdapter menuClick;
	Label tmpLabel;
	/**
	 * In updateContainer, activeTask takes priority over activeToolBox; injecting a non-null
	 * toolbox clears activeTask so that the toolbox shows.
	 */
	JobsToolBox activeToolBox;
	WorkflowJob activeTask;
	@Inject
	private MPart part;
	@Inject
	IWorkflowManager workflowManager;
	@Inject
	IEclipseContext eclipseContext;

	/**
	 * Holds the current job form and its Run button; it is disposed and recreated each time the
	 * shown job changes.
	 */
	Composite jobHolderTab;
	WorkflowJob curJob;

	/**
	 * Called by injection at creation and again whenever the context's JobsToolBox changes; a null
	 * toolbox leaves any active task in place.
	 */
	@Inject
	public void setActiveToolBox(@Optional JobsToolBox toolBox) {
		activeToolBox = toolBox;
		if(toolBox != null){
			activeTask = null;
		}
		// Injection can run before postConstruct builds the widgets, so in that case the first
		// drawing is left to postConstruct.
		if(mainBody != null && !mainBody.isDisposed()){
			updateContainer();				
		}
	}

	@Inject
	public void setInitJob(@Optional WorkflowJob task) {
		activeTask = task;
		if(mainBody != null && !mainBody.isDisposed()){
			updateContainer();				
		}
	}

	@PostConstruct
	public void postConstruct(Composite parent) {
		mainBody = new Composite(parent, SWT.NONE);
		mainBody.setLayout(new GridLayout(1, false));

		toolBarBody = new Composite(mainBody, SWT.NONE);
		GridData gd = new GridData(SWT.FILL, SWT.FILL, true, false);
		toolBarBody.setLayoutData(gd);
		toolBarBody.setLayout(new FillLayout());

		jobBody = new Composite(mainBody, SWT.NONE);
		gd = new GridData(SWT.FILL, SWT.FILL, true, true);
		jobBody.setLayoutData(gd);
		jobBody.setLayout(new FillLayout());
		updateContainer();
	}

	/**
	 * Rebuilds the view for the current selection: it first removes the job form and the
	 * placeholder, then shows a placeholder when nothing is selected, the task labelled by its
	 * INPUT_CUSTOM_JOB_NAME value, or the toolbox's toolbar labelled by the toolbox name.
	 */
	private void updateContainer() {
		if(jobHolderTab != null && !jobHolderTab.isDisposed()){
			jobHolderTab.dispose();
			jobHolderTab = null;
		}
		// Resetting the id makes the next click on any job item rebuild its form, even for the job
		// that was shown before.
		curJobId = "";
		if(tmpLabel != null && !tmpLabel.isDisposed()){
			tmpLabel.dispose();
			tmpLabel = null;			
		}

		if(activeToolBox == null && activeTask == null){

			tmpLabel = new Label(toolBarBody, SWT.NONE);
			tmpLabel.setText("No Active Selection Yet");

		} else if(activeTask != null){
			if(toolBar != null && !toolBar.isDisposed()){
				toolBar.dispose();
				toolBar = null;			}
			part.setLabel(activeTask.getValue("INPUT_CUSTOM_JOB_NAME"));
			updateToolContainer(activeTask, true);
		} else {
			if(toolBar != null && !toolBar.isDisposed()){
				toolBar.dispose();
				toolBar = null;			}
			// A new toolbar is built on each redraw, so its items always match the current
			// toolbox.
			toolBar = new ToolBar(toolBarBody, SWT.FLAT | SWT.RIGHT);

			// Dispatches on the clicked widget's data object: a job item shows that job's form,
			// and a custom item has its action's @Execute method invoked with this view's context;
			// any exception turns into a warning dialog.
			menuClick = new SelectionAdapter() {
				@Override
				public void widgetSelected(SelectionEvent e) {

					try {
						Widget source = (Widget) e.getSource();
						if (source.getData() instanceof JobsToolBoxJobItemTool) {
							JobsToolBoxJobItemTool item = (JobsToolBoxJobItemTool) source.getData();
							updateToolContainer(item.getClassId());

						}

						if (source.getData() instanceof JobsToolBoxPipelineItemTool) {
							JobsToolBoxPipelineItemTool data = (JobsToolBoxPipelineItemTool) source.getData();

						}

						if (source.getData() instanceof JobsToolBoxCustomItemTool) {
							JobsToolBoxCustomItemTool item = (JobsToolBoxCustomItemTool) source.getData();
							ContextInjectionFactory.invoke(item.getCustomAction(), Execute.class, eclipseContext);
						}
					} catch (Exception e1) {
						MessageDialog.openWarning(Display.getDefault().getActiveShell(), TITLE, e1.getMessage());
						e1.printStackTrace();
					}
				}
			};

			// The toolbox renders its items into the new toolbar and is given the listener above;
			// the two layout calls then size the toolbar and its strip.
			activeToolBox.renderAsToolBarItems(toolBar, menuClick);
			toolBar.layout(true);
			toolBarBody.layout(true);
			part.setLabel(activeToolBox.getName());
		}
		mainBody.layout(true);


	}


	String curJobId = "";
	/**
	 * Shows the job for a class id, and skips the rebuild when that id is already shown.
	 */
	private void updateToolContainer(String jobClassID) {
		updateToolContainer(jobClassID, false);
	}

	private void updateToolContainer(String jobClassID, boolean clearCurrent) {
		// Example: clicking the same job item twice finds curJobId equal to the id on the second
		// click and returns; with clearCurrent set to true, the form is always rebuilt.
		if(!clearCurrent && curJobId.equals(jobClassID))
			return;
		// Layout is deferred while children are disposed and created, so the view lays out once at
		// the end; each return path sets the deferral back to false.
		mainBody.setLayoutDeferred(true);

		if(jobHolderTab != null && !jobHolderTab.isDisposed()){
			jobHolderTab.dispose();
			jobHolderTab = null;
		}
		// The id is recorded before the instance is created. An id the catalog cannot create still
		// counts as shown, so clicking it again does nothing.
		curJobId = jobClassID;
		jobHolderTab = new Composite(jobBody, SWT.NONE);			
		jobHolderTab.setLayout(new GridLayout(1, false));
		// A null result from the catalog leaves an empty holder composite and no form.
		WorkflowJob job = workflowManager.getJobsCatalog().createJobInstanceByFullName(jobClassID);	

		if (job==null){
			mainBody.setLayoutDeferred(false);
			return;
		}
		// The job form fills the holder, and a separate row below it centres the Run button.
		final WorkflowJobClassicComposite jobCompsote = new WorkflowJobClassicComposite(workflowManager, job, jobHolderTab, SWT.BORDER);	
		jobCompsote.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));

		Composite controlsComposite = new Composite(jobHolderTab, SWT.NONE);			
		controlsComposite.setLayout(new GridLayout(1, true));
		controlsComposite.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, false));


		Button runButton = new Button(controlsComposite, SWT.NONE);
		runButton.setText("Run Job");
		runButton.setImage(SharedImages.RUNNING);
		runButton.setLayoutData(new GridData(SWT.CENTER, SWT.CENTER, true, false));

		runButton.addSelectionListener(new SelectionListener() {

			@Override
			public void widgetSelected(SelectionEvent e) {
				// The Run button starts the job through the form composite built for it.
				jobCompsote.runJob();

			}

			@Override
			public void widgetDefaultSelected(SelectionEvent e) {}
		});
		mainBody.setLayoutDeferred(false);
		mainBody.layout();
	}

	/**
	 * Shows a job object that already exists, such as one injected through setInitJob, and records
	 * its job id in curJobId so that the same id is not rebuilt later.
	 */
	private void updateToolContainer(WorkflowJob job, boolean clearCurrent) {
		mainBody.setLayoutDeferred(true);

		if(jobHolderTab != null && !jobHolderTab.isDisposed()){
			jobHolderTab.dispose();
			jobHolderTab = null;
		}

		jobHolderTab = new Composite(jobBody, SWT.NONE);			
		jobHolderTab.setLayout(new GridLayout(1, false));



		if (job==null){
			return;
		}
		curJobId = job.getJobID();
		final WorkflowJobClassicComposite jobCompsote = new WorkflowJobClassicComposite(workflowManager, job, jobHolderTab, SWT.BORDER);	
		jobCompsote.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));

		Composite controlsComposite = new Composite(jobHolderTab, SWT.NONE);			
		controlsComposite.setLayout(new GridLayout(1, true));
		controlsComposite.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, false));


		Button runButton = new Button(controlsComposite, SWT.NONE);
		runButton.setText("Run Job");
		runButton.setImage(SharedImages.RUNNING);
		runButton.setLayoutData(new GridData(SWT.CENTER, SWT.CENTER, true, false));

		runButton.addSelectionListener(new SelectionListener() {

			@Override
			public void widgetSelected(SelectionEvent e) {
				jobCompsote.runJob();

			}

			@Override
			public void widgetDefaultSelected(SelectionEvent e) {}
		});
		mainBody.setLayoutDeferred(false);
		mainBody.layout();
	}












	//======================= utils 


	private boolean checkSeverConnection() {				
			// Tests the server connection through the user manager; when the test fails or throws,
			// it shows a warning that points to the connection preferences page, and it returns
			// true only on success.
			try {
				if (workflowManager.getUserManager().testConnection()){
					return true;
				}else {
					MessageDialog.openWarning(mainBody.getShell(),
							"Remote host unavailable",
							"Remote host is not configured or unavalilable. "
									+ "Please, go to \"Preferences > Pipeline connection settings\"");
					return false;
				}
				
			} catch (Exception ex) {
				// An exception counts as an unreachable host; its message goes to standard error
				// before the same warning is shown.
				System.err.println(ex.getMessage());
				MessageDialog.openWarning(mainBody.getShell(),
						"Remote host unavailable",
						"Remote host is not configured or unavalilable. "
								+ "Please, go to \"Preferences > Pipeline connection settings\"");
				return false;
			}								
	}
}
