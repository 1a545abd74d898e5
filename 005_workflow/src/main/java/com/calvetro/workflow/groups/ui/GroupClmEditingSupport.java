/*
 * Lets the group column of the assignment table be edited through a read-only combo box that lists
 * the groups held by GroupAssignmentControl. Reading a row gives its ExperimentGroup, or a
 * placeholder string when none is set. Writing applies only ExperimentGroup values, and a real
 * change notifies the control and redraws just that row.
 */
package com.calvetro.workflow.groups.ui;

import com.calvetro.workflow.groups.ExperimentGroup;
import com.calvetro.workflow.groups.GroupAssignment;

import org.eclipse.jface.viewers.ArrayContentProvider;
import org.eclipse.jface.viewers.CellEditor;
import org.eclipse.jface.viewers.ColumnViewer;
import org.eclipse.jface.viewers.ComboBoxViewerCellEditor;
import org.eclipse.jface.viewers.EditingSupport;
import org.eclipse.jface.viewers.LabelProvider;
import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;

public final class GroupClmEditingSupport extends EditingSupport {
	private ComboBoxViewerCellEditor cellEditor = null;
	GroupAssignmentControl groupAssignmentControl;
	TableViewer tablerViewer;

	/**
	 * Must be built after the control's viewer exists, because tablerViewer is taken from
	 * getTableViewer and used later in setValue.
	 */
	GroupClmEditingSupport(GroupAssignmentControl groupAssignmentControl, ColumnViewer viewer) {
		super(viewer);
		tablerViewer = groupAssignmentControl.getTableViewer();
		this.groupAssignmentControl = groupAssignmentControl;
		cellEditor = new ComboBoxViewerCellEditor((Composite) getViewer().getControl(), SWT.READ_ONLY);
		cellEditor.setLabelProvider(new LabelProvider());
		cellEditor.setContentProvider(new ArrayContentProvider());
		updateGroups();
	}

	/**
	 * Points the combo at the control's current group list; the control calls this after setGroups
	 * and removeGroup so the choices match the list.
	 */
	public void updateGroups() {
		cellEditor.setInput(groupAssignmentControl.getGroups());
	}

	@Override
	protected CellEditor getCellEditor(Object element) {
		return cellEditor;
	}

	@Override
	protected boolean canEdit(Object element) {
		return true;
	}

	@Override
	protected Object getValue(Object element) {
		if (element instanceof GroupAssignment) {
			GroupAssignment data = (GroupAssignment)element;
			if(data.getExperimentGroup()==null) {
				return "No Assignment";
			}
			return data.getExperimentGroup();
		}
		return null;
	}

	@Override
	protected void setValue(Object element, Object value) {
		boolean notifyChanged = false;
		if (element instanceof GroupAssignment) {
			GroupAssignment data = (GroupAssignment)element;
			// Anything other than an ExperimentGroup, such as the placeholder string, is ignored.
			// The change test compares identity, so picking the row's current group notifies
			// nothing.
			if (value instanceof ExperimentGroup) {
				ExperimentGroup newValue = (ExperimentGroup)value;
				if (newValue!=data.getExperimentGroup())
					notifyChanged = true;
				data.setExperimentGroup(newValue);
			}
		}
		if (notifyChanged) {
			groupAssignmentControl.notifyChange();
			tablerViewer.update(element, null);
		}
	}

}
