/*
 * Shows the tracking state of one submission history entry in an SWT composite. The upper sash
 * holds tabbed tables for tasks and raw track events and, for pipeline entries only, a pipeline
 * visualization to their left; the lower pane holds a console log. setEntry is the entry point.
 * adjustView first adds or removes the pipeline panel when the entry's task type changes. The code
 * then either rebuilds the views for a new entry or refreshes them for the same entry while
 * keeping the table selection. Choosing a job in the visualization narrows the tables and log to
 * that job's sub TrackInfo, which is remembered in preSelectedJob until the whole pipeline is
 * chosen again or clearTracker resets everything.
 */
package com.calvetro.workflow.ext;

import com.calvetro.commons.SharedImages;
import com.calvetro.workflow.Tracking.TrackCheckLevels;
import com.calvetro.workflow.Tracking.TrackEventType;
import com.calvetro.workflow.Workflow;
import com.calvetro.workflow.WorkflowJob;
import com.calvetro.workflow.manager.IWorkflowManager;
import com.calvetro.workflow.submissionhistory.RawTrackingLogEntry;
import com.calvetro.workflow.submissionhistory.SubmissionHistoryEntry;
import com.calvetro.workflow.submissionhistory.SubmissionHistoryEntry.TaskType;
import com.calvetro.workflow.tracking.ExecStatus;
import com.calvetro.workflow.tracking.ITrackerInfo;
import com.calvetro.workflow.tracking.TrackInfo;
import com.calvetro.workflow.tracking.TrackerInfoEntry;
import com.calvetro.workflow.tracking.UITaskTrackInfo;
import com.calvetro.workflow.tracking.events.CheckTrackEvent;
import com.calvetro.workflow.ui.WorkflowUI;
import com.calvetro.workflow.ui.widgets.ConsoleLog;
import com.calvetro.workflow.ui.widgets.WorkflowVis;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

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
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.TabFolder;
import org.eclipse.swt.widgets.TabItem;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableColumn;
import org.eclipse.swt.widgets.TableItem;

public class TrackingComposite extends Composite {

    private SashForm topForm;
    private SashForm upperFrom;
    private Group jobHolder;
    private Group tabelCompsite;
    /**
     * Pair of sash weights for the pipeline panel and the event tables. It is saved when the panel
     * is removed and reapplied when the panel is re-created. The initial {1, 2} gives the tables
     * twice the width of the panel.
     */
    int[] upperFromW = new int[]{1, 2};

    ConsoleLog consoleLog;
    WorkflowVis preWorkflowVis;
    TableViewer rawTrackViewer;
    TableViewer taskTableViewer;
    TableColumn tblclmnTasksOrFiles;

    /**
     * Entry currently on screen. setEntry compares it by reference, so only the very same object
     * counts as a refresh.
     */
    private SubmissionHistoryEntry curEntry;

    /**
     * Create the composite.
     */
    public TrackingComposite(Composite parent, int style) {
        super(parent, style);
        setLayout(new FillLayout(SWT.HORIZONTAL));

        // Vertical split: upperFrom with the tables on top and the log folder below, sized equally
        // by the weights set at the end of the constructor.
        topForm = new SashForm(this, SWT.VERTICAL | SWT.BORDER | SWT.SMOOTH);

        // Starts with tabelCompsite as its only child; adjustView inserts jobHolder in front of it
        // for pipeline entries.
        upperFrom = new SashForm(topForm, SWT.BORDER);
        tabelCompsite = new Group(upperFrom, SWT.NONE);
        tabelCompsite.setLayout(new FillLayout());
        tabelCompsite.setText("Track Events : ");

        TabFolder tabFolder = new TabFolder(tabelCompsite, SWT.BOTTOM);
        TabItem taskTab = new TabItem(tabFolder, SWT.NONE);
        taskTab.setText("Tasks");
        Composite taskTableComosite = new Composite(tabFolder, SWT.NONE);
        createTaskTable(taskTableComosite);
        taskTab.setControl(taskTableComosite);
        taskTab.setImage(SharedImages.DEFAULTEDITOR);

        TabItem warningTab = new TabItem(tabFolder, SWT.NONE);
        warningTab.setText("Warning");
        warningTab.setImage(SharedImages.LOG_WARNNING);

        TabItem rawTrackTab = new TabItem(tabFolder, SWT.NONE);
        rawTrackTab.setText("Raw Track");
        Composite rawTrackComosite = new Composite(tabFolder, SWT.NONE);
        createRawTrackTable(rawTrackComosite);
        rawTrackTab.setControl(rawTrackComosite);
        rawTrackTab.setImage(SharedImages.FILE);

        // One weight because the sash has one child at this point. SashForm rejects a weights
        // array whose length differs from its child count.
        upperFrom.setWeights(new int[]{1});

        TabFolder logFolder = new TabFolder(topForm, SWT.NONE);
        logFolder.setLayout(new FillLayout(SWT.HORIZONTAL));

        TabItem logPage = new TabItem(logFolder, SWT.NONE);
        logPage.setText("Log File");
        logPage.setImage(SharedImages.LOG);
        Group grpLogFile = new Group(logFolder, SWT.NONE);
        logPage.setControl(grpLogFile);
        grpLogFile.setLayout(new FillLayout(SWT.HORIZONTAL));
        consoleLog = new ConsoleLog(grpLogFile);

        topForm.setWeights(new int[]{1, 1});

    }

