/*
 * Contract between the template-selection view and a filter panel. It renders the filter controls,
 * filters template lists (a dynamic set and a static set), adds table columns with per-template
 * cell text, and reports value changes through the nested listener.
 */
package com.calvetro.workflow.ui;

import com.calvetro.workflow.template.WorkflowTemplate;

import java.util.List;

import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.swt.widgets.Composite;

public interface WorkflowSelectionViewfilters {
	public void renderGUI(Composite upperPart);
	public List<WorkflowTemplate> applyFilters(List<WorkflowTemplate> wfTemplates);
	public List<WorkflowTemplate> applyStaticFilters(List<WorkflowTemplate> wfTemplates);
	public void addListener(FiltersValuesChangedListener listener);
	public void addSelectionTableViewerColumns(TableViewer tableViewer);
	public String getColumnText(WorkflowTemplate wf, int columnIndex);
	public String getMapper(WorkflowTemplate wf);
	public String getPreprecossingSteps(WorkflowTemplate wf);
	public String getReadLayout(WorkflowTemplate wf);
	public void clearSelectedFilters();
	/**
	 * updateListener takes no arguments. After it is called, the implementer must query the
	 * filters again to get the new state.
	 */
	public interface FiltersValuesChangedListener{

		public void updateListener();
		
	}
}
