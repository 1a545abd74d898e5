/*
 * Draws a workflow as a Zest graph: one node per job, with edges to each job's post jobs. Nodes
 * are coloured by execution or validation status, and graph selections are passed on to this
 * widget's own listeners. setWorkflow binds the widget to the workflow and installs a Modify
 * listener. update turns each workflow notification into a Modify event that carries the
 * notification argument in its detail, and a detail of 500 rebuilds the graph. renderGraph
 * replaces the body and graph, so colours set by setTrackInfo or setValidationStatus must be
 * applied again after a rebuild.
 */
package com.calvetro.workflow.ui.widgets;

import com.calvetro.workflow.Workflow;
import com.calvetro.workflow.WorkflowJob;
import com.calvetro.workflow.WorkflowStartupJob;
import com.calvetro.workflow.manager.IWorkflowManager;
import com.calvetro.workflow.submissionhistory.SubmissionHistoryEntry;
import com.calvetro.workflow.template.WorkflowTemplate;
import com.calvetro.workflow.tracking.ExecStatus;
import com.calvetro.workflow.tracking.ITrackerInfo;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Observable;
import java.util.Observer;

import org.eclipse.draw2d.IFigure;
import org.eclipse.draw2d.Label;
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
import org.eclipse.swt.widgets.Widget;
import org.eclipse.zest.core.widgets.Graph;
import org.eclipse.zest.core.widgets.GraphConnection;
import org.eclipse.zest.core.widgets.GraphNode;
import org.eclipse.zest.layouts.LayoutAlgorithm;
import org.eclipse.zest.layouts.algorithms.CompositeLayoutAlgorithm;
import org.eclipse.zest.layouts.algorithms.HorizontalShift;
import org.eclipse.zest.layouts.algorithms.TreeLayoutAlgorithm;

public class WorkflowVis extends Composite implements Observer {

	IWorkflowManager workflowManager;
	/**
	 * Each status gets a background and a text colour taken from system colours: white on blue for
	 * Running, and black text on every other status.
	 */
	public WorkflowVis(Composite parent, int style, IWorkflowManager workflowManager) {
		super(parent, style);
		setLayout(new FillLayout());
		if(colorCodes.isEmpty()) {
			colorCodes.put(ExecStatus.Running, getDisplay().getSystemColor(SWT.COLOR_BLUE));
			colorCodes.put(ExecStatus.Finished, getDisplay().getSystemColor(SWT.COLOR_GREEN));
			colorCodes.put(ExecStatus.Failed, getDisplay().getSystemColor(SWT.COLOR_RED));
			colorCodes.put(ExecStatus.Scheduled, getDisplay().getSystemColor(SWT.COLOR_GRAY));
			colorCodes.put(ExecStatus.Canceled, getDisplay().getSystemColor(SWT.COLOR_CYAN));
			colorCodes.put(ExecStatus.Unknown, getDisplay().getSystemColor(SWT.COLOR_WHITE));

			textColorCodes.put(ExecStatus.Running, getDisplay().getSystemColor(SWT.COLOR_WHITE));
			textColorCodes.put(ExecStatus.Finished, getDisplay().getSystemColor(SWT.COLOR_BLACK));
			textColorCodes.put(ExecStatus.Failed, getDisplay().getSystemColor(SWT.COLOR_BLACK));
			textColorCodes.put(ExecStatus.Scheduled, getDisplay().getSystemColor(SWT.COLOR_BLACK));
			textColorCodes.put(ExecStatus.Canceled, getDisplay().getSystemColor(SWT.COLOR_BLACK));
			textColorCodes.put(ExecStatus.Unknown, getDisplay().getSystemColor(SWT.COLOR_BLACK));
		}

		this.workflowManager = workflowManager;
	}

	HashMap<ExecStatus, Color> colorCodes = new HashMap<>();
	HashMap<ExecStatus, Color> textColorCodes = new HashMap<>();
	ArrayList<Button> allJobs = new ArrayList<Button>();
	/**
	 * Maps job IDs to graph nodes; edge building and recolouring look nodes up here.
	 */
	HashMap<String, GraphNode> allNodes = new HashMap<String, GraphNode>();
	Graph graph ;
	Composite body;

	private Workflow workflow;
	Listener redrawListener;

	/**
	 * Clears only the lookup state; the graph widgets are disposed by clearGraph or renderGraph.
	 */
	void reset() {
		lastSelectedEdeg
		= null;
		allNodes.clear();
	}