    /**
     * Builds the Raw Track table with two columns, Time and Event. Its input is a TrackInfo whose
     * raw tracking log entries become the rows.
     */
    private void createRawTrackTable(Composite rawTrackComosite) {
        rawTrackComosite.setLayout(new FillLayout());
        rawTrackViewer = new TableViewer(rawTrackComosite, SWT.BORDER | SWT.H_SCROLL | SWT.V_SCROLL | SWT.FULL_SELECTION);
        Table table = rawTrackViewer.getTable();
        table.setLinesVisible(true);
        table.setHeaderVisible(true);
        table.setToolTipText("Raw Track Event generated by th Job on the server.");
        TableViewerColumn tableViewerColumn = new TableViewerColumn(rawTrackViewer, SWT.NONE);
        TableColumn tblclmn = tableViewerColumn.getColumn();
        tblclmn.setText("Time");
        tblclmn.setWidth(150);
        tblclmn.setResizable(true);
        tblclmn.setMoveable(false);
        tblclmn.setAlignment(SWT.CENTER);

        tableViewerColumn = new TableViewerColumn(rawTrackViewer, SWT.NONE);
        tblclmn = tableViewerColumn.getColumn();
        tblclmn.setText("Event");
        tblclmn.setWidth(500);
        tblclmn.setResizable(true);
        tblclmn.setMoveable(false);
        tblclmn.setAlignment(SWT.LEFT);

        rawTrackViewer.setContentProvider(new IStructuredContentProvider() {

            @Override
            public void dispose() {
            }

            @Override
            public void inputChanged(Viewer viewer, Object oldInput, Object newInput) {
            }

            @Override
            public Object[] getElements(Object inputElement) {
                // The input must be a TrackInfo. clearTracker passes null, and JFace does not ask
                // the content provider for elements of a null input.
                TrackInfo trackInfo = (TrackInfo) inputElement;
                List<RawTrackingLogEntry> entries = trackInfo.getRawTrackingLogEntries();
                RawTrackingLogEntry[] allList = entries.toArray(new RawTrackingLogEntry[entries.size()]);
                return allList;

            }
        });

        rawTrackViewer.setLabelProvider(new ITableLabelProvider() {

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
            public String getColumnText(Object element, int columnIndex) {
                RawTrackingLogEntry entry = (RawTrackingLogEntry) element;
                switch (columnIndex) {
                    case 0:
                        // Indices follow the column creation order: 0 is Time and 1 is Event.
                        return entry.time;
                    case 1:
                        return entry.msg;
                }
                return null;
            }

            @Override
            public Image getColumnImage(Object element, int columnIndex) {

                // Icons appear only in the Event column. Check events are chosen by check status,
                // and other types are chosen by event type. For example, a Check event whose
                // status is none of Fail, Pass or Warning falls through every type test and gets
                // FILE_INFO.
                if (columnIndex == 1) {
                    RawTrackingLogEntry entry = (RawTrackingLogEntry) element;

                    // The status can only be read when the attached entry is a CheckTrackEvent.
                    if (entry.type == TrackEventType.Check && entry.entry != null && entry.entry instanceof CheckTrackEvent) {
                        if (((CheckTrackEvent) entry.entry).getCheckStatus() == TrackCheckLevels.Fail) {
                            return SharedImages.FILE_ERROR;
                        } else if (((CheckTrackEvent) entry.entry).getCheckStatus() == TrackCheckLevels.Pass) {
                            return SharedImages.FILE_OK;
                        } else if (((CheckTrackEvent) entry.entry).getCheckStatus() == TrackCheckLevels.Warning) {
                            return SharedImages.FILE_WARNING;
                        }
                    }
                    if (entry.type == TrackEventType.Processing) {
                        return SharedImages.PROCESS_INFO;
                    }

                    if (entry.type == TrackEventType.Warning) {
                        return SharedImages.FILE_WARNING;
                    }

                    if (entry.type == TrackEventType.Started) {
                        return SharedImages.PROCESS_INFO;
                    }

                    if (entry.type == TrackEventType.Paused) {
                        return SharedImages.PROCESS_INFO;
                    }

                    if (entry.type == TrackEventType.Resumed) {
                        return SharedImages.PROCESS_INFO;
                    }

                    if (entry.type == TrackEventType.Processed) {
                        return SharedImages.PROCESS_OK;
                    }

                    if (entry.type == TrackEventType.ProcessingFail) {
                        return SharedImages.PROCESS_ERROR;
                    }
                    if (entry.type == TrackEventType.Failed) {
                        return SharedImages.PROCESS_ERROR;
                    }

                    if (entry.type == TrackEventType.Canceled) {
                        return SharedImages.PROCESS_ERROR;
                    }

                    if (entry.type == TrackEventType.Ended) {
                        return SharedImages.PROCESS_OK;
                    }
                    return SharedImages.FILE_INFO;
                }

                return null;
            }
        });
    }

