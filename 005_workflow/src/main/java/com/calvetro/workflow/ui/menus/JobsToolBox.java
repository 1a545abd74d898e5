/*
 * Holds an ordered list of top-level entries and renders it either as SWT tool items or as JFace
 * menu managers. List entries become drop-down tool items whose popup menu the list fills itself.
 * Leaf entries become push items that pass the entry to the caller's selection listener through
 * the widget data.
 */
package com.calvetro.workflow.ui.menus;

import java.util.ArrayList;

import org.eclipse.jface.action.IMenuManager;
import org.eclipse.jface.action.MenuManager;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.ToolBar;
import org.eclipse.swt.widgets.ToolItem;

public class JobsToolBox {
	String toolBoxName = "JOBS View";
	/**
	 * Kept in insertion order, which both render methods follow, so this order is the on-screen
	 * order.
	 */
	public ArrayList<JobsToolBoxItem> items = new ArrayList<JobsToolBoxItem>();

	public void addItem(JobsToolBoxItem item) {
		items.add(item);
	}

	public void setName(String name) {
		toolBoxName = name;
	}

	public void renderAsToolBarItems(ToolBar toolBar, SelectionAdapter menuClick) {
		renderAsToolBarItems(toolBar, menuClick, true);
	}

	public void renderAsToolBarItems(ToolBar toolBar, SelectionAdapter menuClick, boolean jobsOnly) {
		// shows the drop-down menu below the clicked tool item
		SelectionAdapter showMenu = new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				ToolItem selected = (ToolItem) e.getSource();
				Menu selectedMenu = (Menu) selected.getData();
				Rectangle rect = selected.getBounds();
				// The menu is anchored at the item's bottom-left corner in toolbar coordinates,
				// for example bounds x=40, y=0, height=24 give (40,24), which toDisplay then
				// converts to screen coordinates for Menu.setLocation.
				Point pt = new Point(rect.x, rect.y + rect.height);
				pt = toolBar.toDisplay(pt);
				selectedMenu.setLocation(pt.x, pt.y);
				selectedMenu.setVisible(true);
			}
		};

		for (JobsToolBoxItem item : items) {
			int style = SWT.PUSH;
			if (item instanceof JobsToolBoxItemList) {
				style = SWT.DROP_DOWN;
			}
			ToolItem toolItem = new ToolItem(toolBar, style);
			toolItem.setText(item.getName());
			if (item instanceof JobsToolBoxItemList) {

				// add when has childs

				Menu itemMenu = new Menu(toolBar.getShell());
				((JobsToolBoxItemList) item).renderAsToolBarItems(itemMenu, menuClick);
				toolItem.setData(itemMenu);
				toolItem.addSelectionListener(showMenu);
			} else {
				// The caller's listener gets the entry back from getData(), so it must expect a
				// JobsToolBoxItem there.
				toolItem.setData(item);
				toolItem.addSelectionListener(menuClick);
			}
		}

	}

	public void renderAsMenuItems(IMenuManager menuBar) {
		for (JobsToolBoxItem item : items) {
			// Every top-level entry, leaf or list, gets its own submenu named after it, and the
			// entry then fills that submenu.
			MenuManager menuItem = new MenuManager(item.getName());
			menuBar.add(menuItem);
			item.renderAsMenuItem(menuItem);
		}
	}

	public String getName() {
		return toolBoxName;
	}
}
