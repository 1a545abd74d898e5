/*
 * Lays out a workflow job's variables in the classic style by first sorting them into buckets and
 * then building option controls from those buckets. setupVariables fills inherited collections
 * with ungrouped inputs, declared input groups, ungrouped plain options, a catch-all bucket of
 * ungrouped command-line options keyed by generalGroup, and declared option groups.
 * createOptionsGroup rebuilds the options area from the option buckets, so it depends on
 * setupVariables having filled them. varsCommandParamaterMaxStrLen reports the longest primary
 * command parameter among the grouped options.
 */
package com.calvetro.workflow.views;

import com.calvetro.workflow.WorkflowJob;
import com.calvetro.workflow.descriptors.VariableDescriptor;
import com.calvetro.workflow.manager.IWorkflowManager;
import com.calvetro.workflow.ui.variables.CMDOptionControls;
import com.calvetro.workflow.ui.variables.VariableComposite;
import com.calvetro.workflow.variables.JobVariable;

import java.util.ArrayList;
import java.util.Collection;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.DisposeEvent;
import org.eclipse.swt.events.DisposeListener;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.graphics.FontData;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Group;
import org.eclipse.ui.forms.widgets.FormToolkit;

public class WorkflowJobClassicComposite extends WorkflowJobBasicComposite {

	public WorkflowJobClassicComposite(IWorkflowManager workflowManager,
			WorkflowJob job, Composite parent, int style, FormToolkit toolkit,
			boolean createdesc, boolean addToolbar) {
		super(workflowManager, job, parent, style, toolkit, createdesc,
				addToolbar);
	}

	public WorkflowJobClassicComposite(IWorkflowManager workflowManager,
			WorkflowJob job, Composite parent, int style) {
		super(workflowManager, job, parent, style);
	}

	/**
	 * Map key for ungrouped options that have a command parameter. createOptionsGroup draws this
	 * bucket without a title, before every declared group.
	 */
	private static String generalGroup = "Uncatogerized";

	@Override
	protected void setupVariables() {
		// Variables whose descriptor has enable actions are left out of every bucket here.
		Collection<JobVariable> vars = workflowJob.getAllVariables();

		for (JobVariable var : vars) {

			if (var.getDescVarRole() == VariableDescriptor.VariableRole.Input) {
				if (!var.descHasEnableActions()) {
					// Ungrouped inputs must also be visible to be listed.
					if (!var.descHasGroup() && var.isVisable()) {
						inputVarBasicGroup.add(var);
					}
				}
			}
		}

		// A declared input group gets an entry only if shouldRenderGroup allows it and at least
		// one of its variables is visible and lacks enable actions; empty groups produce no entry.
		for (String group : workflowJob.getJobDesc().getVarGroups()) {
			if (workflowJob.getJobDesc().groupType(group) == VariableDescriptor.VariableRole.Input) {
				if (shouldRenderGroup(workflowJob, group)) {
					Collection<JobVariable> newInputVarGroup = new ArrayList<JobVariable>();

					for (VariableDescriptor var : workflowJob.getJobDesc()
							.getGroupVars(group)) {
						JobVariable jobVar = workflowJob.getVariable(var
								.getKey());
						if (!var.hasEnableActions() && jobVar.isVisable()) {
							newInputVarGroup.add(jobVar);
						}
					}
					if (newInputVarGroup.size() > 0) {
						inputVarGroups.put(group, newInputVarGroup);
					}

				}
			}
		}

		for (JobVariable var : vars) {
			if (var.getDescVarRole() == VariableDescriptor.VariableRole.Option) {
				if (!var.descHasEnableActions()) {
					if (!var.descHasGroup()) {
						// Ungrouped options are split here. Those without any command parameter,
						// or of type Strings, go to the basic list, drawn one per row; all others
						// go to the generalGroup bucket. For example, a non-Strings option with
						// switch "-v" lands in generalGroup, while a Strings option with "-f"
						// stays in the basic list.
						if ((var.getDescCommandParamater().isEmpty() && var
								.getDescCommandParamaterAlt().isEmpty())
								|| var.getDescVarType() == VariableDescriptor.VariableType.Strings) {
							optionalVarBasicGroup.add(var);
						} else {
							// Creates the bucket on first use, so later options append to the same
							// list.
							if (!optionalVarGroups.containsKey(generalGroup))
								optionalVarGroups.put(generalGroup,
										new ArrayList<JobVariable>());
							optionalVarGroups.get(generalGroup).add(var);
						}
					}
				}
			}
		}

		for (String group : workflowJob.getJobDesc().getVarGroups()) {
			if (workflowJob.getJobDesc().groupType(group) == VariableDescriptor.VariableRole.Option) {
				if (shouldRenderGroup(workflowJob, group)) {
					Collection<JobVariable> newOptionsVarGroup = new ArrayList<JobVariable>();

					for (VariableDescriptor var : workflowJob.getJobDesc()
							.getGroupVars(group)) {
						JobVariable jobVar = workflowJob.getVariable(var
								.getKey());
						// Unlike input groups, option groups are not filtered by visibility.
						if (!var.hasEnableActions()) {
							newOptionsVarGroup.add(workflowJob
									.getVariable(var.getKey()));
						}
					}
					if (newOptionsVarGroup.size() > 0) {
						optionalVarGroups.put(group, newOptionsVarGroup);
					}

				}
			}
		}
	}