    @Deprecated
    void expandRaw(ArrayList<RawTrackingLogEntry> entries, TrackInfo trackInfo) {
        RawTrackingLogEntry taskInfos = new RawTrackingLogEntry();
        taskInfos.time = trackInfo.getTime();
        taskInfos.msg = "Start Running : " + trackInfo.getTaskName() + ". ";
        taskInfos.type = TrackEventType.Started;
        // A PID of -1 leaves the PID out of the start message.
        if (trackInfo.getScriptPID() != -1) {
            taskInfos.msg += "With pid : " + trackInfo.getScriptPID();
        }
        // The start row is built in every case but is added only when the task has a name.
        if (trackInfo.getTaskName() != null) {
            entries.add(taskInfos);
        }
        List<ITrackerInfo> trackerInfoEntries = trackInfo.getTrackerInfoEntries();
        for (int i = 0; i < trackerInfoEntries.size(); i++) {
            ITrackerInfo trackerInfo = trackerInfoEntries.get(i);
            // TrackerInfoEntry rows of type Info are skipped, and nested TrackInfo children
            // recurse into the same list, which keeps events in tree order.
            if (trackerInfo instanceof TrackerInfoEntry) {
                if (((TrackerInfoEntry) trackerInfo).getEventtype() != TrackEventType.Info) {
                    taskInfos = new RawTrackingLogEntry();
                    taskInfos.time = trackerInfo.getTime();
                    taskInfos.msg = trackerInfo.getLogMsg();
                    taskInfos.type = ((TrackerInfoEntry) trackerInfo).getEventtype();
                    taskInfos.entry = (TrackerInfoEntry) trackerInfo;
                    entries.add(taskInfos);
                }
            } else if (trackerInfo instanceof TrackInfo) {
                expandRaw(entries, (TrackInfo) trackerInfo);
            }
        }

        // At most one closing row is added, for Failed, Finished or Warning. Its time is the
        // task's time and its final text is the end log message. Any other status adds no closing
        // row.
        if (trackInfo.getExecStatus() == ExecStatus.Failed) {
            taskInfos = new RawTrackingLogEntry();
            taskInfos.time = trackInfo.getTime();
            taskInfos.msg = trackInfo.getTaskName() + " has failed.";
            taskInfos.msg = trackInfo.getEndLogMsg();
            taskInfos.type = TrackEventType.Failed;
            entries.add(taskInfos);
        }
        if (trackInfo.getExecStatus() == ExecStatus.Finished) {
            taskInfos = new RawTrackingLogEntry();
            taskInfos.time = trackInfo.getTime();
            taskInfos.msg = trackInfo.getTaskName() + " has Finished.";
            taskInfos.msg = trackInfo.getEndLogMsg();
            taskInfos.type = TrackEventType.Ended;
            entries.add(taskInfos);
        }

        // A Warning status is still typed Ended, so its row gets the PROCESS_OK icon in the raw
        // table.
        if (trackInfo.getExecStatus() == ExecStatus.Warning) {
            taskInfos = new RawTrackingLogEntry();
            taskInfos.time = trackInfo.getTime();
            taskInfos.msg = trackInfo.getTaskName() + " has Finished With Warning.";
            taskInfos.msg = trackInfo.getEndLogMsg();
            taskInfos.type = TrackEventType.Ended;
            entries.add(taskInfos);
        }

    }

