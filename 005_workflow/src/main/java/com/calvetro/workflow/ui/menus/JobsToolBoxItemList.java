/*
 * Groups entries under a name and renders its children recursively. Nested lists become submenus
 * and every other entry becomes a leaf, either as JFace menu contributions or as SWT popup menu
 * items.
 */
package com.calvetro.workflow.ui.menus;

import com.calvetro.commons.SharedImages;

import java.util.ArrayList;

import org.eclipse.jface.action.MenuManager;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.MenuItem;

public class JobsToolBoxItemList extends JobsToolBoxItem {

	public JobsToolBoxItemList(String name) {
		super(name);
	}

	private ArrayList<JobsToolBoxItem> items = new ArrayList<JobsToolBoxItem>();

	public void addItem(JobsToolBoxItem item) {
		items.add(item);
	}

	@Override
	public void renderAsMenuItem(MenuManager menuItem) {
		for (JobsToolBoxItem item : items) {
			if (item instanceof JobsToolBoxItemList) {
				MenuManager subMenuItem = new MenuManager(item.getName());
				menuItem.add(subMenuItem);
				item.renderAsMenuItem(subMenuItem);
			} else {
				// Leaves contribute straight into the current manager rather than into a submenu
				// of their own.
				item.renderAsMenuItem(menuItem);
			}
		}
	}

	@Override
	public void renderAsToolBarItems(Menu menu, SelectionAdapter menuClick) {
		for (JobsToolBoxItem item : items) {
			if (item instanceof JobsToolBoxItemList) {
				MenuItem subMenuItem = new MenuItem(menu, SWT.CASCADE);
				subMenuItem.setText(item.getName());

				Menu subMenu = new Menu(menu);
				subMenuItem.setMenu(subMenu);
				item.renderAsToolBarItems(subMenu, menuClick);
			} else {
				// Leaf items carry the entry in their data and share the caller's listener, the
				// same convention the toolbox uses for push tool items.
				MenuItem menuItem = new MenuItem(menu, SWT.PUSH);
				menuItem.setText(item.getName());
				menuItem.setData(item);
				menuItem.addSelectionListener(menuClick);

				// Job and pipeline entries get their type's icon, while other leaf types, such as
				// custom actions, get none.
				if (item instanceof JobsToolBoxJobItemTool) {
					menuItem.setImage(SharedImages.PROCESS);
				}
				if (item instanceof JobsToolBoxPipelineItemTool) {
					menuItem.setImage(SharedImages.WORKFLOW);
				}
			}
		}
	}

	public void addItems(ArrayList<JobsToolBoxItem> newItems) {
		items.addAll(newItems);
	}

}