	@Override
	protected void createOptionsGroup(Composite optionsGroup) {
		// A rebuild first disposes the previous body, so repeated calls do not stack duplicate
		// controls.
		if (optionsCompositeBody != null) {
			optionsCompositeBody.dispose();
			this.redraw();
		}

		optionsCompositeBody = new Composite(optionsGroup, style);
		optionsCompositeBody.setLayoutData(new GridData(SWT.FILL, SWT.BEGINNING,
				true, false, 1, 1));
		GridLayout grid = new GridLayout(1, false);
		optionsCompositeBody.setLayout(grid);
		// colorIndex runs on across the basic list and the generalGroup bucket, so their rows
		// alternate as one sequence; declared groups restart at 1.
		int colorIndex = 0;
		for (JobVariable var : optionalVarBasicGroup) {
			VariableComposite varComposite = VariableComposite
					.createJobVariableComposite(optionsCompositeBody, this, var,
							style);
			GridData layoutData = new GridData(SWT.FILL, SWT.BEGINNING, true, false,
					1, 1);
			varComposite.setLayoutData(layoutData);
			varComposite.setColor(colorIndex);
			colorIndex++;
		}

		
		if(optionalVarGroups.containsKey(generalGroup))
		{
			Group basicGroup = new Group(optionsCompositeBody, style);
			GridData layoutData = new GridData(SWT.FILL, SWT.BEGINNING, true, false,
					1, 1);
			basicGroup.setLayoutData(layoutData);
			// Full editors span all five columns, while CMDOptionControls are added into the same
			// five-column grid.
			basicGroup.setLayout(new GridLayout(5, false));

			for (JobVariable var : optionalVarGroups.get(generalGroup)) {
				// Variables with rules or without a command parameter get a full VariableComposite
				// here. The next loop gives the rest CMDOptionControls, so all full rows come
				// before the compact controls whatever the order within the bucket.
				if (var.descHasRules() || !var.hasCommandParameter()) {
					VariableComposite varComposite = VariableComposite
							.createJobVariableComposite(basicGroup, this,
									workflowJob.getVariable(var.getKey()), style);
					layoutData = new GridData(SWT.FILL, SWT.BEGINNING, true, false, 5, 1);
					varComposite.setLayoutData(layoutData);
					varComposite.setColor(colorIndex);
					colorIndex++;
				}
			}
			// plain command-line switches get compact option controls
			for (JobVariable var : optionalVarGroups.get(generalGroup)) {
				if (var.descHasRules() || !var.hasCommandParameter()) {

				} else {
					new CMDOptionControls(basicGroup, this, var, style);
				}
			}

		}		
		

		Group varGroup = null;
		for (String group : optionalVarGroups.keySet()) {
			if(!group.equals(generalGroup))
			{
				varGroup=null;
				varGroup	 = new Group(optionsCompositeBody, style);
				FontData fontdata = varGroup.getFont().getFontData()[0];
				fontdata.setStyle(SWT.BOLD);
				// Each declared group gets its own bold copy of its default font, and the dispose
				// listener frees that font together with the group.
				final Font font = new Font(getDisplay(), fontdata);
				 varGroup.setFont(font);
				varGroup.addDisposeListener(new DisposeListener() {
					public void widgetDisposed(DisposeEvent e) {
						font.dispose();
					}
				});
				varGroup.setText( group);
				GridData layoutData = new GridData(SWT.FILL, SWT.BEGINNING, true, false, 1, 1);
				varGroup.setLayoutData(layoutData);
				varGroup.setLayout(new GridLayout(5, false));
				
				// Restarts the color alternation at 1 for each declared group.
				colorIndex = 1;
				for (JobVariable var : optionalVarGroups.get(group)) {
					if (var.descHasRules() || !var.hasCommandParameter()) {
						VariableComposite varComposite = VariableComposite
								.createJobVariableComposite(varGroup, this,
										workflowJob.getVariable(var.getKey()), style);
						layoutData = new GridData(SWT.FILL, SWT.BEGINNING, true, false, 5, 1);
						varComposite.setLayoutData(layoutData);
						varComposite.setColor(colorIndex);
						colorIndex++;
					}
				}
				for (JobVariable var : optionalVarGroups.get(group)) {
					if (var.descHasRules() || !var.hasCommandParameter()) {

					} else {
						new CMDOptionControls(
								varGroup,
								this, var,
								style);
					}
				}				
			}

		}

	}
	
	@Override
	public int varsCommandParamaterMaxStrLen() {
		// The minimum result is 5. Parameters "-v" and "--output" give 8, and if every parameter
		// is shorter than 5 the result stays 5. Only primary parameters in optionalVarGroups
		// count, not alternates or the basic list.
		int len = 5;

		for (String group : optionalVarGroups.keySet()) {
			for (JobVariable var : optionalVarGroups.get(group)) {
				String cmdParm = var.getDescCommandParamater();
				if (cmdParm.length() > len) {
					len = cmdParm.length();
				}
			}
		}
		return len;
	}
}