    /**
     * Builds the Tasks table with five columns. Their indices 0 to 4 (Start Time, File(s), Finish
     * Time, Status, Info) must match the switch in the label provider below.
     */
    private void createTaskTable(Composite taskTableComosite) {
        taskTableComosite.setLayout(new FillLayout());
        taskTableViewer = new TableViewer(taskTableComosite, SWT.BORDER | SWT.H_SCROLL | SWT.V_SCROLL | SWT.FULL_SELECTION);
        Table table = taskTableViewer.getTable();
        table.setLinesVisible(true);
        table.setHeaderVisible(true);
        table.setToolTipText("List of tasks/files running by the Job");

        TableViewerColumn tableViewerColumn = new TableViewerColumn(taskTableViewer, SWT.NONE);
        TableColumn tblclmn = tableViewerColumn.getColumn();
        tblclmn.setText("Start Time");
        tblclmn.setWidth(150);
        tblclmn.setResizable(true);
        tblclmn.setMoveable(false);
        tblclmn.setAlignment(SWT.CENTER);
        tblclmn.setToolTipText("Execution Start time on the server");

        tableViewerColumn = new TableViewerColumn(taskTableViewer, SWT.NONE);
        tblclmn = tableViewerColumn.getColumn();
        tblclmn.setText("File(s)");
        tblclmn.setWidth(200);
        tblclmn.setResizable(true);
        tblclmn.setMoveable(false);
        tblclmn.setAlignment(SWT.CENTER);
        tblclmn.setToolTipText("File(s) being processed by the current Job.");
        // Kept so that the content provider can relabel this column between File(s) and Task for
        // each input.
        tblclmnTasksOrFiles = tblclmn;

        tableViewerColumn = new TableViewerColumn(taskTableViewer, SWT.PUSH);
        tblclmn = tableViewerColumn.getColumn();
        tblclmn.setText("Finish Time");
        tblclmn.setWidth(100);
        tblclmn.setResizable(true);
        tblclmn.setMoveable(false);
        tblclmn.setAlignment(SWT.CENTER);
        tblclmn.setToolTipText("Execution Finish time on the server.");

        tableViewerColumn = new TableViewerColumn(taskTableViewer, SWT.PUSH);
        tblclmn = tableViewerColumn.getColumn();
        tblclmn.setText("Status");
        tblclmn.setWidth(100);
        tblclmn.setResizable(true);
        tblclmn.setMoveable(false);
        tblclmn.setAlignment(SWT.CENTER);
        tblclmn.setToolTipText("Execution Status for the file(s) after finishing.");

        tableViewerColumn = new TableViewerColumn(taskTableViewer, SWT.NONE);
        tblclmn = tableViewerColumn.getColumn();
        tblclmn.setText("Info");
        tblclmn.setWidth(150);
        tblclmn.setResizable(true);
        tblclmn.setMoveable(false);
        tblclmn.setAlignment(SWT.CENTER);

        taskTableViewer.setContentProvider(new IStructuredContentProvider() {

            @Override
            public void dispose() {
            }

            @Override
            public void inputChanged(Viewer viewer, Object oldInput, Object newInput) {
            }

            @Override
            public Object[] getElements(Object inputElement) {
                // The header is reset on every element fetch, so moving from a task-level input
                // back to a file-level one restores File(s). Only the first entry's mainTask flag
                // decides: an empty list keeps File(s).
                tblclmnTasksOrFiles.setText("File(s)");
                tblclmnTasksOrFiles.setToolTipText("File(s) being processed by the current Job.");
                TrackInfo trackInfo = (TrackInfo) inputElement;
                List<UITaskTrackInfo> entries = trackInfo.getUITaskTrackInfos();
                if (entries.size() > 0 && entries.get(0).mainTask) {
                    tblclmnTasksOrFiles.setText("Task");
                    tblclmnTasksOrFiles.setToolTipText("Task being processed.");
                }
                // Rows are the TrackInfo's UI task infos, in list order.
                UITaskTrackInfo[] allList = entries.toArray(new UITaskTrackInfo[entries.size()]);
                return allList;
            }
        });

        taskTableViewer.setLabelProvider(new ITableLabelProvider() {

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
            public String getColumnText(Object element, int columnIndex) {
                UITaskTrackInfo entry = (UITaskTrackInfo) element;
                switch (columnIndex) {
                    case 0:
                        return entry.startTime;
                    case 1:
                        return entry.files;
                    case 2:
                        return entry.finishTime;
                    case 3:
                        return entry.status;
                    case 4:
                        return entry.info;
                }
                return null;
            }

            @Override
            public Image getColumnImage(Object element, int columnIndex) {
                UITaskTrackInfo entry = (UITaskTrackInfo) element;

                if (columnIndex == 3) {
                    // status is dereferenced here, so rows reaching this column need a non-null
                    // status. Statuses other than Finished and Failed get no icon.
                    if (entry.status.equals("Finished")) {
                        return SharedImages.ACCEPT;
                    } else if (entry.status.equals("Failed")) {
                        return SharedImages.CANCEL;
                    }

                }
                return null;
            }
        });
        // Forwards the first selected row to the console log. While updateTrackText swaps the
        // input with clearSelection false, tmpClearSelection is false, so any selection event
        // raised by setInput is ignored and the log keeps its current selection.
        taskTableViewer.addSelectionChangedListener(new ISelectionChangedListener() {

            @Override
            public void selectionChanged(SelectionChangedEvent event) {
                IStructuredSelection selection = (IStructuredSelection) event.getSelection();
                // An empty selection yields null, which tells the console log that no row is
                // selected.
                UITaskTrackInfo entry = (UITaskTrackInfo) selection.getFirstElement();
                if (tmpClearSelection) {
                    consoleLog.updateSelected(entry);
                }

            }
        });

        // Clicking on an empty area of the table clears the selection
        taskTableViewer.getTable().addListener(SWT.MouseDown, (Listener & Serializable) event -> {
            // getItem returns null when the click is below the last row or otherwise misses every
            // item.
            TableItem item = table.getItem(new Point(event.x, event.y));
            if (item == null) {
                table.deselectAll();
                // deselectAll is a programmatic change and fires no selection event, so the
                // console log is told directly.
                consoleLog.updateSelected(null);
            }

        });

    }

