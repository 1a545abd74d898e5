/*
 * Shows a workflow's jobs as nodes and their follow-on links as edges in a GraphViewer, and
 * redraws when the workflow reports a structure change. As an Observer of the workflow, update
 * turns each notification into an SWT Modify event whose detail is the notification value, and the
 * listener set in setWorkflow re-renders the graph for structure changes. Clicking a node maps its
 * ID back to a job and forwards it to the registered selection listeners. setWorkflow must run
 * before a node click or a render, since both read the workflow field.
 */
package com.calvetro.workflow.ui.widgets;

import com.calvetro.workflow.WorkflowConstants;
import com.calvetro.workflow.Workflow;
import com.calvetro.workflow.WorkflowJob;
import com.calvetro.workflow.manager.IWorkflowManager;
import com.calvetro.workflow.submissionhistory.SubmissionHistoryEntry;
import com.calvetro.workflow.template.WorkflowTemplate;
import com.calvetro.workflow.tracking.ExecStatus;
import com.calvetro.workflow.ui.rap.GraphViewer;
import com.calvetro.workflow.ui.rap.GraphViewerAdapter;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Observable;
import java.util.Observer;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Listener;

public class WorkflowVis extends Composite implements Observer {
	Composite body;
	IWorkflowManager workflowManager;

	/**
	 * Background and text colors per execution status; system colors belong to the Display, so
	 * this widget does not dispose them.
	 */
	HashMap<ExecStatus, Color> colorCodes = new HashMap<ExecStatus, Color>();
	HashMap<ExecStatus, Color> textColorCodes = new HashMap<ExecStatus, Color>();

	public WorkflowVis(Composite parent, int style, IWorkflowManager workflowManager) {
		super(parent, style);

		setLayout(new FillLayout());
		if (colorCodes.isEmpty()) {
			colorCodes.put(ExecStatus.Running, getDisplay().getSystemColor(SWT.COLOR_BLUE));
			colorCodes.put(ExecStatus.Finished, getDisplay().getSystemColor(SWT.COLOR_GREEN));
			colorCodes.put(ExecStatus.Failed, getDisplay().getSystemColor(SWT.COLOR_RED));
			colorCodes.put(ExecStatus.Scheduled, getDisplay().getSystemColor(SWT.COLOR_DARK_BLUE));
			colorCodes.put(ExecStatus.Canceled, getDisplay().getSystemColor(SWT.COLOR_CYAN));
			colorCodes.put(ExecStatus.Unknown, getDisplay().getSystemColor(SWT.COLOR_WHITE));

			textColorCodes.put(ExecStatus.Running, getDisplay().getSystemColor(SWT.COLOR_WHITE));
			textColorCodes.put(ExecStatus.Finished, getDisplay().getSystemColor(SWT.COLOR_BLACK));
			textColorCodes.put(ExecStatus.Failed, getDisplay().getSystemColor(SWT.COLOR_BLACK));
			textColorCodes.put(ExecStatus.Scheduled, getDisplay().getSystemColor(SWT.COLOR_WHITE));
			textColorCodes.put(ExecStatus.Canceled, getDisplay().getSystemColor(SWT.COLOR_BLACK));
			textColorCodes.put(ExecStatus.Unknown, getDisplay().getSystemColor(SWT.COLOR_WHITE));
		}
		this.workflowManager = workflowManager;
		if (body != null)
			body.dispose();

		body = new Composite(this, SWT.NONE);
		// Layout is deferred while children are added and re-enabled at the end, so the body lays
		// out once rather than per child.
		body.setLayoutDeferred(true);
		body.setLayout(new GridLayout(1, false));

		graphViewer = new GraphViewer(body, false);
		graphViewer.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
		// a click on a node selects its job and notifies the selection listeners
		graphViewer.addGraphViewerListener(new GraphViewerAdapter() {
			@Override
			public void nodeSelected() {
				// The selected node ID is the job ID passed to addNode, so it resolves back to the
				// WorkflowJob. A null workflow here would throw.
				selectedJob = workflow.getJobById(graphViewer.getSelectedNode());
				Event event = new Event();
				event.widget = WorkflowVis.this;
				event.data = selectedJob;
				for (SelectionListener listener : linkListeners)
					listener.widgetSelected(new SelectionEvent(event));
			}
		});

		body.setLayoutDeferred(false);
	}

	private Workflow workflow;
	ArrayList<Button> allJobs = new ArrayList<Button>();
	GraphViewer graphViewer;
	SelectionListener selectionAdapter;
	Listener redrawListener;

