/*
 * Wraps a ready-made JFace Action as a toolbox entry whose label is taken from the action's text
 * at construction, so the action must be non-null.
 */
package com.calvetro.workflow.ui.menus;

import org.eclipse.jface.action.Action;
import org.eclipse.jface.action.MenuManager;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.widgets.Menu;

public class JobsToolBoxCustomItemTool extends JobsToolBoxItem {

	private Action customAction;

	public JobsToolBoxCustomItemTool(Action customAction) {
		super(customAction.getText());
		this.customAction = customAction;
	}

	@Override
	public void renderAsMenuItem(MenuManager menuItem) {
		Action job = getCustomAction();
		// The same Action instance is added on every render, so each menu shows one shared action.
		menuItem.add(job);

	}

	@Override
	public void renderAsToolBarItems(Menu itemMenu, SelectionAdapter menuClick) {
		// do nothing

	}

	public Action getCustomAction() {
		return customAction;
	}

}
