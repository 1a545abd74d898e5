/*
 * Shows the current user's submission history as a sorted table, with a tracking panel below it
 * for the selected entry, and lets the user refresh, delete, clear, cancel, restart, resolve or
 * locate entries on the FTP server. The injected SubmissionHistoryManager holds the data. Code
 * paths that sync, load, save, delete or stop entries lock on that manager object. UI updates from
 * background threads are queued through UISynchronize or Display.asyncExec. Most setup is deferred
 * until the part is first activated: the status line item, the first history load, the updater and
 * the user-change listener. After that, part visibility starts and stops the updater. The context
 * menu is rebuilt each time it opens, so its items match the current selection.
 */
package com.calvetro.workflow.ui.internal;

import com.calvetro.commons.SharedImages;
import com.calvetro.commons.model.UserLoginInfo;
import com.calvetro.commons.model.UserNotifyListener;
import com.calvetro.commons.viewers.IFTPBrowser;
import com.calvetro.pipelinestools.utils.PipelineUtils;
import com.calvetro.users.UserManager;
import com.calvetro.utils.Constants;
import com.calvetro.workflow.IValidationResult;
import com.calvetro.workflow.SubmissionHistoryManager;
import com.calvetro.workflow.Tracking;
import com.calvetro.workflow.Workflow;
import com.calvetro.workflow.WorkflowJob;
import com.calvetro.workflow.descriptors.VariableDescriptor;
import com.calvetro.workflow.expert.IExpertSystemAPI;
import com.calvetro.workflow.ext.SubmissionHistoryUpdator;
import com.calvetro.workflow.ext.TrackingComposite;
import com.calvetro.workflow.manager.IWorkflowManager;
import com.calvetro.workflow.submissionhistory.SubmissionHistoryEntry;
import com.calvetro.workflow.tracking.ExecStatus;
import com.calvetro.workflow.tracking.ITrackerInfo;
import com.calvetro.workflow.tracking.TrackerInfoEntry;
import com.calvetro.workflow.tracking.events.InfoTrackEvent;
import com.calvetro.workflow.tracking.tasks.TaskTracker;
import com.calvetro.workflow.ui.WorkflowUI;
import com.calvetro.workflow.ui.handlers.OpenJobsMainViewHandler;
import com.calvetro.workflow.ui.widgets.WorkflowVis;
import com.calvetro.workflow.variables.JobVariable;

import jakarta.annotation.PostConstruct;
import jakarta.annotation.PreDestroy;
import jakarta.inject.Inject;
import jakarta.inject.Named;

