/*
 * Toolbox entry for a workflow template, labelled with the template's metadata name. In menus it
 * contributes a ShowPipelineEditorAction bound to this entry.
 */
package com.calvetro.workflow.ui.menus;

import com.calvetro.workflow.Workflow;
import com.calvetro.workflow.ui.actions.ShowPipelineEditorAction;

import org.eclipse.jface.action.MenuManager;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.widgets.Menu;

public class JobsToolBoxPipelineItemTool extends JobsToolBoxItem {

	Workflow wfTemplate;

	public JobsToolBoxPipelineItemTool(Workflow workflow) {
		// Requires non-null workflow metadata; the label is read once here and is not refreshed
		// later.
		super(workflow.getMetadata().getName());
		this.wfTemplate = workflow;
	}

	public Workflow getPipelineTemplate() {

		return wfTemplate;
	}

	@Override
	public void renderAsMenuItem(MenuManager menuItem) {

		ShowPipelineEditorAction showWf = new ShowPipelineEditorAction(this);
		menuItem.add(showWf);

	}

	@Override
	public void renderAsToolBarItems(Menu itemMenu, SelectionAdapter menuClick) {
		// in this case do nothing

	}

}
