/*
 * Shows a diagnose request's task trackers as a tree and reacts to tree selection by filling the
 * summary, problem and log panes on the right. A request arrives through context injection into
 * setActiveDiagnoseRequest, which calls setView. setView does nothing until createPartControl has
 * built every widget and set gui_ready, and it then sets the tree input and refreshes the summary
 * and resolution views. A tree selection goes through selectionChanged to the summary and problem
 * views, and a FilesTask selection also goes to updateLog, which opens and fills the console. The
 * sash forms, the tree viewer and the three detail views are fields that all of these paths read,
 * so createPartControl must run before any of them.
 */
package com.calvetro.workflow.ui.internal;

import com.calvetro.commons.SharedImages;
import com.calvetro.workflow.expert.DiagnoseRequest;
import com.calvetro.workflow.expert.ExpertSystemAPI;
import com.calvetro.workflow.expert.ExpertSystemProblemOverview;
import com.calvetro.workflow.expert.ExpertSystemResolutionView;
import com.calvetro.workflow.expert.ExpertSystemSummaryView;
import com.calvetro.workflow.tracking.ExecStatus;
import com.calvetro.workflow.tracking.tasks.CMDTaskTracker;
import com.calvetro.workflow.tracking.tasks.TaskTracker;
import com.calvetro.workflow.tracking.tasks.WorkflowJobTracker;
import com.calvetro.workflow.tracking.tasks.WorkflowTracker;
import com.calvetro.workflow.ui.widgets.ConsoleLog2;

import jakarta.annotation.PostConstruct;
import jakarta.annotation.PreDestroy;
import jakarta.inject.Inject;
import jakarta.inject.Named;

import org.eclipse.e4.core.di.annotations.Optional;
import org.eclipse.e4.ui.di.UISynchronize;
import org.eclipse.e4.ui.model.application.MApplication;
import org.eclipse.e4.ui.model.application.ui.basic.MPart;
import org.eclipse.e4.ui.services.IServiceConstants;
import org.eclipse.e4.ui.workbench.modeling.EPartService;
import org.eclipse.jface.action.IStatusLineManager;
import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.jface.dialogs.ProgressMonitorDialog;
import org.eclipse.jface.operation.IRunnableContext;
import org.eclipse.jface.viewers.ILabelProvider;
import org.eclipse.jface.viewers.ILabelProviderListener;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.ISelectionChangedListener;
import org.eclipse.jface.viewers.ITreeContentProvider;
import org.eclipse.jface.viewers.SelectionChangedEvent;
import org.eclipse.jface.viewers.TreeSelection;
import org.eclipse.jface.viewers.TreeViewer;
import org.eclipse.jface.viewers.Viewer;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.SashForm;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.events.MouseListener;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.TabFolder;
import org.eclipse.swt.widgets.TabItem;
import org.eclipse.swt.widgets.ToolBar;
import org.eclipse.swt.widgets.ToolItem;
import org.eclipse.swt.widgets.Tree;
import org.eclipse.ui.forms.IFormColors;
import org.eclipse.ui.forms.events.ExpansionAdapter;
import org.eclipse.ui.forms.events.ExpansionEvent;
import org.eclipse.ui.forms.events.HyperlinkAdapter;
import org.eclipse.ui.forms.widgets.Form;
import org.eclipse.ui.forms.widgets.FormToolkit;
import org.eclipse.ui.forms.widgets.ScrolledForm;
import org.eclipse.ui.forms.widgets.Section;

/**
 * E4 part showing the task tree of an injected DiagnoseRequest on the left. On the right it shows
 * summary, problem and resolution sections above a log console that starts hidden.
 */
public class ExpertSystemView {
	/**
	 * Left indent of the problem and resolution sections, and the width hint of the spacer labels
	 * that addBlack adds.
	 */
	public static final int hIndent = 5;

	@Inject
	ExpertSystemAPI expertSystemAPI;

	@Inject
	IStatusLineManager manager;
	@Inject
	private MPart part;
	@Inject
	@Named(IServiceConstants.ACTIVE_SHELL)
	private Shell activeShell;

	@Inject
	MApplication application;

	@Inject
	UISynchronize uiSync;

	private DiagnoseRequest diagnoseRequest;

	ExpertSystemProblemOverview problemOverview;

	ExpertSystemSummaryView summeryView;

