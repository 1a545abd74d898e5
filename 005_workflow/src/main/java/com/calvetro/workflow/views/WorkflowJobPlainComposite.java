/*
 * Builds SWT controls for a workflow job's visible input variables directly inside a
 * caller-supplied parent, and keeps them in step with the job by observing it. The constructor
 * registers this object as an observer of the job, then Init sorts the job's variables into
 * ungrouped and grouped collections and creates one VariableComposite per variable, with each
 * group inside its own titled Group. Later job notifications arrive through update: a layout
 * change relayouts the parent, and a visibility change disposes and recreates every control. A
 * dispose listener on the parent removes the observer.
 */
package com.calvetro.workflow.views;

import com.calvetro.workflow.WorkflowConstants;
import com.calvetro.users.UserManager;
import com.calvetro.workflow.IWorkflowJobComposite;
import com.calvetro.workflow.VariableControl;
import com.calvetro.workflow.WorkflowJob;
import com.calvetro.workflow.descriptors.VariableDescriptor;
import com.calvetro.workflow.descriptors.VariableDescriptor.VariableRole;
import com.calvetro.workflow.manager.IWorkflowManager;
import com.calvetro.workflow.ui.variables.VariableComposite;
import com.calvetro.workflow.variables.JobVariable;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Observable;
import java.util.Observer;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.DisposeEvent;
import org.eclipse.swt.events.DisposeListener;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.graphics.FontData;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Label;

public class WorkflowJobPlainComposite implements IWorkflowJobComposite {

	int hIndent = 25;
	WorkflowJob workflowJob;
	Label jobDesclabel = null;
	Composite parent;
	private IWorkflowManager workflowManager;

	public WorkflowJobPlainComposite(IWorkflowManager workflowManager,WorkflowJob job,
			Composite parent, int style) {
		// Registers this object as an observer of the job; the dispose listener below is what
		// removes that registration.
		this.bindWorkflowJob(job);
		this.parent = parent;
		this.style = SWT.NONE;
		this.workflowManager = workflowManager;

		if (parent.getLayout() instanceof GridLayout) {
			int numColumns = ((GridLayout) parent.getLayout()).numColumns;
		} else {
			boolean isFillLayout = parent.getLayout() instanceof FillLayout;
		}
		Init();
		// Inside the anonymous listener, this would be the listener itself, so the outer instance
		// is captured here for deleteObserver.
		Observer observer = this;
		parent.addDisposeListener(new DisposeListener() {
			@Override
			public void widgetDisposed(DisposeEvent e) {
				workflowJob.deleteObserver(observer);
			}
		});
		refreshLayout();
	}

	


	/**
	 * Field initializers such as the variable collections, cVars and declaredComposite run before
	 * the constructor body, so they already exist here even though they are declared further down.
	 */
	void Init() {
		this.parent.setData(workflowJob);
		// setupVariables must run before createInputGroup, because it fills the collections that
		// createInputGroup renders.
		setupVariables();	
		createInputGroup();
		// Acts only on controls already registered through addVarComposite, so it has to come
		// after the controls are created.
		toggleVarHelpMsg();
	}

	

	protected Collection<JobVariable> inputVarBasicGroup = new ArrayList<JobVariable>();
	protected HashMap<String, Collection<JobVariable>> inputVarGroups = new HashMap<String, Collection<JobVariable>>();
	protected Collection<JobVariable> optionalVarBasicGroup = new ArrayList<JobVariable>();
	protected HashMap<String, Collection<JobVariable>> optionalVarGroups = new HashMap<String, Collection<JobVariable>>();

	Composite inputCompositeBody;
	int style;

	

	/**
	 * Input variables must be visible to be included, while optional ones are taken whatever their
	 * visibility. Any variable whose descriptor has enable actions is left out of every
	 * collection.
	 */
	protected void setupVariables() {
		Collection<JobVariable> vars = workflowJob.getAllVariables();
		for (JobVariable var : vars) {
			if (var.getDescVarRole() == VariableRole.Input
					&& !var.descHasEnableActions() && !var.descHasGroup() && var.isVisable()) {
				inputVarBasicGroup.add(var);
			}
		}

		// Groups are keyed by name in a HashMap, so createInputGroup later walks them in hash
		// order, not in descriptor order. Example: a group of three variables where one has enable
		// actions and one is invisible is stored with only the remaining variable.
		for (String group : workflowJob.getJobDesc().getVarGroups()) {
			if (workflowJob.getJobDesc().groupType(group) == VariableRole.Input
					&& shouldRenderGroup(workflowJob, group)) {
				Collection<JobVariable> newInputVarGroup = new ArrayList<JobVariable>();
				for (VariableDescriptor var : workflowJob.getJobDesc()
						.getGroupVars(group)) {
					JobVariable jobVar = workflowJob.getVariable(var.getKey());
					if (!var.hasEnableActions() && jobVar.isVisable()) {
						newInputVarGroup.add(jobVar);
					}
				}
				// shouldRenderGroup has already ensured at least one member passes the same
				// filter, so this check only guards against an empty list.
				if (newInputVarGroup.size() > 0)
					inputVarGroups.put(group, newInputVarGroup);
			}
		}

		for (JobVariable var : vars) {
			if (var.getDescVarRole() == VariableRole.Option
					&& !var.descHasEnableActions() && !var.descHasGroup()) {
				optionalVarBasicGroup.add(var);
			}
		}

		for (String group : workflowJob.getJobDesc().getVarGroups()) {
			if (workflowJob.getJobDesc().groupType(group) == VariableRole.Option
					&& shouldRenderGroup(workflowJob, group)) {
				Collection<JobVariable> newOptionsVarGroup = new ArrayList<JobVariable>();
				for (VariableDescriptor var : workflowJob.getJobDesc()
						.getGroupVars(group)) {
					if (!var.hasEnableActions()) {
						newOptionsVarGroup
								.add(workflowJob.getVariable(var.getKey()));
					}
				}
				if (newOptionsVarGroup.size() > 0)
					optionalVarGroups.put(group, newOptionsVarGroup);
			}
		}
	}

