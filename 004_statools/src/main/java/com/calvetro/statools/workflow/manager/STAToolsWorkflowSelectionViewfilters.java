package com.calvetro.statools.workflow.manager;

import com.calvetro.workflow.template.WorkflowTemplate;
import com.calvetro.workflow.ui.BasicWorkflowSelectionViewfilters;

import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.swt.widgets.Group;

/**
 * The pipelines filters of the STATools application: read layout, pre-processing and mapping
 * steps, with no columns beyond the view's own.
 */
public class STAToolsWorkflowSelectionViewfilters extends BasicWorkflowSelectionViewfilters {

	@Override
	protected void addCommonsFilters(Group filterGroup) {
		addReadLayoutFilter(filterGroup);
		addPreprocessingToolsFilter(filterGroup);
		addMappingToolsFilter(filterGroup);
	}

	@Override
	public void addSelectionTableViewerColumns(TableViewer tableViewer) {
	}

	@Override
	public String getColumnText(WorkflowTemplate wf, int columnIndex) {
		return "";
	}
}