	ExpertSystemResolutionView resolutionView;

	@Inject
	public void setActiveDiagnoseRequest(@Optional @Named("activeDiagnoseRequest") DiagnoseRequest diagnoseRequest) {

		this.diagnoseRequest = diagnoseRequest;
		setView();
	}

	/**
	 * Set to true only as the last step of createPartControl, so any setView call made earlier by
	 * injection returns at once.
	 */
	boolean gui_ready = false;
	Form form;

	/**
	 * Chooses the tree input by tracker type: a WorkflowTracker becomes the input itself, while a
	 * WorkflowJobTracker is wrapped in a one-element array that getElements hands back unchanged
	 * as the roots. The "" + prefix turns the task id into the section title. Any other tracker
	 * type leaves the previous input and title in place. The summary refresh and resolution clear
	 * run in every case, including a null request.
	 */
	private void setView() {
		if (!gui_ready)
			return;

		// Guards against injection arriving after the part's widgets have been disposed.
		if (toplevel == null || toplevel.isDisposed())
			return;

		if (diagnoseRequest == null)
			tasksTrackingViewer.setInput(null);
		else {
			TaskTracker inputElement = diagnoseRequest.getTracker();
			if (inputElement instanceof WorkflowTracker) {
				tasksTrackingViewer.setInput(inputElement);
				treeViewSection.setText("" + ((WorkflowTracker) inputElement).getTaskId());

			} else if (inputElement instanceof WorkflowJobTracker) {

				tasksTrackingViewer.setInput(new Object[] { inputElement });
				treeViewSection.setText("" + ((WorkflowJobTracker) inputElement).getTaskId());
			}
		}
		// The summary and resolution views exist only after createDetailsFormControls, which the
		// gui_ready check above ensures.
		updateDescSection();
		resolutionView.clear();
	}

	private SashForm toplevel = null;
	private SashForm rightSide = null;
	private Composite bottomPart = null;

	FormToolkit toolkit;
	Section treeViewSection;
	ConsoleLog2 consoleLog2;
	ScrolledForm detailsForm;

	@PostConstruct
	public void createPartControl(Composite parent, EPartService partService) {

		// The left child of this sash holds the task tree form and the right child holds the
		// details/console sash; the order of creation fixes the order of the weights.
		toplevel = new SashForm(parent, SWT.HORIZONTAL | SWT.BORDER);

		// Built before any form content, since every section, tree and composite below is created
		// through it; dispose releases it.
		toolkit = new FormToolkit(parent.getDisplay());
		createTreeViewFormControls(toplevel);

		rightSide = new SashForm(toplevel, SWT.VERTICAL | SWT.BORDER);
		// This also creates summeryView, problemOverview and resolutionView. They must exist before
		// setView runs, since setView and selection handling use them.
		createDetailsFormControls(rightSide);

		// Second child of rightSide, so index 1 of the rightSide weights controls the log console.
		TabFolder bottomTabFolder = new TabFolder(rightSide, SWT.NONE);
		bottomTabFolder.setLayout(new FillLayout(SWT.HORIZONTAL));
		{
			final TabItem tabItem = new TabItem(bottomTabFolder, SWT.NONE);
			tabItem.setText("Logs");
			tabItem.setImage(SharedImages.LOG);

			bottomPart = new Composite(bottomTabFolder, SWT.BORDER);
			bottomPart.setLayout(new FillLayout());

			consoleLog2 = new ConsoleLog2(bottomPart);

			tabItem.setControl(bottomPart);
		}
		// A weight of 0 gives the console no height, which keeps it hidden until showConsole runs.
		rightSide.setWeights(new int[] { 1, 0 });

		// Splits the width 30:70 between the task tree and the details side.
		toplevel.setWeights(new int[] { 30, 70 });

		// Set only once all widgets exist; the setView call after it then applies any request
		// injected before the part was built.
		gui_ready = true;

		setView();

	}

	/**
	 * With weights 3:1 the details get three quarters of the height and the console one quarter.
	 * Called on a double-click on the tree section and from updateLog.
	 */
	void showConsole() {
		rightSide.setWeights(new int[] { 3, 1 });
	}

	void hideConsole() {
		rightSide.setWeights(new int[] { 1, 0 });
	}

