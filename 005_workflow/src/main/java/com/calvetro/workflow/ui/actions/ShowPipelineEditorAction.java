/*
 * JFace action that stands for a pipeline tool item in menus or toolbars, taking its text from the
 * item's name and its icon from the shared workflow image.
 */
package com.calvetro.workflow.ui.actions;

import com.calvetro.commons.SharedImages;
import com.calvetro.workflow.ui.menus.JobsToolBoxPipelineItemTool;

import org.eclipse.jface.action.Action;

public class ShowPipelineEditorAction extends Action {

	public static final String TITLE = "--";
	JobsToolBoxPipelineItemTool item;

	public ShowPipelineEditorAction(JobsToolBoxPipelineItemTool item) {
		super.setText(item.getName());
		this.item = item;
		super.setImageDescriptor(SharedImages.WORKFLOW_DESC);

	}

	@Override
	public void run() {

	}
}
