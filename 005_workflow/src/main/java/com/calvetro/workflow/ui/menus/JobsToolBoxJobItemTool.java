/*
 * Toolbox entry for a job, identified by a class name and, when built from a Class, by the class
 * itself. In menus it contributes a new ShowJobViewAction bound to this entry on each render.
 */
package com.calvetro.workflow.ui.menus;

import com.calvetro.workflow.ui.actions.ShowJobViewAction;

import org.eclipse.jface.action.MenuManager;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.widgets.Menu;

public class JobsToolBoxJobItemTool extends JobsToolBoxItem {

	Class<?> clazz;
	private String classId;

	@Deprecated
	public JobsToolBoxJobItemTool(String name, String className) {
		// Only the name string is known here, so getToolClass returns null for entries built this
		// way.
		super(name);
		this.classId = className;
	}

	public JobsToolBoxJobItemTool(String name, Class<?> clazz) {
		super(name);
		this.classId = clazz.getName();
		this.clazz = clazz;

	}

	public String getClassId() {
		return classId;
	}

	public Class<?> getToolClass() {
		return clazz;
	}

	@Override
	public void renderAsMenuItem(MenuManager menuItem) {

		ShowJobViewAction showJob = new ShowJobViewAction(this);

		menuItem.add(showJob);

	}

	@Override
	public void renderAsToolBarItems(Menu itemMenu, SelectionAdapter menuClick) {
		// in this case do nothing

	}

}