	/**
	 * Only the toolkit is released here; the SWT widgets are disposed together with the parent
	 * composite.
	 */
	@PreDestroy
	public void dispose() {
		if (toolkit != null)
			toolkit.dispose();
	}

	/**
	 * Builds the left side as a headed form holding a title-bar section, which holds a tab folder
	 * with a single "Tasks" tab that contains the tree. setClient is called after the section's
	 * content has been created.
	 */
	private void createTreeViewFormControls(SashForm parent) {

		form = toolkit.createForm(parent);
		form.setText("Tracked Tasks");
		toolkit.decorateFormHeading(form);
		form.getBody().setLayout(new FillLayout());

		treeViewSection = toolkit.createSection(form.getBody(), Section.TITLE_BAR);
		Composite client = toolkit.createComposite(treeViewSection, SWT.WRAP);
		client.setLayout(new FillLayout());

		final TabFolder tabFolder = new TabFolder(client, SWT.TOP);

		final TabItem tabItem = new TabItem(tabFolder, SWT.NONE);
		tabItem.setText("Tasks");

		Composite tasksClient = toolkit.createComposite(tabFolder, SWT.WRAP);
		tasksClient.setLayout(new FillLayout());

		createTaskTreeView(tasksClient);

		tabItem.setControl(tasksClient);

		treeViewSection.setClient(client);

		// Only a double-click matters: it opens the console. Up and down events are ignored.
		treeViewSection.addMouseListener(new MouseListener() {

			@Override
			public void mouseUp(MouseEvent e) {
			}

			@Override
			public void mouseDown(MouseEvent e) {
			}

			@Override
			public void mouseDoubleClick(MouseEvent e) {
				showConsole();
			}
		});

	}

	private TreeViewer tasksTrackingViewer;
	private TreeViewer filesTrackingViewer;

	private void createFilesTreeView(Composite filesClient) {
		Tree trackingTree = toolkit.createTree(filesClient, SWT.BORDER | SWT.V_SCROLL | SWT.H_SCROLL | SWT.MULTI);
		filesTrackingViewer = new TreeViewer(trackingTree);
	}