	/**
	 * The collections built by setupVariables are not recomputed here, so a rebuild recreates
	 * controls for the same variables. Widgets from any earlier build are disposed first so they
	 * are not duplicated.
	 */
	private void createInputGroup() {

		if (declaredComposite.size() > 0) {
			for (Composite varComp : declaredComposite) {
				varComp.dispose();
			}
			declaredComposite.clear();
		}

		int colorIndex = 0;
		for (final JobVariable var : inputVarBasicGroup) {
			VariableComposite varComposite = null;
			varComposite = VariableComposite.createJobVariableComposite(
					parent, this, var, style);
			declaredComposite.add(varComposite);
			GridData layoutData = new GridData(SWT.FILL, SWT.BEGINNING, true,
					false, 1, 1);
			varComposite.setLayoutData(layoutData);
			// Ungrouped variables get colour indexes 0, 1, 2 and so on; inside each group the
			// count restarts at 1.
			varComposite.setColor(colorIndex);
			colorIndex++;
		}

		for (final String group : inputVarGroups.keySet()) {
			final Group varGroup = new Group(parent, style);
			declaredComposite.add(varGroup);
			FontData fontdata = varGroup.getFont().getFontData()[0];
			fontdata.setStyle(SWT.BOLD);
			// The bold font is a new OS resource derived from the group's font, so it is disposed
			// together with the group.
			final Font font = new Font(parent.getDisplay(), fontdata);
			varGroup.setFont(font);
			varGroup.addDisposeListener(new DisposeListener() {
				@Override
				public void widgetDisposed(DisposeEvent e) {
					font.dispose();
				}
			});
			varGroup.setText(group);
			GridData layoutData = new GridData(SWT.FILL, SWT.BEGINNING, true,
					false, 1, 1);
			varGroup.setLayoutData(layoutData);
			varGroup.setLayout(new GridLayout(1, false));
			colorIndex = 1;
			for (final JobVariable var : inputVarGroups.get(group)) {
				VariableComposite varComposite = VariableComposite
						.createJobVariableComposite(varGroup, this,
								workflowJob.getVariable(var.getKey()), style);
				declaredComposite.add(varComposite);
				layoutData = new GridData(SWT.FILL, SWT.BEGINNING, true, false, 1,
						1);
				varComposite.setLayoutData(layoutData);
				varComposite.bindNewValue(false);
				varComposite.setColor(colorIndex);
				colorIndex++;
			}
		}

		parent.layout(true);
	}

	/**
	 * Returns true when at least one group member has no enable actions and is visible. Example:
	 * two members, one with enable actions and the other hidden, give a count of 0 and the group
	 * is skipped.
	 */
	protected static boolean shouldRenderGroup(WorkflowJob job, String group) {

		int varCount = 0;
		for (VariableDescriptor var : job.getJobDesc().getGroupVars(group)) {
			JobVariable jobVar = job.getVariable(var.getKey());
			if (!var.hasEnableActions() && jobVar.isVisable())
				varCount++;
		}

		if (varCount == 0) {
			return false;
		} else {
			return true;
		}

	}

	private void refreshLayout() {
		parent.layout(true);
	}

	

	@Override
	public void update(Observable o, Object arg) {
		// Deferring layout while handling the event makes the relayout calls below take effect
		// once, when deferral is switched off.
		parent.setLayoutDeferred(true);
		// arg must be an Integer; a null value fails on unboxing, and any other type fails on the
		// cast.
		int eventType = (Integer) arg;
		// 100: layout changed
		if (eventType == WorkflowConstants.EVENT_LAYOUT_CHANGED) {
			refreshLayout();
		}
		// 300: rebuild the variable controls
		if (eventType == WorkflowConstants.EVENT_VISABLITY_CHANGED) {
			createInputGroup();
			refreshLayout();
		}
		parent.setLayoutDeferred(false);
	}

	public void requestShowHelp(JobVariable var) {

	}

	ArrayList<VariableControl> cVars = new ArrayList<VariableControl>();
	ArrayList<Composite> declaredComposite = new ArrayList<Composite>();


	public void removeVarComposite(VariableControl variableControl) {
		cVars.remove(variableControl);
	}

	public void addVarComposite(VariableControl variableControl) {
		this.cVars.add(variableControl);
	}

	protected void toggleVarHelpMsg() {
		for (VariableControl varComposite : cVars) {
			varComposite.toggleHelpMsg();
		}
		this.refreshLayout();
	}


	@Override
	public void bindWorkflowJob(WorkflowJob job) {
		this.workflowJob = job;
		this.workflowJob.addObserver(this);
	}


	public int varsCommandParamaterMaxStrLen(){
		// Fixed limit of 25, independent of the job or its variables.
		return 25;
	}


	public WorkflowJob getWorkflowJob() {
		return workflowJob;
	}
	


	public boolean supportShowHelp() {
		return false;
	}

	public UserManager getUserManager() {
		// Delegates to the workflow manager passed to the constructor.
		return this.workflowManager.getUserManager();
	}

}