	/**
	 * Layout is deferred while body and graph are replaced, so the new, empty graph is laid out
	 * once.
	 */
	void clearGraph() {

		if(body !=null) 
			body.dispose();
		body = new Composite(this,SWT.NONE);
		body.setLayoutDeferred(true);
		body.setLayout(new GridLayout(1, false));
		if(graph!=null)
			graph.dispose();
		graph = new Graph(body, SWT.NONE);
		layout(true);
		body.setLayoutDeferred(false);
	}


	public void setWorkflow(WorkflowTemplate workflowTemplate, boolean animated) {

		Workflow workflow = workflowTemplate.createWorkflow(workflowManager);
		setWorkflow(workflow, animated);
	}


	public void setWorkflow(WorkflowTemplate workflow) {
		setWorkflow(workflow, false);
	}

	public void setWorkflow(Workflow workflow)  {
		setWorkflow(workflow, false);
	}

	public void setWorkflow(Workflow workflow, boolean animated)  {
		// A null workflow unbinds the old one and leaves an empty graph.
		if(workflow==null) {
			if(this.workflow != null)
				this.workflow.deleteObserver(this);
			this.workflow = null;
			reset();
			clearGraph();
			return;
		}
		reset();
		if(this.workflow != null) {
			this.workflow.deleteObserver(this);
		}
		workflow.bind(this);
		this.workflow = workflow;
		// The listener of an earlier call is replaced, so each notification redraws once.
		if(redrawListener != null)
			removeListener(SWT.Modify, redrawListener);
		addListener(SWT.Modify, redrawListener = new Listener() {

			@Override
			public void handleEvent(Event event) {
				// Only Modify events with detail 500 rebuild the graph; any other detail is
				// ignored here.
				if(event.detail==500)
					renderGraph(false);
			}
		});
		renderGraph(animated);

	}
	protected void renderGraph(boolean animated) {

		if(body !=null) 
			body.dispose();
		body = new Composite(this,SWT.NONE);
		body.setLayout(new GridLayout(1, false));
		if(graph!=null)
			graph.dispose();
		graph = new Graph(body, SWT.NONE);
		graph.setNodeStyle(65792);
		graph.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));

		// tree layout followed by a horizontal shift
		CompositeLayoutAlgorithm dr = new CompositeLayoutAlgorithm(new LayoutAlgorithm[]{
				new TreeLayoutAlgorithm(1),new HorizontalShift(1) });

		graph.setLayoutAlgorithm(dr,		false);

		graph.setLayoutDeferred(true);

		// Startup jobs are skipped, and the edge loop below skips them as well.
		for(WorkflowJob job: workflow.getAllJobs()) {
			if (job instanceof WorkflowStartupJob)
				continue;

			GraphNode node = new GraphNode(graph, SWT.NONE, job.getFriendlyName(), job);

			node.setData(job);
			String desc = job.getJobDesc().getDesc();
			// A 150-character description becomes its first 100 characters plus " ....", and an
			// empty one adds no tooltip.
			if(desc.length()>100)
				desc = desc.substring(0,100)+" ....";
			if (!desc.isEmpty()) {
				IFigure tooltip = new Label(desc);
				node.setTooltip(tooltip);
			}
			allNodes.put(job.getJobID(), node);
		}

		for(WorkflowJob job: workflow.getAllJobs()) {
			if(job instanceof WorkflowStartupJob)
				continue;
			for(WorkflowJob postJob: job.getPostJobs()) {

				GraphNode source = allNodes.get(job.getJobID());
				GraphNode target = allNodes.get(postJob.getJobID());
				GraphConnection edge = new GraphConnection(graph, 2 , source, target);

				edge.setLineWidth(2);
				// The edge keeps the mapping summary as data, and selecting the edge shows it as
				// the label.
				edge.setData(postJob.getMappingSummary(job.getJobDescID()));
			}
		}
		graph.addSelectionListener(new SelectionListener() {

			@Override
			public void widgetSelected(SelectionEvent e) {
				System.out.println(e);
				// Only one edge label is shown at a time; the previous one is cleared first.
				if(lastSelectedEdeg != null) {
					lastSelectedEdeg.setText("");
					lastSelectedEdeg = null;
				}
				Widget selected = e.item;

				// A click on empty space clears selectedJob. An edge click keeps selectedJob but
				// sends null data. A node click stores its job, which e.data carries to the linked
				// listeners.
				if(selected ==null) {
					selectedJob = null;
					e.data = selectedJob;
					notifyLinkedWithSelection(e);
				} else if(e.item instanceof GraphConnection) {

					// show the mapping summary on the selected edge
					GraphConnection edge = (GraphConnection)e.item;
					String mapping = (String) edge.getData();
					edge.setText(mapping);

					lastSelectedEdeg = edge;

					e.data = null;	
					notifyLinkedWithSelection(e);
				} else {
					WorkflowJob job = (WorkflowJob)selected.getData();
					selectedJob = job;
					e.data = selectedJob;
					notifyLinkedWithSelection(e);
				}
			}

			@Override
			public void widgetDefaultSelected(SelectionEvent e) {
			}
		});

		graph.applyLayout();
		graph.setLayoutDeferred(false);
		layout(true);

	}
	protected void notifyLinkedWithSelection(SelectionEvent e) {
		// An exception from one listener is printed, and the remaining listeners are still called.
		for(SelectionListener selectionListener: linkListeners) {
			try {
				selectionListener.widgetSelected(e);
			} catch(Exception e2) {
				e2.printStackTrace(System.err);
			}
		}		


	}
	protected List<SelectionListener> linkListeners = new ArrayList<SelectionListener>();
	WorkflowJob selectedJob;

	GraphConnection lastSelectedEdeg  =null;



	public WorkflowJob getSelectedWorkflowJob() {
		return selectedJob;
	}


	public void addSelectionListener(SelectionListener listener) {
		linkListeners.add(listener);
	}

	public void removeSelectionListener(SelectionListener listener) {

		// The listener is removed from the graph, if it still exists, and from the linked
		// listeners.
		if(graph !=null && !graph.isDisposed() )
			graph.removeSelectionListener(listener);

		linkListeners.remove(listener);
	}
	public void addSelectionListener_old(SelectionListener selection) {

	}
	SubmissionHistoryEntry entry;
	public SubmissionHistoryEntry getTrackEntry() {
		return entry;
	}
	/**
	 * entry must not be null, because its track info is read for each node.
	 */
	public void setTrackInfo(SubmissionHistoryEntry entry) {
		this.entry = entry;

		for(GraphNode node: allNodes.values()) {
			WorkflowJob job = (WorkflowJob) node.getData();
			ITrackerInfo info = entry.getTrackInfo().getSubInfoByTaskName(job.getJobID());
			if(info !=null) {
				node.setForegroundColor(textColorCodes.get(info.getExecStatus()));
				node.setBackgroundColor(colorCodes.get(info.getExecStatus()));
				IFigure tooltip = new Label(job.getJobDescID()+" : "+String.valueOf(info.getExecStatus()  ));
				node.setTooltip(tooltip);
			} else {
				ExecStatus nodeStatus = ExecStatus.Unknown;
				if(entry.getStatus()==ExecStatus.Failed)
					nodeStatus = ExecStatus.Canceled;
				if(entry.getStatus()==ExecStatus.Running)
					nodeStatus = ExecStatus.Scheduled;
				node.setBackgroundColor(colorCodes.get(nodeStatus));
				node.setForegroundColor(textColorCodes.get(nodeStatus));
				IFigure tooltip = new Label(job.getJobDescID()+" : "+( nodeStatus  ));
				node.setTooltip(tooltip);
			}
		}

	}
	@Override
	public void update(Observable o, Object arg) {
		if(isDisposed()) {
			o.deleteObserver(this);
			return;
		}
		Event e = new Event();
		e.detail= (Integer) arg;
		WorkflowVis.this.notifyListeners(SWT.Modify, e);
		
	}
	public void dispose() {
		// Unregistering here stops notifications from reaching a disposed widget.
		if(workflow!=null) 
			workflow.deleteObserver(this);
		super.dispose();
	}

	/**
	 * Only jobs found in valids are recoloured, true as Finished and false as Failed; all other
	 * nodes keep their colours.
	 */
	public void setValidationStatus(HashMap<WorkflowJob, Boolean> valids) {
		for(GraphNode node: allNodes.values()) {
			WorkflowJob job = (WorkflowJob) node.getData();
			if(valids.containsKey(job)) {
				ExecStatus nodeStatus = ExecStatus.Finished;
				if(valids.get(job)) {
					nodeStatus =ExecStatus.Finished;
				}
				else
					nodeStatus =ExecStatus.Failed;
				node.setBackgroundColor(colorCodes.get(nodeStatus));
				node.setForegroundColor(textColorCodes.get(nodeStatus));
			}
		}



	}
}