	/**
	 * SWT.SINGLE means the selection has at most one element, so selectionChanged can rely on
	 * getFirstElement.
	 */
	private void createTaskTreeView(Composite tasksClient) {
		Tree trackingTree = toolkit.createTree(tasksClient,
				SWT.BORDER | SWT.V_SCROLL | SWT.H_SCROLL | SWT.SINGLE);
		tasksTrackingViewer = new TreeViewer(trackingTree);

		// Tree hierarchy: a WorkflowJobTracker has CMD tasks as children, a CMDTaskTracker has its
		// own CMD tasks, and a FilesTask expands to the items from toTreeList.
		tasksTrackingViewer.setContentProvider(new ITreeContentProvider() {

			@Override
			public boolean hasChildren(Object element) {

				// Only job and CMD trackers with nOfTasks() > 0 report children. Every other
				// element, including FilesTask, reports none, and the tree shows no expand arrow
				// for it.
				if (element instanceof WorkflowJobTracker) {
					WorkflowJobTracker workflowJobTracker = (WorkflowJobTracker) element;
					if (workflowJobTracker.nOfTasks() > 0)
						return true;

					return false;
				} else if (element instanceof CMDTaskTracker) {
					CMDTaskTracker cmdTaskTracker = (CMDTaskTracker) element;
					if (cmdTaskTracker.nOfTasks() > 0)
						return true;

					return false;
				}

				return false;
			}

			// Each known element returns its owner, which the viewer uses to walk up from an
			// element; unknown elements return null, so they are treated as roots.
			@Override
			public Object getParent(Object element) {
				if (element instanceof WorkflowJobTracker) {
					WorkflowJobTracker workflowJobTracker = (WorkflowJobTracker) element;
					return workflowJobTracker.getTracker();
				} else if (element instanceof CMDTaskTracker) {
					CMDTaskTracker cmdTaskTracker = (CMDTaskTracker) element;
					return cmdTaskTracker.getTracker();
				} else if (element instanceof CMDTaskTracker.FilesTask) {
					CMDTaskTracker.FilesTask filesTask = (CMDTaskTracker.FilesTask) element;
					return filesTask.getCMDTaskTracker();
				}
				return null;
			}

			// Turns the viewer input into root elements: a job tracker becomes its own single
			// root, and the array that setView builds is used as given.
			@Override
			public Object[] getElements(Object inputElement) {
				if (inputElement instanceof WorkflowTracker) {

					return null;
				}

				if (inputElement instanceof WorkflowJobTracker) {

					return new Object[] { inputElement };
				}

				if (inputElement instanceof Object[]) {

					return (Object[]) inputElement;
				}

				return null;
			}

			// Returns the child array for the three known element types and null for all others.
			@Override
			public Object[] getChildren(Object parentElement) {
				if (parentElement instanceof WorkflowJobTracker) {
					WorkflowJobTracker workflowJobTracker = (WorkflowJobTracker) parentElement;
					return workflowJobTracker.getCmdTasks().toArray();
				} else if (parentElement instanceof CMDTaskTracker) {
					CMDTaskTracker cmdTaskTracker = (CMDTaskTracker) parentElement;
					return cmdTaskTracker.getCmdTasks().toArray();
				} else if (parentElement instanceof CMDTaskTracker.FilesTask) {
					CMDTaskTracker.FilesTask filesTask = (CMDTaskTracker.FilesTask) parentElement;
					return filesTask.toTreeList();
				}
				return null;
			}

			@Override
			public void dispose() {
			}

			@Override
			public void inputChanged(Viewer viewer, Object oldInput, Object newInput) {
			}

		});

		// Labels use the task id for trackers and the title for FilesTask. The listener methods
		// are empty and isLabelProperty returns false, so labels change only when the viewer
		// refreshes.
		tasksTrackingViewer.setLabelProvider(new ILabelProvider() {

			@Override
			public void removeListener(ILabelProviderListener listener) {
			}

			@Override
			public boolean isLabelProperty(Object element, String property) {
				return false;
			}

			@Override
			public void dispose() {
			}

			@Override
			public void addListener(ILabelProviderListener listener) {
			}

			@Override
			public String getText(Object element) {
				if (element instanceof WorkflowJobTracker) {
					WorkflowJobTracker workflowJobTracker = (WorkflowJobTracker) element;
					return workflowJobTracker.getTaskId();
				} else if (element instanceof CMDTaskTracker) {
					CMDTaskTracker cmdTaskTracker = (CMDTaskTracker) element;
					return cmdTaskTracker.getTaskId();
				} else if (element instanceof CMDTaskTracker.FilesTask) {
					CMDTaskTracker.FilesTask filesTask = (CMDTaskTracker.FilesTask) element;
					return filesTask.getTitle();
				}

				return null;
			}

			@Override
			public Image getImage(Object element) {
				// Job trackers and workflow trackers get fixed icons, while CMD tasks and
				// FilesTask get an icon that follows their current ExecStatus.
				if (element instanceof WorkflowJobTracker) {
					return SharedImages.PROCESS;
				} else if (element instanceof WorkflowTracker) {
					return SharedImages.WORKFLOW;
				} else if (element instanceof CMDTaskTracker) {
					CMDTaskTracker cmdTaskTracker = (CMDTaskTracker) element;
					ExecStatus execStatus = cmdTaskTracker.getStatus();
					return getImageFromStatus(execStatus);
				} else if (element instanceof CMDTaskTracker.FilesTask) {
					CMDTaskTracker.FilesTask filesTask = (CMDTaskTracker.FilesTask) element;
					return getImageFromStatus(filesTask.getStatus());
				}

				return null;
			}
		});

		// Only TreeSelection instances are passed on; any other selection type is ignored.
		tasksTrackingViewer.addSelectionChangedListener(new ISelectionChangedListener() {

			@Override
			public void selectionChanged(SelectionChangedEvent event) {
				ISelection selection = event.getSelection();
				if (selection instanceof TreeSelection)
					ExpertSystemView.this.selectionChanged((TreeSelection) selection);

			}
		});
	}

	/**
	 * An empty selection gives a null first element, which matches no branch, so the details stay
	 * as they were; selecting a job tracker also leaves them unchanged. A FilesTask updates the
	 * problem and summary views and then fills the log console.
	 */
	void selectionChanged(TreeSelection selection) {

		Object selectedObject = selection.getFirstElement();
		selection.getPathsFor(selectedObject);

		boolean isJobTracker = selectedObject instanceof WorkflowJobTracker;

		if (selectedObject instanceof CMDTaskTracker) {
			summeryView.setSelection((CMDTaskTracker) selectedObject);
			problemOverview.setSelection((CMDTaskTracker) selectedObject);
		}
		if (selectedObject instanceof CMDTaskTracker.FilesTask) {
			problemOverview.setSelection((CMDTaskTracker.FilesTask) selectedObject);
			summeryView.setSelection((CMDTaskTracker.FilesTask) selectedObject);
			updateLog((CMDTaskTracker.FilesTask) selectedObject);
		}
	}