    @Override
    protected void checkSubclass() {
        // Disable the check that prevents subclassing of SWT components
    }

    private TrackInfo selectedLogInfo = null;

    /**
     * Shows entry in all views. workflowManager is used only when a new pipeline entry needs its
     * workflow looked up from the catalog.
     */
    public void setEntry(IWorkflowManager workflowManager, SubmissionHistoryEntry entry) {

        // True only for a different entry object. In the refresh branch below, entry equals
        // curEntry, so this is false there: the log refreshes with updateLogText() and the table
        // selection indices are restored.
        boolean clearSelection = entry != curEntry;

        // Must run before the pipeline branches, because it creates preWorkflowVis for pipeline
        // entries and disposes it for job entries.
        adjustView(entry);

        consoleLog.setCurrentEntry(entry);

        // Refresh of the entry already shown. For a pipeline with a job chosen in the
        // visualization, the log and tables keep showing that job's sub TrackInfo, looked up by
        // its job ID, instead of the whole pipeline.
        if (curEntry == entry) {
            if (entry.getTaskType() == TaskType.Pipeline) {
                preWorkflowVis.setTrackInfo(entry);
                if (preSelectedJob != null) {
                    TrackInfo info = (TrackInfo) curEntry.getTrackInfo().getSubInfoByTaskName(preSelectedJob.getJobID());
                    consoleLog.updateLogText(info);
                    updateTrackText(info, clearSelection);
                } else {
                    updateTrackText(curEntry.getTrackInfo(), clearSelection);
                    if (clearSelection) {
                        consoleLog.updateLogText(curEntry.getTrackInfo());
                    } else {
                        consoleLog.updateLogText();
                    }
                }
            } else {
                if (clearSelection) {
                    consoleLog.updateLogText(entry.getTrackInfo());
                } else {
                    consoleLog.updateLogText();
                }
                updateTrackText(entry.getTrackInfo(), clearSelection);
            }
        } else {
            // New entry: for a pipeline, the workflow is loaded by the entry's template id and
            // drawn with the entry's track info. preSelectedJob is reset so that a job from the
            // previous pipeline is not reused. setupTrackText replaces the inputs without
            // restoring any selection.
            curEntry = entry;

            if (entry.getTaskType() == TaskType.Pipeline) {
                Workflow selectedPipeline = workflowManager.getWorkflowCatalog().getExpPipelineByID(entry.getTaskTemplateId());
                preWorkflowVis.setWorkflow(selectedPipeline, true);
                preWorkflowVis.setTrackInfo(entry);

                consoleLog.updateLogText(entry.getTrackInfo());
                setupTrackText(entry.getTrackInfo());
                preSelectedJob = null;
            } else {
                consoleLog.updateLogText(entry.getTrackInfo());
                setupTrackText(entry.getTrackInfo());
            }
        }
    }

