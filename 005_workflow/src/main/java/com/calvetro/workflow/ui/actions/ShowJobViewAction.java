/*
 * JFace action that stands for a job tool item in menus or toolbars, taking its text from the
 * item's name and its icon from the shared process image.
 */
package com.calvetro.workflow.ui.actions;

import com.calvetro.commons.SharedImages;
import com.calvetro.workflow.ui.menus.JobsToolBoxJobItemTool;

import org.eclipse.jface.action.Action;

public class ShowJobViewAction extends Action {

	public static final String TITLE = "--";
	JobsToolBoxJobItemTool item;

	/**
	 * Reads the item's name once here, so a later rename of the item does not change this action's
	 * text.
	 */
	public ShowJobViewAction(JobsToolBoxJobItemTool item) {
		super.setText(item.getName());
		this.item = item;
		super.setImageDescriptor(SharedImages.PROCESS_DESC);

	}

	@Override
	public void run() {

	}
}