	void reset() {

	}

	public void setWorkflow(WorkflowTemplate workflowTemplate, boolean animated) {
		// The template builds a fresh Workflow tied to this widget's manager.
		Workflow workflow = workflowTemplate.createWorkflow(workflowManager);
		setWorkflow(workflow, animated);
	}

	public void setWorkflow(Workflow workflow, boolean animated) {
		if (workflow == null)
			return;
		reset();
		// Stop observing the previous workflow so its notifications no longer trigger redraws
		// here.
		if (this.workflow != null)
			this.workflow.deleteObserver(this);
		workflow.bind(this);
		this.workflow = workflow;

		// workflow notifications arrive via update() as Modify events; a structure change asks for a redraw.
		// The listener of an earlier call is replaced, so each notification redraws once.
		if (redrawListener != null)
			removeListener(SWT.Modify, redrawListener);
		addListener(SWT.Modify, redrawListener = new Listener() {

			@Override
			public void handleEvent(Event event) {
				if (event.detail == WorkflowConstants.EVENT_STRUCTURE_CHANGED) {
					renderGraph(false);

				}
			}
		});

		// A full render runs once on every call, apart from later structure-change redraws.
		renderGraph(animated);
	}

	public void setWorkflow(WorkflowTemplate workflow) {
		setWorkflow(workflow, false);

	}

	protected void renderGraph(boolean b) {
		// Each render rebuilds the whole graph from scratch, so repeated calls do not duplicate
		// nodes or edges.
		graphViewer.clearGraph();
		for (WorkflowJob job : workflow.getAllJobs()) {
			if (job.equals(workflow.getStartupJob()))
				continue;

			String desc = job.getJobDesc().getDesc();
			// Long descriptions are shortened: a 150-character text becomes its first 100
			// characters plus " ....", 105 in all.
			if (desc.length() > 100)
				desc = desc.substring(0, 100) + " ....";
			graphViewer.addNode(job.getJobID(), job, job.getFriendlyName());
			if (!desc.isEmpty()) {
			}
		}
		// Edges go in a second pass, so the node of every non-startup job already exists when its
		// edges are added.
		for (WorkflowJob job : workflow.getAllJobs()) {
			if (job.equals(workflow.getStartupJob()))
				continue;

			for (WorkflowJob postJob : job.getPostJobs()) {
				// The edge label is the follow-on job's mapping summary for this source job's
				// description ID.
				graphViewer.addEdge(job.getJobID(), postJob.getJobID(), postJob.getMappingSummary(job.getJobDescID()));
			}
		}
		graphViewer.displayGraph();
		layout(true);
	}

	/**
	 * Listeners notified with the selected job in the event data when a graph node is clicked.
	 */
	protected List<SelectionListener> linkListeners = new ArrayList<SelectionListener>();

	WorkflowJob selectedJob;
	SubmissionHistoryEntry entry;

	/**
	 * Null until a node has been clicked.
	 */
	public WorkflowJob getSelectedWorkflowJob() {
		return selectedJob;
	}

	public void addSelectionListener(SelectionListener listener) {
		this.linkListeners.add(listener);
	}

	public void removeSelectionListener(SelectionListener listener) {
		this.linkListeners.remove(listener);
	}

	public void addSelectionListener_old(SelectionListener selection) {
		// Keeps only one listener, apart from linkListeners, which node clicks notify.
		this.selectionAdapter = selection;
	}

	public SubmissionHistoryEntry getTrackEntry() {
		return entry;
	}

	public void setTrackInfo(SubmissionHistoryEntry entry) {
		this.entry = entry;
	}

	public void setValidationStatus(HashMap<WorkflowJob, Boolean> valids) {
	}

	@Override
	public void update(Observable o, Object arg) {
		if (isDisposed()) {
			// A disposed widget detaches itself, so this observable stops calling it.
			o.deleteObserver(this);
			return;
		} else {
			Event e = new Event();
			// The argument is unboxed to an int, so a notification must carry an Integer. Null
			// would throw NullPointerException and another type ClassCastException. For example,
			// EVENT_STRUCTURE_CHANGED becomes the detail that triggers renderGraph.
			e.detail = (int) (arg);
			notifyListeners(SWT.Modify, e);
		}
	}

	@Override
	public void dispose() {
		// Detach from the workflow before the widget goes away so later notifications do not reach
		// it.
		if (workflow != null)
			workflow.deleteObserver(this);
		super.dispose();
	}

}