    /**
     * Sets both tables' input directly, leaving tmpClearSelection untouched and not restoring any
     * earlier selection.
     */
    private void setupTrackText(TrackInfo trackInfo) {
        rawTrackViewer.setInput(trackInfo);
        taskTableViewer.setInput(trackInfo);
    }

    /**
     * Read by the task table's selection listener. It is true at all times except during the
     * setInput calls in updateTrackText.
     */
    boolean tmpClearSelection = true;

    private void updateTrackText(TrackInfo info, boolean clearSelection) {
        // Indices are captured before setInput replaces the rows and are reapplied by position,
        // not by element. For example, if row 2 was selected and the new input has five rows, row
        // 2 is selected again. SWT ignores out-of-range indices, and programmatic setSelection
        // fires no event, so the console log is not updated by the restore.
        int[] selectedIndeces = taskTableViewer.getTable().getSelectionIndices();
        tmpClearSelection = clearSelection;
        rawTrackViewer.setInput(info);
        taskTableViewer.setInput(info);
        // Reset at once so that later user clicks reach the console log again.
        tmpClearSelection = true;
        if (!clearSelection && selectedIndeces != null) {
            taskTableViewer.getTable().setSelection(selectedIndeces);
        }
    }

    /**
     * Clears the table selection. The pipeline visualization listener uses this form when it
     * switches what is shown.
     */
    private void updateTrackText(TrackInfo info) {
        updateTrackText(info, true);
    }

    /**
     * Job last chosen in the pipeline visualization whose sub TrackInfo is on screen. Null means
     * the whole pipeline is shown.
     */
    WorkflowJob preSelectedJob = null;