	/**
	 * Opens the console first, then fills it only when the request's tracker is a
	 * WorkflowJobTracker: it sets the history entry, loads its tracking info, marks the task's
	 * start event and puts the task's own log text in. For a WorkflowTracker the console is opened
	 * but its content is left as it was.
	 */
	private void updateLog(CMDTaskTracker.FilesTask selectedObject) {
		String logs = selectedObject.getLog();
		showConsole();

		TaskTracker inputElement = diagnoseRequest.getTracker();
		if (inputElement instanceof WorkflowTracker) {

		} else if (inputElement instanceof WorkflowJobTracker) {

			WorkflowJobTracker workflowJobTracker = (WorkflowJobTracker) inputElement;
			consoleLog2.setCurrentEntry(workflowJobTracker.getSubmissionHistoryEntry());
			consoleLog2.updateLogText(workflowJobTracker.getSubmissionHistoryEntry().getTrackInfo());
			consoleLog2.updateSelected(selectedObject.getStartEvent());
			consoleLog2.setRawText(logs);

		}
	}

	Composite detailsFormBody;

	/**
	 * Creates the scrolled form only on the first call. On every call it disposes whatever the
	 * body holds and rebuilds a one-column grid with, in order: summary, spacer, problem overview
	 * plus resolutions, spacer. Exceptions from disposing a child are ignored so that the rebuild
	 * goes on.
	 */
	private void createDetailsFormControls(SashForm toplevel) {
		if (detailsForm == null) {
			detailsForm = toolkit.createScrolledForm(toplevel);
			detailsForm.getForm().addMessageHyperlinkListener(new HyperlinkAdapter());

			detailsForm.getBody().setLayout(new FillLayout());
		}
		for (Control c : detailsForm.getBody().getChildren()) {
			try {
				c.dispose();
			} catch (Exception e) {
			}
		}

		// detailsFormBody is a child of the body, so the loop above has usually disposed it
		// already; the isDisposed check stops a second dispose.
		if (detailsFormBody != null && !detailsFormBody.isDisposed()) {
			detailsFormBody.dispose();
		}

		detailsFormBody = toolkit.createComposite(detailsForm.getBody());
		GridLayout layout = new GridLayout();
		layout.makeColumnsEqualWidth = true;
		layout.numColumns = 1;
		detailsFormBody.setLayout(layout);

		// Sets the dialog font on the body and its current children. At this point that is only
		// the new empty detailsFormBody, so the sections created next do not receive this font
		// from this call.
		Dialog.applyDialogFont(detailsForm.getBody());

		createSummarySection();
		addBlack();
		createResolutionSection();
		addBlack();

	}

	/**
	 * Re-lays out the sections inside detailsFormBody; it does not reflow the scrolled form around
	 * them.
	 */
	public void updateLayout() {
		detailsFormBody.layout();
	}

	Section summarySection;

	/**
	 * The twistie lets the user collapse the section, and each expand or collapse reflows the
	 * scrolled form so that its scroll range matches the new height. The summary view receives
	 * this part, the section and the toolkit, and builds its content in createSection.
	 */
	private Section createSummarySection() {

		summarySection = toolkit.createSection(detailsFormBody, Section.TITLE_BAR | Section.TWISTIE);
		summarySection.setActiveToggleColor(toolkit.getHyperlinkGroup().getActiveForeground());
		summarySection.setToggleColor(toolkit.getColors().getColor(IFormColors.SEPARATOR));
		summarySection.setText("Summary");
		summarySection.setExpanded(true);
		summarySection.addExpansionListener(new ExpansionAdapter() {
			@Override
			public void expansionStateChanged(ExpansionEvent e) {
				detailsForm.reflow(false);
			}
		});

		summeryView = new ExpertSystemSummaryView(this, summarySection, toolkit);
		summeryView.createSection();

		return summarySection;
	}