import java.lang.reflect.InvocationTargetException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Set;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.MultiStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.e4.core.contexts.ContextInjectionFactory;
import org.eclipse.e4.core.contexts.EclipseContextFactory;
import org.eclipse.e4.core.contexts.IEclipseContext;
import org.eclipse.e4.core.di.annotations.Execute;
import org.eclipse.e4.core.di.annotations.Optional;
import org.eclipse.e4.ui.di.Focus;
import org.eclipse.e4.ui.di.PersistState;
import org.eclipse.e4.ui.di.UISynchronize;
import org.eclipse.e4.ui.model.application.MApplication;
import org.eclipse.e4.ui.model.application.ui.basic.MPart;
import org.eclipse.e4.ui.services.IServiceConstants;
import org.eclipse.e4.ui.workbench.modeling.EPartService;
import org.eclipse.e4.ui.workbench.modeling.IPartListener;
import org.eclipse.jface.action.IStatusLineManager;
import org.eclipse.jface.action.StatusLineContributionItem;
import org.eclipse.jface.dialogs.ErrorDialog;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.dialogs.ProgressMonitorDialog;
import org.eclipse.jface.operation.IRunnableWithProgress;
import org.eclipse.jface.viewers.ILabelProviderListener;
import org.eclipse.jface.viewers.ISelectionChangedListener;
import org.eclipse.jface.viewers.IStructuredContentProvider;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.ITableLabelProvider;
import org.eclipse.jface.viewers.SelectionChangedEvent;
import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.jface.viewers.TableViewerColumn;
import org.eclipse.jface.viewers.Viewer;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.SashForm;
import org.eclipse.swt.events.MenuEvent;
import org.eclipse.swt.events.MenuListener;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.MenuItem;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableColumn;
import org.eclipse.swt.widgets.Text;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class SubmissionHistoryView {

	private static final Logger logger = LoggerFactory.getLogger(SubmissionHistoryView.class);

	/**
	 * Set by setActiveLogin whenever the optional ACTIVE_LOGIN context value changes, so it may be
	 * null.
	 */
	UserLoginInfo activeLogin;
	@Inject
	@Named(IServiceConstants.ACTIVE_SHELL)
	private Shell activeShell;

	@Inject
	MApplication application;
	SashForm container;

	/**
	 * Assigned only by refreshHistory; stopUpdate interrupts this thread if it is still alive.
	 */
	Thread currentRefreshThread = null;

	/**
	 * Stays null until resolveAction first runs; after that it is the application context, and a
	 * user change clears its activeDiagnoseRequest value.
	 */
	IEclipseContext expertSubContext = null;

	/**
	 * Optional service that may be null; the Resolve menu item is only created when it is present,
	 * so resolveAction can call it without a check.
	 */
	@Inject
	@Optional
	IExpertSystemAPI expertSystem;

	/**
	 * Optional service that may be null; menuShown disables the FTP menu item in that case.
	 */
	@Inject
	@Optional
	IFTPBrowser ftp;

	/**
	 * Cleared when this part is deactivated or hidden, and set again when it becomes visible.
	 */
	boolean isVisable = true;
	Text lastLog = null;

	@Inject
	IStatusLineManager manager;

	@Inject
	private MPart part;

	IPartListener partListener;
	Workflow preSelectedPipeline = null;
	WorkflowVis preWorkflowVis = null;
	/**
	 * Created on first activation; the menu handlers and status runnables call setText on it
	 * without a null check, so they rely on gettingActivated having run.
	 */
	StatusLineContributionItem statusLine = null;
	IProgressMonitor statusProgressMoniter;
	@Inject
	SubmissionHistoryManager submissionHistoryManager;
	private Table table;
	TableViewer tableViewer;
	TrackingComposite trackerPart;
	@Inject
	UISynchronize uiSync;
	/**
	 * Created in gettingActivated; before that it is null, which is why the part listener and
	 * dispose check it.
	 */
	SubmissionHistoryUpdator updator;
	@Inject
	private UserManager userManager;

	/**
	 * Sash weights saved just before the tracker panel changes; null means an equal 1:1 split.
	 */
	int[] weights = null;
	@Inject
	IWorkflowManager workflowManager;

	public SubmissionHistoryView() {
	}

	/**
	 * Create contents of the view part.
	 */

	@PostConstruct
	public void createPartControl(Composite parent, EPartService partService, MApplication app) {
		// Publishes this instance in the application context under its own class, so other code
		// can look the view up by type.
		app.getContext().set(SubmissionHistoryView.class, this);
		// Vertical sash: the table is added first and sits on top, and the tracking composite is
		// added second and sits below it.
		container = new SashForm(parent, SWT.VERTICAL);
		createActions();
		initializeToolBar();
		initializeMenu();

		tableViewer = new TableViewer(container, SWT.BORDER | SWT.FULL_SELECTION | SWT.MULTI | SWT.H_SCROLL
				| SWT.V_SCROLL | SWT.VIRTUAL);
		table = tableViewer.getTable();
		table.setLinesVisible(true);
		table.setHeaderVisible(true);
		setupTable();

		trackerPart = new TrackingComposite(container, SWT.NONE);
		// The listener receives events for every part, so each callback compares against this
		// view's injected MPart before acting.
		partListener = new IPartListener() {

			@Override
			public void partActivated(MPart part) {
				if (part == SubmissionHistoryView.this.part)
					gettingActivated();
			}

			@Override
			public void partBroughtToTop(MPart part) {
			}

			@Override
			public void partDeactivated(MPart part) {
				if (part == SubmissionHistoryView.this.part) {
					isVisable = false;
				}
			}

			@Override
			public void partHidden(MPart part) {
				if (part == SubmissionHistoryView.this.part) {
					isVisable = false;
					// The updater does not exist until the first activation, so hiding the part
					// before then only clears the flag.
					if (updator != null) {
						updator.stop();
					}
				}
			}

			@Override
			public void partVisible(MPart part) {
				if (part == SubmissionHistoryView.this.part) {
					isVisable = true;
					if (updator != null) {
						updator.start();
					}
				}
			}
		};

		partService.addPartListener(partListener);

		// Called after both children exist, because SashForm.setWeights needs one weight per
		// child; here that is two.
		container.setWeights(new int[] { 1, 1 });
	}

	/**
	 * Guards gettingActivated so its setup runs once, whether it is reached through part
	 * activation or through updator().
	 */
	boolean initialed = false;

	/**
	 * One-time lazy setup on first activation. It adds the status line item, loads history only if
	 * a user is logged in, creates the updater, registers a user-change listener, fills the table
	 * and starts the updater. The listener is added only here, so a view that is never activated
	 * never reacts to user changes.
	 */
	private void gettingActivated() {
		if (!initialed) {
			initialed = true;
			// The status line item uses the id "TStatus" and a width of 200 characters.
			statusLine = new StatusLineContributionItem("TStatus", 200);
			this.manager.add(statusLine);
			this.manager.update(true);
			if (userManager.isLogin()) {
				this.manager.setMessage(SharedImages.ACCEPT, "Connection Ok");
				submissionHistoryManager.loadCurrentUserHistory(false, true);
			} else {
				this.manager.setErrorMessage(SharedImages.ERROR, "No active connection");
			}

			updator = new SubmissionHistoryUpdator(this);

			// When the user switches, userChanging writes the outgoing user's history to disk
			// under the manager lock. userChanged then empties the table and tracker on the UI
			// thread and reloads and syncs the new user's history on a fresh thread.
			UserNotifyListener userNotifyListener = new UserNotifyListener() {

				@Override
				public void userChanged() {

					uiSync.asyncExec(new Runnable() {

						@Override
						public void run() {
							// The runnable may run after the part is closed; skipping it then
							// avoids touching disposed widgets.
							if (container.isDisposed())
								return;
							if (expertSubContext != null) // Remove current context
								expertSubContext.set("activeDiagnoseRequest", null);

							tableViewer.setInput(null);
							tableViewer.refresh();
							// Passing null makes selectedEntryChanged clear the tracker panel.
							selectedEntryChanged(null);
						}
					});

					// Loading and syncing run off the UI thread. The load takes the manager lock
					// and releases it before updateSubmissionHistory takes it again for the sync.
					Thread newThread = new Thread(new Runnable() {

						@Override
						public void run() {
							synchronized (submissionHistoryManager) {
								submissionHistoryManager.loadCurrentUserHistory(true, false);
							}
							updateSubmissionHistory();
						}
					});
					newThread.start();

				}

				@Override
				public void userChanging() {
					synchronized (submissionHistoryManager) {
						submissionHistoryManager.saveUserHistoryToDisk();
					}
				}

			};
			userManager.addUserNotiferList(userNotifyListener);

			// Shows whatever history is already loaded right away, before the updater's first
			// cycle.
			refreshTable();
			updator.start();
		}
	}

	/**
	 * Removes the part listener, stops the updater and takes the status item off the shared status
	 * line. History is not written to disk here; that happens in save.
	 */
	@PreDestroy
	public void dispose(EPartService partService) {
		partService.removePartListener(partListener);
		if (updator != null) {
			updator.stop();
		}
		if (statusLine != null) {
			manager.remove(statusLine);
			manager.update(true);
		}
	}

	/**
	 * Stops the updater, then writes history to disk while holding the manager lock, so the write
	 * cannot overlap a sync, delete or stop that holds the same lock.
	 */
	@PersistState
	public void save() {
		if (this.updator != null) {
			this.updator.stop();
		}
		synchronized (submissionHistoryManager) {
			submissionHistoryManager.saveUserHistoryToDisk();
		}
	}

	private void createActions() {
	}

	/**
	 * Used by the Edit && Restart menu item after initTask has restored the job's variables.
	 */
	private void editAndSubmit(WorkflowJob job) {
		try {
			IEclipseContext varContext = EclipseContextFactory.create();
			// The handler opens the jobs view; the job is then set in that view's own context, so
			// later jobs views do not get it. Any failure is only printed.
			varContext.setParent(application.getContext());
			ContextInjectionFactory.invoke(new OpenJobsMainViewHandler(), Execute.class, application.getContext());
			application.getContext().get(EPartService.class).findPart(WorkflowUI.JOBS_MAIN_VIEW_ID).getContext()
					.set(WorkflowJob.class, job);

		} catch (Exception e) {
			e.printStackTrace(System.err);
		}
	}

	/**
	 * Initialize the menu.
	 */
	private void initializeMenu() {

	}

	/**
	 * Initialize the toolbar.
	 */
	private void initializeToolBar() {
	}

	/**
	 * Restores the variables of a previous run into the job and sets up the
	 * restart counter and name.
	 */
	private void initTask(WorkflowJob job, SubmissionHistoryEntry entry) {
		// Restores the job's inputs from the Info log lines of the earlier run, then sets the
		// restart number and the new custom name.
		int nRestart = 0;

		String taskIntenalId = entry.getTaskInternalId();
		// The restarted job takes the internal id of the history entry it comes from.
		job.setJobId(taskIntenalId);

		WorkflowJob.createPrevoiusJobNameVar(job);
		for (ITrackerInfo info : entry.getTrackInfo().getTrackerInfoEntries()) {
			if (info instanceof TrackerInfoEntry) {
				if (((TrackerInfoEntry) info).getEventtype() == Tracking.TrackEventType.Info) {
					System.out.print(info);
					// Info entries are cast to InfoTrackEvent here. Process-type info lines are
					// skipped because they carry no variable values.
					if (((InfoTrackEvent) info).getInfoType() == Tracking.TrackInfoType.Process) {
						continue;
					}

					// Info messages are read as KEY=VALUE, split at the first "=", and only keys
					// containing a dot are applied. The second dot-separated segment of the key
					// names the job variable.
					String varKeyValue = info.getLogMsg();
					String[] tokens = varKeyValue.split("=", 2);
					if (tokens.length > 1) {
						String varFullKey = tokens[0];
						String varValue = tokens[1];
						if (varFullKey.contains(".")) {
							// Example: the log line "X.INPUT_FILE=a;b" gives key segment
							// INPUT_FILE and value "a;b". The second segment must name a variable
							// of the job, because the lookup result is used without a null check.
							String[] varKeys = varFullKey.split("\\.");
							JobVariable jobVariable = job.getVariable(varKeys[1]);
							// Output variables are never restored, so a restart computes them
							// again instead of reusing the old results.
							if (jobVariable.getDescVarRole() == VariableDescriptor.VariableRole.Output) {
								continue;
							}
							// Semicolons in the logged value become newlines again, so "a;b" is
							// stored as "a\nb".
							varValue = varValue.replace(";", "\n");

							jobVariable.setValue(varValue);
							if ("PREVIOUS_JOB_RESTART".equals(varKeys[1])) {
								// The previous restart count comes from the log; a value that is
								// not a number throws NumberFormatException out of initTask.
								nRestart = Integer.parseInt(varValue);
							}
						}

					}
				}
			}
		}
		// Example: a first restart logs no PREVIOUS_JOB_RESTART, so nRestart goes from 0 to 1 and
		// the name becomes the custom name plus ".R1", for instance "run.R1".
		nRestart++;

		String name = job.getValue("INPUT_CUSTOM_JOB_NAME");
		if (nRestart > 1) {
			// For later restarts the base name comes from PREVIOUS_JOB_NAME, cut at its last dot.
			// "run.R1" becomes "run", giving "run.R2"; a name with no dot is kept whole.
			name = job.getValue("PREVIOUS_JOB_NAME");
			int indexR = name.lastIndexOf(".");
			if (indexR != -1)
				name = name.substring(0, indexR);
		}

		job.setValue("INPUT_CUSTOM_JOB_NAME", name + ".R" + nRestart);
		job.setValue("PREVIOUS_JOB_RESTART", (nRestart + ""));
		// This is overwritten only after the name has been built, because the block above reads
		// the value restored from the log.
		job.setValue("PREVIOUS_JOB_NAME", entry.getTaskName());
		job.setValue("PREVIOUS_JOB_TIMESTAMP", (entry.getSubmissionTimeStamp() + ""));
	}

	/**
	 * Sync the history and refresh the table
	 * 
	 */
	@Deprecated
	protected void refreshHistory(final boolean redo) {

		try {

			currentRefreshThread = Thread.currentThread();
			Display.getDefault().asyncExec(new Runnable() {

				@Override
				public void run() {
					if (container.isDisposed())
						return;
					statusLine.setText("Updating Track Information");
					manager.getProgressMonitor().beginTask("Updating", IProgressMonitor.UNKNOWN);
				}
			});



			synchronized (submissionHistoryManager) {

				// While this sleep runs, every other block that locks the manager waits. An
				// interrupt from stopUpdate ends the sleep with InterruptedException, which the
				// catch below handles.
				Thread.sleep(8000);
				submissionHistoryManager.sync();
			}

			Display.getDefault().asyncExec(new Runnable() {

				@Override
				public void run() {
					if (container.isDisposed())
						return;
					refreshTable();
					statusLine.setText("");
					manager.getProgressMonitor().done();
				}
			});

		} catch (Exception ex) {

			System.out.println("Can not Sync History");
			ex.printStackTrace();
			// The failure path resets the status text and progress monitor, and skips the table
			// refresh.
			Display.getDefault().asyncExec(new Runnable() {

				@Override
				public void run() {
					statusLine.setText("");
					manager.getProgressMonitor().done();
				}
			});
			ex.printStackTrace();
		}
	}

	/**
	 * Reapplies the saved sash weights, or an equal split if none were saved, then forces a layout
	 * so the tracker panel is resized after its content changes.
	 */
	private void refreshLayout() {
		if (weights == null) {
			container.setWeights(new int[] { 1, 1 });
		} else {
			container.setWeights(weights);
		}
		container.layout(true);
	}

	/**
	 * refresh the table
	 * 
	 */
	private void refreshTable() {
		// Selection is saved by row index, not by entry. If entries are added or removed above a
		// selected row, the selection lands on a different entry after the input is reset.
		int[] selectedIndeces = table.getSelectionIndices();
		// The new input is the manager's entry set, and the content provider shows it as a sorted
		// array.
		tableViewer.setInput(submissionHistoryManager.getUserSubmissionHistory().getSubmissionHistoryEntries());

		if (selectedIndeces != null)
			table.setSelection(selectedIndeces);

		tableViewer.refresh();
		// Only the first selected entry is shown in the tracker panel; with no selection the panel
		// keeps what it showed before.
		IStructuredSelection selection = (IStructuredSelection) tableViewer.getSelection();
		SubmissionHistoryEntry entry = (SubmissionHistoryEntry) selection.getFirstElement();
		if (entry != null) {
			selectedEntryChanged(entry);
		}

		tableViewer.getTable().layout();
		// Packs only the last column, Path, to fit its content after the refresh.
		tableViewer.getTable().getColumn(tableViewer.getTable().getColumnCount() - 1).pack();
	}

	/**
	 * For Job entries it rebuilds a WorkflowJob and attaches a TaskTracker to the entry before
	 * handing it to the expert system; pipeline entries are submitted as they are. Callers reach
	 * this only when expertSystem is non-null.
	 */
	protected void resolveAction(SubmissionHistoryEntry entry) {
		TaskTracker tracker = null;
		if (entry.getTaskType() == SubmissionHistoryEntry.TaskType.Job) {
			WorkflowJob workflowjob = submissionHistoryManager.createJobInstance(entry);
			tracker = TaskTracker.toTaskTracker(workflowjob, entry);
			entry.setTracker(tracker);
		}
		if (expertSubContext == null) {
			expertSubContext = application.getContext();
		}
		expertSystem.submit(entry);
	}

	/**
	 * Reads the current weights first, so a split the user has dragged survives the relayout in
	 * refreshLayout.
	 */
	protected void selectedEntryChanged(SubmissionHistoryEntry entry) {

		weights = container.getWeights();

		if (entry != null) {

			trackerPart.setEntry(workflowManager, entry);

		} else {

			trackerPart.clearTracker();
		}
		refreshLayout();
	}

	@Inject
	public void setActiveLogin(@Optional @Named("ACTIVE_LOGIN") UserLoginInfo activeLogin) {

		this.activeLogin = activeLogin;

	}

	/**
	 * Set the focus to control
	 */
	@Focus
	public void setFocus() {

	}

	/**
	 * Builds seven columns whose order must match the column indices used by the label provider: 0
	 * Date, 1 Name, 2 Type, 3 Finish Time, 4 Last Time Updated, 5 Status, 6 Path. It then builds
	 * the context menu and the content, label and selection wiring.
	 */
	void setupTable() {
		TableColumn tblclmn;
		TableViewerColumn tableViewerColumn;
		tableViewerColumn = new TableViewerColumn(tableViewer, SWT.NONE);
		tblclmn = tableViewerColumn.getColumn();
		tblclmn.setText("Date");
		tblclmn.setWidth(150);
		tblclmn.setResizable(true);
		tblclmn.setMoveable(false);
		tblclmn.setAlignment(SWT.CENTER);

		tableViewerColumn = new TableViewerColumn(tableViewer, SWT.NONE);
		tblclmn = tableViewerColumn.getColumn();
		tblclmn.setText("Name");
		tblclmn.setWidth(150);
		tblclmn.setResizable(true);
		tblclmn.setMoveable(false);
		tblclmn.setAlignment(SWT.CENTER);

		tableViewerColumn = new TableViewerColumn(tableViewer, SWT.NONE);
		tblclmn = tableViewerColumn.getColumn();
		tblclmn.setText("Type");
		tblclmn.setWidth(150);
		tblclmn.setResizable(true);
		tblclmn.setMoveable(false);
		tblclmn.setAlignment(SWT.CENTER);

		tableViewerColumn = new TableViewerColumn(tableViewer, SWT.PUSH);
		tblclmn = tableViewerColumn.getColumn();
		tblclmn.setText("Finish Time");
		tblclmn.setWidth(100);
		tblclmn.setResizable(true);
		tblclmn.setMoveable(false);
		tblclmn.setAlignment(SWT.CENTER);

		tableViewerColumn = new TableViewerColumn(tableViewer, SWT.PUSH);
		tblclmn = tableViewerColumn.getColumn();
		tblclmn.setText("Last Time Updated");
		tblclmn.setWidth(100);
		tblclmn.setResizable(true);
		tblclmn.setMoveable(false);
		tblclmn.setAlignment(SWT.CENTER);

		tableViewerColumn = new TableViewerColumn(tableViewer, SWT.PUSH);
		tblclmn = tableViewerColumn.getColumn();
		tblclmn.setText("Status");
		tblclmn.setWidth(100);
		tblclmn.setResizable(true);
		tblclmn.setMoveable(false);
		tblclmn.setAlignment(SWT.CENTER);

		tableViewerColumn = new TableViewerColumn(tableViewer, SWT.PUSH);
		tblclmn = tableViewerColumn.getColumn();
		tblclmn.setText("Path");
		tblclmn.setWidth(100);
		tblclmn.setResizable(true);
		tblclmn.setMoveable(false);
		tblclmn.setAlignment(SWT.LEFT);

		final Menu menu = new Menu(table);
		table.setMenu(menu);
		MenuItem mntmOpenFTP = new MenuItem(menu, SWT.NONE);
		mntmOpenFTP.addSelectionListener(new SelectionAdapter() {

			@Override
			public void widgetSelected(SelectionEvent e) {

				manager.setMessage("select ftp");
				statusLine.setText("select ftp2");
				statusLine.setVisible(true);
				// Being logged out only sets an error message; the handler still goes on to try
				// the FTP lookup.
				if (!userManager.isLogin())
					manager.setErrorMessage(SharedImages.ERROR, "Not Connected");

				IStructuredSelection selection = (IStructuredSelection) tableViewer.getSelection();
				SubmissionHistoryEntry entry = (SubmissionHistoryEntry) selection.getFirstElement();
				if (entry != null) {
					String path = entry.getScriptFolderPath();
					boolean failOpen = false;

					// A null result means the folder path could not be mapped on the server.
					// Pipeline entries add their task name as a subfolder.
					path = PipelineUtils.sanitizeFTPFilePath(userManager.getHostPathManager().getUserHomePath(), path,
							userManager.getIsChRooted());
					if (path != null && entry.getTaskType() == SubmissionHistoryEntry.TaskType.Pipeline) {
						path = path + "/" + entry.getTaskName();
					}

					if (path != null) {
						try {
							// A false return or any exception from the browser counts as a failure
							// and leads to the warning dialog below.
							failOpen = !ftp.selectPath(path);
						} catch (Exception ex) {
							failOpen = true;
							ex.printStackTrace();
						}
					} else
						failOpen = true;

					if (failOpen) {

						MessageDialog.openWarning(activeShell, Constants.MODULE_NAME,
								"Can not locate the directory in the server. It could be deleted or renamed.");

					}

				}

			}
		});
		mntmOpenFTP.setText("Select In FTP Explorer");

		MenuItem mntmViewReport = new MenuItem(menu, SWT.NONE);
		mntmViewReport.addSelectionListener(new SelectionAdapter() {

			@Override
			public void widgetSelected(SelectionEvent e) {
				// menuShown enables this only when exactly one entry is selected and that entry is
				// not running and has succeeded.
				submissionHistoryManager.viewReport((SubmissionHistoryEntry) tableViewer.getStructuredSelection().getFirstElement());
			}
		});
		mntmViewReport.setText("View Report");
		mntmViewReport.setEnabled(true);

		new MenuItem(menu, SWT.SEPARATOR);

		MenuItem mntmRefresh = new MenuItem(menu, SWT.NONE);
		mntmRefresh.addSelectionListener(new SelectionAdapter() {

			@Override
			public void widgetSelected(SelectionEvent e) {
				// Triggers an update cycle; updator is null until the first activation.
				updator.start();

			}
		});
		mntmRefresh.setText("Refresh");

		MenuItem mntmClear = new MenuItem(menu, SWT.NONE);
		mntmClear.setText("Clear All");

		mntmClear.addSelectionListener(new SelectionListener() {

			@Override
			public void widgetDefaultSelected(final SelectionEvent e) {
			}

			@Override
			public void widgetSelected(SelectionEvent e) {
				// Only entries that are not running are collected, so Clear All keeps any running
				// task.
				ArrayList<SubmissionHistoryEntry> entries = new ArrayList<SubmissionHistoryEntry>();
				for (SubmissionHistoryEntry entry : submissionHistoryManager.getUserSubmissionHistory()
						.getSubmissionHistoryEntries()) {
					if (entry.isNotRunning()) {
						entries.add(entry);
					}
				}
				if (entries.size() > 0) {

					IRunnableWithProgress runnable = new IRunnableWithProgress() {

						@Override
						public void run(IProgressMonitor monitor) throws InvocationTargetException, InterruptedException {
							monitor.beginTask("Clearing History", IProgressMonitor.UNKNOWN);

							synchronized (submissionHistoryManager) {
								submissionHistoryManager.getUserSubmissionHistory().delete(entries);
							}
						}

					};
					try {
						// Runs the deletion on a separate thread with a modal dialog that cannot
						// be cancelled, and blocks until it finishes. The table refresh and
						// tracker reset happen only if no exception is thrown.
						new ProgressMonitorDialog(activeShell).run(true, false, runnable);
						tableViewer.refresh();
						selectedEntryChanged(null);
					} catch (InvocationTargetException ev) {
						ev.printStackTrace();
					} catch (InterruptedException e1) {
						e1.printStackTrace();
					}
				}

			}
		});

		new MenuItem(menu, SWT.SEPARATOR);

		MenuItem mntmDelete = new MenuItem(menu, SWT.NONE);
		mntmDelete.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {

				IStructuredSelection selection = (IStructuredSelection) tableViewer.getSelection();

				final ArrayList<SubmissionHistoryEntry> entries = new ArrayList<SubmissionHistoryEntry>();

				// All-or-nothing: if any selected entry is still running, a warning is shown and
				// nothing is deleted.
				for (Object objectEntry : selection.toList()) {
					SubmissionHistoryEntry entry = (SubmissionHistoryEntry) objectEntry;
					if (entry.isNotRunning()) {
						entries.add(entry);
					} else {
						MessageDialog.openWarning(activeShell, Constants.MODULE_NAME, "Can not delete a running task.");
						return;
					}

				}
				if (entries.size() > 0) {

					IRunnableWithProgress runnable = new IRunnableWithProgress() {

						@Override
						public void run(IProgressMonitor monitor) throws InvocationTargetException, InterruptedException {
							monitor.beginTask("Deleting Selected Items", IProgressMonitor.UNKNOWN);

							synchronized (submissionHistoryManager) {
								submissionHistoryManager.getUserSubmissionHistory().delete(entries);
							}
						}

					};
					try {
						new ProgressMonitorDialog(activeShell).run(true, false, runnable);
						tableViewer.refresh();
						selectedEntryChanged(null);

					} catch (InvocationTargetException ev) {
						ev.printStackTrace();
					} catch (InterruptedException e1) {
						e1.printStackTrace();
					}
				}
			}

		});
		mntmDelete.setText("Delete");

		MenuItem mntmCancel = new MenuItem(menu, SWT.NONE);
		mntmCancel.setText("Cancel");
		mntmCancel.addSelectionListener(new SelectionListener() {

			@Override
			public void widgetDefaultSelected(SelectionEvent e) {
			}

			@Override
			public void widgetSelected(SelectionEvent e) {

				IStructuredSelection selection = (IStructuredSelection) tableViewer.getSelection();
				SubmissionHistoryEntry entry = (SubmissionHistoryEntry) selection.getFirstElement();
				if (entry != null) {
					// Cancel acts only on the first selected entry, and only while it is running.
					if (!entry.isNotRunning()) {
						final SubmissionHistoryEntry finalEntry = entry;
						IRunnableWithProgress runnable = new IRunnableWithProgress() {

							@Override
							public void run(IProgressMonitor monitor) throws InvocationTargetException, InterruptedException {
								monitor.beginTask("Stoping " + entry.getTaskName(), IProgressMonitor.UNKNOWN);

								synchronized (submissionHistoryManager) {
									submissionHistoryManager.getUserSubmissionHistory().stop(finalEntry);
								}
							}

						};
						try {
							new ProgressMonitorDialog(activeShell).run(true, false, runnable);
							tableViewer.refresh();

						} catch (InvocationTargetException ev) {
							ev.printStackTrace();
						} catch (InterruptedException e1) {
							e1.printStackTrace();
						}
					}
				}
			}

		});

		// The menu's fixed items are relabelled and enabled each time it opens, and the
		// job-specific items are disposed and recreated to match the selection.
		menu.addMenuListener(new MenuListener() {

			MenuItem editRestartItem = null;

			MenuItem restartItem = null;
			MenuItem seperator = null;
			MenuItem mntmExpertSystem = null;

			// Adds items only for Job entries: a separator, then Restart and Edit && Restart when
			// the job is not running, and Resolve when its status is Failed or Warning and an
			// expert system is present.
			private void addDynItems(SubmissionHistoryEntry entry) {
				if (entry.getTaskType() == SubmissionHistoryEntry.TaskType.Job) {
					seperator = new MenuItem(menu, SWT.SEPARATOR);

					if (entry.isNotRunning()) {
						restartItem = new MenuItem(menu, SWT.NONE);
						restartItem.setText("Restart");
						restartItem.addSelectionListener(new SelectionListener() {

							@Override
							public void widgetDefaultSelected(SelectionEvent e) {
							}

							@Override
							public void widgetSelected(SelectionEvent e) {

								// The restart job comes from the workflow manager; initTask then
								// restores the old inputs and sets the restart name before it is
								// submitted.
								WorkflowJob job = workflowManager.restart(entry);
								initTask(job, entry);
								submitJob(job);

							}
						});

						editRestartItem = new MenuItem(menu, SWT.NONE);
						// SWT treats a single & as a mnemonic marker, so && is needed to show a
						// literal ampersand.
						editRestartItem.setText("Edit && Restart");
						editRestartItem.addSelectionListener(new SelectionListener() {

							@Override
							public void widgetDefaultSelected(SelectionEvent e) {
							}

							@Override
							public void widgetSelected(SelectionEvent e) {

								WorkflowJob job = workflowManager.restart(entry);
								initTask(job, entry);
								editAndSubmit(job);
							}

						});
					}
					if (entry.getStatus() == ExecStatus.Failed || entry.getStatus() == ExecStatus.Warning) {

						if (expertSystem != null) {
							mntmExpertSystem = new MenuItem(menu, SWT.NONE);
							mntmExpertSystem.setText("Resolve");
							mntmExpertSystem.addSelectionListener(new SelectionListener() {

								@Override
								public void widgetDefaultSelected(SelectionEvent e) {
								}

								@Override
								public void widgetSelected(SelectionEvent e) {
									IStructuredSelection selection = (IStructuredSelection) tableViewer.getSelection();
									List<?> entries = selection.toList();

									if (entries.size() != 0) {
										SubmissionHistoryEntry entry = (SubmissionHistoryEntry) entries.get(0);
										resolveAction(entry);
									}
								}
							});
						}
					}

				}
			}

			@Override
			public void menuHidden(MenuEvent e) {
			}

			@Override
			public void menuShown(MenuEvent e) {
				// Disposes the items made on the previous opening before new ones are added, so
				// items do not pile up.
				remove();
				mntmCancel.setText("Cancel");
				mntmDelete.setText("Delete");
				mntmDelete.setEnabled(true);
				mntmCancel.setEnabled(true);

				if (ftp == null) {
					mntmOpenFTP.setEnabled(false);
				} else {
					mntmOpenFTP.setEnabled(true);
				}

				mntmViewReport.setEnabled(false);

				try {
					IStructuredSelection selection = (IStructuredSelection) tableViewer.getSelection();

					List<?> entries = selection.toList();
					// With several entries selected, Delete covers them all and Cancel is
					// disabled. No dynamic items are added, because those only apply to one entry.
					if (entries.size() > 1) {
						mntmDelete.setText("Delete All Selected");
						mntmCancel.setText("Cancel");
						mntmCancel.setEnabled(false);

					} else if (entries.size() == 0) {
						mntmDelete.setEnabled(false);
						mntmCancel.setEnabled(false);
					} else {
						// With one entry selected, a finished entry can be deleted (and its report
						// viewed if it succeeded), while a running entry can only be cancelled.
						SubmissionHistoryEntry entry = (SubmissionHistoryEntry) entries.get(0);
						if (entry.isNotRunning()) {
							mntmCancel.setEnabled(false);
							mntmDelete.setText("Delete [" + entry.getTaskName() + "]");
							if (entry.isSucceed()) {
								mntmViewReport.setEnabled(true);
							}
						} else {
							mntmDelete.setEnabled(false);
							mntmCancel.setEnabled(true);
							mntmCancel.setText("Cancel [" + entry.getTaskName() + "]");
						}
						addDynItems(entry);
					}

				} catch (Exception ex) {
					ex.printStackTrace();
				}
			}

			private void remove() {
				if (seperator != null)
					seperator.dispose();
				if (restartItem != null)
					restartItem.dispose();

				if (mntmExpertSystem != null)
					mntmExpertSystem.dispose();

				if (editRestartItem != null)
					editRestartItem.dispose();
			}

		});
		tableViewer.setContentProvider(new IStructuredContentProvider() {

			@Override
			public void dispose() {
			}

			@Override
			public Object[] getElements(Object inputElement) {

				// The input must be a Set of SubmissionHistoryEntry. Each call copies it to an
				// array and sorts it by the entries' natural ordering.
				final Set<?> entries = (Set<?>) inputElement;
				SubmissionHistoryEntry[] allList = entries.toArray(new SubmissionHistoryEntry[entries.size()]);
				Arrays.sort(allList);
				return allList;
			}

			@Override
			public void inputChanged(Viewer viewer, Object oldInput, Object newInput) {
			}
		});
		tableViewer.setLabelProvider(new ITableLabelProvider() {

			@Override
			public void addListener(ILabelProviderListener listener) {
			}

			@Override
			public void dispose() {
			}

			@Override
			public Image getColumnImage(Object element, int columnIndex) {

				SubmissionHistoryEntry entry = ((SubmissionHistoryEntry) element);

				// Only columns 2, 5 and 6 get icons. A status outside the six handled values falls
				// through and gets no icon.
				if (columnIndex == 2) {
					if (entry.getTaskType() == SubmissionHistoryEntry.TaskType.Job)
						return SharedImages.PROCESS;
					else
						return SharedImages.WORKFLOW;
				} else if (columnIndex == 5) {
					if (entry.getStatus() == ExecStatus.Finished)
						return SharedImages.ACCEPT;
					else if (entry.getStatus() == ExecStatus.Failed)
						return SharedImages.ERROR;
					else if (entry.getStatus() == ExecStatus.Running)
						return SharedImages.RUNNING;
					else if (entry.getStatus() == ExecStatus.Warning)
						return SharedImages.WARNNING_YELLOW;
					else if (entry.getStatus() == ExecStatus.Paused)
						return SharedImages.RUNNING;
					else if (entry.getStatus() == ExecStatus.Canceled)
						return SharedImages.CANCEL;
				} else if (columnIndex == 6)
					return SharedImages.FOLDER;

				return null;
			}

			@Override
			public String getColumnText(Object element, int columnIndex) {

				SubmissionHistoryEntry entry = ((SubmissionHistoryEntry) element);

				switch (columnIndex) {
				case 0:
					return entry.getSubmissionTime();
				case 1:
					return entry.getTaskName();
				case 2:
					// Column 2 shows the task type and template id joined by a slash, for example
					// "Job/" followed by the template id.
					return entry.getTaskType().toString() + "/" + entry.getTaskTemplateId();
				case 3:
					return entry.getFinishTime();
				case 4:
					return entry.getLastTimeUpdated();
				case 5:
					return entry.getStatus().toString();
				case 6:
					return entry.getScriptFolderPath();
				default:
					break;
				}
				return null;
			}

			@Override
			public boolean isLabelProperty(Object element, String property) {
				return false;
			}

			@Override
			public void removeListener(ILabelProviderListener listener) {
			}
		});

		// The initial input is whatever the manager holds when the part is created; the first full
		// load happens later, on activation.
		tableViewer.setInput(submissionHistoryManager.getUserSubmissionHistory().getSubmissionHistoryEntries());

		tableViewer.addSelectionChangedListener(new ISelectionChangedListener() {

			@Override
			public void selectionChanged(SelectionChangedEvent event) {
				IStructuredSelection selection = (IStructuredSelection) event.getSelection();
				SubmissionHistoryEntry entry = (SubmissionHistoryEntry) selection.getFirstElement();
				// An empty selection leaves the tracker panel showing the last entry; only the
				// Clear All, Delete and user-change paths clear it.
				if (entry != null)
					selectedEntryChanged(entry);
			}
		});
	}

	@SuppressWarnings("unused")
	private IStatus Status_error(String msg, Exception ex) {
		return new Status(Status.ERROR, getClass(), msg, ex) {
		};
	}

	/**
	 * This affects only the thread recorded by refreshHistory; it does not stop a sync started by
	 * updateSubmissionHistory.
	 */
	protected void stopUpdate() {
		if (currentRefreshThread != null) {
			System.out.println("stopUpdate ");
			if (currentRefreshThread.isAlive()) {
				System.out.println("stopUpdate Stoping.1");
				currentRefreshThread.interrupt();
				System.out.println("stopUpdate Stoping.2");
			}
		}
	}

	/**
	 * Submit current job to compute manager
	 * 
	 * @return true if the job was submitted
	 */
	private boolean submitJob(WorkflowJob workflowJob) {
		
		IValidationResult res = workflowManager.submitWorkflowJob(workflowJob);
		// On success it starts the updater so the new submission shows up in the table; on failure
		// the validation result is turned into an error status for the dialog.
		if (res.isOK()) {
			MessageDialog.openInformation(activeShell, workflowJob.getFriendlyName(),
					workflowJob.getFriendlyName() + " Job launched successfully.");
			updator.start();
		} else {
			ErrorDialog.openError(activeShell, workflowJob.getFriendlyName(),
					"Can not run current Task. Please review and edit it before submiting it", this.createMultiStatus(res));
		}
		return res.isOK();

	}

	/**
	 * A multi-validation result becomes a MultiStatus with one child Status for each child result;
	 * any other result becomes a single Status with the same severity, code, message and
	 * exception.
	 */
	private IStatus createMultiStatus(IValidationResult res) {
		if (res.isMultiValidation()) {
			MultiStatus ms = new MultiStatus(getClass(), res.getCode(), res.getMessage(), res.getException());
			for (IValidationResult vs : res.getChildren()) {
				ms.add(new Status(vs.getSeverity(), getClass(), vs.getCode(), vs.getMessage(), vs.getException()));
			}
			Throwable ex = res.getException();
			return ms;
		}
		return new Status(res.getSeverity(), getClass(), res.getCode(), res.getMessage(), res.getException());
	}

	/**
	 * Set by the first UI runnable in updateSubmissionHistory and read by the later ones. They all
	 * run on the UI thread in queue order, so the read sees the value that was set.
	 */
	IProgressMonitor monitor = null;

	/**
	 * Called from background threads, such as the thread started on user change. A sync failure is
	 * logged and shown as a retry message in the status line instead of a dialog.
	 */
	public void updateSubmissionHistory() {
		logger.debug("Updating History : updateSubmissionHistory");
		// The manager lock is held for the whole sync. The UI-thread steps are queued with
		// asyncExec and run in order, so this thread never waits for the UI thread while it holds
		// the lock.
		synchronized (submissionHistoryManager) {
			logger.debug("Updating History : pre refresh");
			try {
				uiSync.asyncExec(new Runnable() {

					@Override
					public void run() {
						if (container.isDisposed())
							return;
						statusLine.setText("Updating Track Information");
						monitor = manager.getProgressMonitor();
						monitor.beginTask("Updating", IProgressMonitor.UNKNOWN);
					}
				});

				submissionHistoryManager.sync();
			

				uiSync.asyncExec(new Runnable() {

					@Override
					public void run() {
						if (container.isDisposed())
							return;
						refreshTable();
						statusLine.setText("");
						if (monitor != null)
							monitor.done();
					}
				});
			} catch (Exception ex) {
				ex.printStackTrace();
				logger.error("Can not Sync History", ex);
				uiSync.asyncExec(new Runnable() {

					@Override
					public void run() {
						if (container.isDisposed())
							return;
						statusLine.setText("Can not Sync History, Please Try again later");
						if (monitor != null)
							monitor.done();
					}
				});
			}
		}
	}

	/**
	 * Loads the history and creates the updater first if the part has not been activated yet.
	 */
	public SubmissionHistoryUpdator updator() {
		// Because of the initialed guard, repeated calls skip the setup and return the same
		// updater.
		gettingActivated();
		return updator;
	}

}