    /**
     * Acts only when no entry is shown yet or the task type changes. A Job entry removes the
     * pipeline panel and its visualization. Any other type creates the panel if it is absent. The
     * same type twice leaves the layout as it is.
     */
    private void adjustView(SubmissionHistoryEntry entry) {
        if ((curEntry == null ||
                curEntry.getTaskType() != entry.getTaskType())) {
            if (entry.getTaskType() == TaskType.Job) {
                // The pair is saved only while the panel exists, so the single-weight layout never
                // overwrites it. For example, if the user dragged the sash to {3, 5}, that pair is
                // stored and restored for the next pipeline.
                if (upperFrom.getWeights().length == 2) {
                    upperFromW = upperFrom.getWeights();
                }
                if (jobHolder != null) {
                    jobHolder.dispose();
                    jobHolder = null;
                    if (preWorkflowVis != null) {
                        preWorkflowVis.dispose();
                    }
                    preWorkflowVis = null;
                    preSelectedJob = null;
                    // After the panel is disposed, only tabelCompsite remains, so one weight is
                    // required.
                    upperFrom.setWeights(new int[]{1});
                }
            } else if (jobHolder == null) {
                jobHolder = new Group(upperFrom, SWT.NONE);
                // SashForm lays children out in z-order, so moving the panel above the tables puts
                // it first, on the left, matching the first value in upperFromW.
                jobHolder.moveAbove(tabelCompsite);
                jobHolder.setLayout(new FillLayout(SWT.HORIZONTAL));
                jobHolder.setText("Pipeline");
                // adjustView receives no manager, so the visualization takes the one registered in
                // the application's Eclipse context.
                IWorkflowManager manager = (IWorkflowManager) WorkflowUI.getEclipseContext().get(IWorkflowManager.class);
                preWorkflowVis = new WorkflowVis(jobHolder, SWT.NONE, manager);
                preWorkflowVis.addSelectionListener(new SelectionListener() {

                    @Override
                    public void widgetSelected(SelectionEvent e) {
                        System.out.println(preWorkflowVis.getSelectedWorkflowJob());
                        // Three cases follow. With no job chosen, the whole pipeline is shown and
                        // preSelectedJob is cleared. Choosing the same job again refreshes its sub
                        // info and clears the table selection. A different job switches the views
                        // to its sub info only when the lookup finds one and is then remembered.
                        // Otherwise only the console's current entry is set and the tables keep
                        // their content.
                        WorkflowJob job = preWorkflowVis.getSelectedWorkflowJob();
                        SubmissionHistoryEntry visCurEnrtry = preWorkflowVis.getTrackEntry();
                        if (job == null) {
                            TrackInfo info = visCurEnrtry.getTrackInfo();
                            consoleLog.setCurrentEntry(visCurEnrtry);
                            consoleLog.updateLogText(info);
                            updateTrackText(info);
                            preSelectedJob = null;
                        } else if (preSelectedJob != null && job.getJobID().equals(preSelectedJob.getJobID())) {
                            TrackInfo info = (TrackInfo) visCurEnrtry.getTrackInfo().getSubInfoByTaskName(job.getJobID());
                            consoleLog.setCurrentEntry(visCurEnrtry);
                            consoleLog.updateLogText(info);
                            updateTrackText(info);
                        } else {
                            TrackInfo info = (TrackInfo) visCurEnrtry.getTrackInfo().getSubInfoByTaskName(job.getJobID());
                            consoleLog.setCurrentEntry(visCurEnrtry);
                            if (info != null) {
                                consoleLog.updateLogText(info);
                                // setupTrackText rather than updateTrackText, because the rows
                                // belong to a different job and old selection indices would not
                                // apply to them.
                                setupTrackText(info);
                                preSelectedJob = job;
                            }
                        }

                    }

                    @Override
                    public void widgetDefaultSelected(SelectionEvent e) {

                    }
                });
                // Applies either the initial {1, 2} or the pair saved when the panel was last
                // removed.
                upperFrom.setWeights(upperFromW);
            }
        }

    }

    /**
     * Empties the log and both tables and forgets the current entry. The next setEntry therefore
     * takes the new-entry branch, and adjustView rebuilds the layout for that entry's type.
     */
    public void clearTracker() {
        consoleLog.updateLogText(null);
        rawTrackViewer.setInput(null);
        taskTableViewer.setInput(null);
        curEntry = null;
        consoleLog.setCurrentEntry(curEntry);
        if (jobHolder != null) {
            // The panel's presence means the sash has two children, so these weights are the pair
            // to restore for the next pipeline entry.
            upperFromW = upperFrom.getWeights();
            jobHolder.dispose();
            jobHolder = null;
            preWorkflowVis.dispose();
            preWorkflowVis = null;
            preSelectedJob = null;
            upperFrom.setWeights(new int[]{1});
        }
    }
}