	/**
	 * Passes the current request, which may be null, straight to the summary view.
	 */
	private void updateDescSection() {
		summeryView.update(diagnoseRequest);
	}

	Section problemSection;
	Section resolutionSection;

	/**
	 * Builds two sections. The first is the collapsible problem overview, whose title bar has Save
	 * and Help tool items. The second is a fixed Resolutions section. Only the problem section is
	 * returned.
	 */
	private Section createResolutionSection() {

		problemSection = toolkit.createSection(detailsFormBody, Section.TITLE_BAR | Section.TWISTIE);
		problemSection.setActiveToggleColor(toolkit.getHyperlinkGroup().getActiveForeground());
		problemSection.setToggleColor(toolkit.getColors().getColor(IFormColors.SEPARATOR));
		problemSection.setText("Problem Overview");
		problemSection.setExpanded(true);
		problemSection.addExpansionListener(new ExpansionAdapter() {
			@Override
			public void expansionStateChanged(ExpansionEvent e) {
				detailsForm.reflow(false);
			}
		});

		// The tool items are created without selection listeners; pack sizes the toolbar before it
		// becomes the section's text client.
		ToolBar tbar = new ToolBar(problemSection, SWT.FLAT | SWT.HORIZONTAL);
		ToolItem titem = new ToolItem(tbar, SWT.DROP_DOWN);
		titem.setImage(SharedImages.ACCEPT);
		titem.setToolTipText("Save");
		titem = new ToolItem(tbar, SWT.PUSH);
		titem.setImage(SharedImages.HELP);
		titem.setToolTipText("Section Help");
		tbar.pack();
		problemSection.setTextClient(tbar);

		// The problem section fills the width but keeps its natural height, while the resolution
		// section below grabs extra space in both directions, so it takes any height left over.
		GridData gd = new GridData(SWT.FILL, SWT.CENTER, true, false);
		gd.horizontalIndent = ExpertSystemView.hIndent;

		problemSection.setLayoutData(gd);
		problemSection.setLayout(new GridLayout(1, false));

		problemOverview = new ExpertSystemProblemOverview(this, problemSection, toolkit);
		problemOverview.createSection();

		resolutionSection = toolkit.createSection(detailsFormBody, Section.TITLE_BAR);
		resolutionSection.setText("Resolutions");
		GridData resolutionData = new GridData(SWT.FILL, SWT.FILL, true, true);
		resolutionData.horizontalIndent = ExpertSystemView.hIndent;
		resolutionSection.setLayoutData(resolutionData);
		resolutionView = new ExpertSystemResolutionView(resolutionSection);

		return problemSection;
	}

	/**
	 * Adds an empty label as a vertical spacer between sections; its width hint is hIndent (5
	 * pixels).
	 */
	void addBlack() {
		Label blankLabel = toolkit.createLabel(detailsFormBody, "");
		GridData gridData = new GridData(SWT.FILL, SWT.BEGINNING, false, false, 1, 1);
		gridData.widthHint = hIndent;
		blankLabel.setLayoutData(gridData);
	}

	public ExpertSystemAPI getExpertSystemAPI() {
		return expertSystemAPI;
	}

	/**
	 * Paused shares the Running icon. A null or unlisted status returns null, and the tree then
	 * draws no image.
	 */
	public static Image getImageFromStatus(ExecStatus execStatus) {
		if (execStatus == ExecStatus.Finished)
			return SharedImages.ACCEPT;
		else if (execStatus == ExecStatus.Failed)
			return SharedImages.ERROR;
		else if (execStatus == ExecStatus.Running)
			return SharedImages.RUNNING;
		else if (execStatus == ExecStatus.Warning)
			return SharedImages.WARNNING_YELLOW;
		else if (execStatus == ExecStatus.Paused)
			return SharedImages.RUNNING;
		else if (execStatus == ExecStatus.Canceled)
			return SharedImages.CANCEL;
		return null;
	}

	/**
	 * Each call creates a new, unopened dialog parented to the shell that was active at injection
	 * time.
	 */
	public IRunnableContext getProgressService() {
		return new ProgressMonitorDialog(activeShell);
	}

	public UISynchronize getUiSync() {
		return uiSync;
	}

	public ExpertSystemResolutionView getResolutionView() {
		return resolutionView;
	}

}
