/*
 * Common base of toolbox entries: a display name fixed at construction plus two render hooks, one
 * filling an SWT popup menu and one filling a JFace menu manager.
 */
package com.calvetro.workflow.ui.menus;

import org.eclipse.jface.action.MenuManager;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.widgets.Menu;

public abstract class JobsToolBoxItem {

	private String name;

	public JobsToolBoxItem(String name) {
		this.name = name;
	}
	
	public String getName() {
		return name;
	} 

	public abstract void renderAsToolBarItems(Menu itemMenu, SelectionAdapter menuClick);

	public abstract void renderAsMenuItem(MenuManager menuItem);

}
