/*
 * Turns each GroupAssignment row into plain cell text, with no images.
 */
package com.calvetro.workflow.groups.ui;

import com.calvetro.workflow.groups.GroupAssignment;

import org.eclipse.jface.viewers.ITableLabelProvider;
import org.eclipse.jface.viewers.LabelProvider;
import org.eclipse.swt.graphics.Image;

/**
 * Labels of the group assignment table: column 0 the sample, column 1 its group (empty when none).
 */
public class ExampleTableLabelProvider extends LabelProvider implements ITableLabelProvider {

	@Override
	public Image getColumnImage(Object element, int columnIndex) {
		return null;
	}

	@Override
	public String getColumnText(Object element, int columnIndex) {
		GroupAssignment assignment = (GroupAssignment) element;
		// Every index other than 0, not just 1, falls through to the group label.
		if (columnIndex == 0)
			return assignment.getSampleLabel();
		// A sample with no experiment group shows an empty cell instead of causing an error.
		return assignment.getExperimentGroup() == null ? "" : assignment.getExperimentGroup().getGroupLabel();
	}
}
