/*
 * Builds a view that lists the workflow templates from the workflow manager's catalog in a table
 * and shows the selected one in a visualization tab below it. An optional injected filter object
 * can add its own controls, extra table columns, text for the read layout, preprocessing and
 * mapper columns, and two filter passes over the list. refreshWorkflow is the single path that
 * reloads the catalog, filters it, stores the result in allSavedWorkflows and hands it to the
 * table. It runs at creation, on focus, on any filter change and on Clear Filters. Selecting a row
 * updates the visualization, while Run or a double-click executes a command that opens the
 * workflow whose template id sits at the selected row's position in allSavedWorkflows.
 */
package com.calvetro.workflow.ui.internal;

import com.calvetro.commons.SharedImages;
import com.calvetro.workflow.manager.IWorkflowManager;
import com.calvetro.workflow.manager.WorkflowCatalog;
import com.calvetro.workflow.template.WorkflowTemplate;
import com.calvetro.workflow.ui.WorkflowSelectionViewfilters;
import com.calvetro.workflow.ui.widgets.WorkflowVis;

import jakarta.annotation.PostConstruct;
import jakarta.inject.Inject;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.eclipse.core.commands.ParameterizedCommand;
import org.eclipse.e4.core.commands.ECommandService;
import org.eclipse.e4.core.commands.EHandlerService;
import org.eclipse.e4.core.di.annotations.Optional;
import org.eclipse.e4.ui.di.Focus;
import org.eclipse.jface.viewers.DoubleClickEvent;
import org.eclipse.jface.viewers.IDoubleClickListener;
import org.eclipse.jface.viewers.ILabelProviderListener;
import org.eclipse.jface.viewers.ISelectionChangedListener;
import org.eclipse.jface.viewers.IStructuredContentProvider;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.ITableLabelProvider;
import org.eclipse.jface.viewers.SelectionChangedEvent;
import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.jface.viewers.TableViewerColumn;
import org.eclipse.jface.viewers.Viewer;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.SashForm;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.TabFolder;
import org.eclipse.swt.widgets.TabItem;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableColumn;

public class PipelinesSelectorView {

	/**
	 * Each index constant must match the order in which createPartControl creates the columns,
	 * because the label provider switches on these indices.
	 */
	static final String CLM_PIPELINE_NAME_TITLE = "Name";
	static final int    CLM_PIPELINE_NAME_TITLE_INDEX = 0;
	
	static final String CLM_PIPELINE_READLAYOUT_TITLE = "Read Layout";
	static final int    CLM_PIPELINE_READLAYOUT_TITLE_INDEX = 1;
	
	static final String CLM_PIPELINE_PE_TITLE = "Preprocessing";
	static final int    CLM_PIPELINE_PE_TITLE_INDEX = 2;
	
	static final String CLM_PIPELINE_MAPPER_TITLE = "Mapping";
	static final int    CLM_PIPELINE_MAPPER_TITLE_INDEX = 3;
	
	private TableViewer tableViewer;
	private Table table;
	
	/**
	 * Used by refreshWorkflow to read the catalog and passed to the visualization widget.
	 */
	@Inject
	IWorkflowManager workflowManager;
	
	/**
	 * Created near the end of createPartControl, after the selection listener that calls it has
	 * been registered.
	 */
	WorkflowVis workflowVis;
	/**
	 * Null when no filter object was available at creation, so every use is guarded.
	 */
	WorkflowSelectionViewfilters filters;
	
	SashForm viewBody;

	/**
	 * The list last given to the table as input; runSelectedWorkflowTemplate maps a table row
	 * index straight to a position in this list.
	 */
	List<WorkflowTemplate> allSavedWorkflows;
	
	/**
	 * Lays out the upper table area and the lower visualization tab, wires the listeners, then
	 * loads the first list.
	 */
	@PostConstruct
	public void createPartControl(Composite parent, ECommandService commandService, EHandlerService handlerService,
			@Optional WorkflowSelectionViewfilters filters) {

		viewBody = new SashForm(parent, SWT.VERTICAL);

		Composite upperPart = new Composite(viewBody, SWT.BORDER);
		// Two grid columns: the heading spans both, the table fills the first column over four
		// rows, and the buttons go in the second column.
		upperPart.setLayout(new GridLayout(2, false));

		// Filter controls are rendered before the heading, so they take the first cells of the
		// grid.
		if (filters != null) {
			// The filter renders its own controls in the upper part
			addFilter(upperPart, filters);
			this.filters = filters;
		}

		Label headingText = new Label(upperPart, SWT.NONE);
		GridData layoutData = new GridData(SWT.FILL, SWT.BEGINNING, true, false, 2, 1);
		headingText.setLayoutData(layoutData);
		headingText.setText("Select A Pipeline");

		tableViewer = new TableViewer(upperPart, SWT.H_SCROLL | SWT.V_SCROLL | SWT.FULL_SELECTION | SWT.BORDER);
		// Spanning four rows lets the two buttons created later sit in the second column beside
		// the table.
		layoutData = new GridData(SWT.FILL, SWT.FILL, true, true, 1, 4);
		layoutData.heightHint = 250;
		layoutData.widthHint = 400;
		tableViewer.getControl().setLayoutData(layoutData);

		table = tableViewer.getTable();

		table.setLinesVisible(true);
		table.setHeaderVisible(true);

		TableViewerColumn tableViewerColumn = new TableViewerColumn(tableViewer, SWT.NONE);
		TableColumn tblclmn = tableViewerColumn.getColumn();
		tblclmn.setText(PipelinesSelectorView.CLM_PIPELINE_NAME_TITLE);
		tblclmn.setWidth(350);
		tblclmn.setResizable(true);
		tblclmn.setMoveable(false);
		tblclmn.setAlignment(SWT.CENTER);

		tableViewerColumn = new TableViewerColumn(tableViewer, SWT.NONE);
		tblclmn = tableViewerColumn.getColumn();
		tblclmn.setText(PipelinesSelectorView.CLM_PIPELINE_READLAYOUT_TITLE);
		tblclmn.setWidth(150);
		tblclmn.setResizable(true);
		tblclmn.setMoveable(false);
		tblclmn.setAlignment(SWT.CENTER);

		tableViewerColumn = new TableViewerColumn(tableViewer, SWT.NONE);
		tblclmn = tableViewerColumn.getColumn();
		tblclmn.setText(PipelinesSelectorView.CLM_PIPELINE_PE_TITLE);
		tblclmn.setWidth(250);
		tblclmn.setResizable(true);
		tblclmn.setMoveable(false);
		tblclmn.setAlignment(SWT.CENTER);

		tableViewerColumn = new TableViewerColumn(tableViewer, SWT.PUSH);
		tblclmn = tableViewerColumn.getColumn();
		tblclmn.setText(PipelinesSelectorView.CLM_PIPELINE_MAPPER_TITLE);
		tblclmn.setWidth(100);
		tblclmn.setResizable(true);
		tblclmn.setMoveable(false);
		tblclmn.setAlignment(SWT.CENTER);

		// Extra columns get indices from 4 upward, and the label provider's default branch sends
		// those indices to the filter object.
		if (filters != null) {
			filters.addSelectionTableViewerColumns(tableViewer);
		}

		tableViewer.setContentProvider(new IStructuredContentProvider() {

			@Override
			public void dispose() {
			}

			@Override
			public void inputChanged(Viewer viewer, Object oldInput, Object newInput) {
			}

			@Override
			public Object[] getElements(Object inputElement) {
				// The input must be a List; it is what refreshWorkflow passes to setInput.
				return ((List) inputElement).toArray(new WorkflowTemplate[0]);
			}

		});
		tableViewer.setLabelProvider(new ITableLabelProvider(){

			@Override
			public void addListener(ILabelProviderListener listener) {				
			}

			@Override
			public void dispose() {				
			}

			@Override
			public boolean isLabelProperty(Object element, String property) {				
				return false;
			}

			@Override
			public void removeListener(ILabelProviderListener listener) {				
			}

			@Override
			public Image getColumnImage(Object element, int columnIndex) {				
				return null;
			}

			@Override
			public String getColumnText(Object element, int columnIndex) {
				
				String missing = "--";
				WorkflowTemplate entry = (WorkflowTemplate)element;
				// Without a filter object only the name column has text, and every other column
				// shows "--".
				if (filters == null && columnIndex != CLM_PIPELINE_NAME_TITLE_INDEX) {
					return missing;
				}
				
				switch (columnIndex) {
				case CLM_PIPELINE_NAME_TITLE_INDEX:
					// Uses the metadata name when metadata exists, otherwise the template's
					// default workflow name.
					if (entry.getMetadata() != null) {
						return entry.getMetadata().getName();
					}
					return entry.getDefaultWorkflowName();
					
				case CLM_PIPELINE_READLAYOUT_TITLE_INDEX:
					return filters.getReadLayout(entry);
					
				case CLM_PIPELINE_PE_TITLE_INDEX:
					return filters.getPreprecossingSteps(entry);
					
				case CLM_PIPELINE_MAPPER_TITLE_INDEX:
					return filters.getMapper(entry);
					
				default:				
					return filters.getColumnText(entry, columnIndex);	
				}
				
			}});

		tableViewer.addSelectionChangedListener(new ISelectionChangedListener(){

			@Override
			public void selectionChanged(SelectionChangedEvent event) {
				// Only the first selected element is used; an empty selection gives null and
				// leaves the current visualization unchanged.
				IStructuredSelection selection = (IStructuredSelection)event.getSelection();
				WorkflowTemplate entry = (WorkflowTemplate)selection.getFirstElement();
				if (entry != null) {
					workflowVis.setWorkflow(entry);
				}
			}});

		Button clearFilterSelected = new Button(upperPart, SWT.PUSH);
		layoutData = new GridData(SWT.CENTER, SWT.CENTER, false, false, 1, 1);
		layoutData.widthHint = 120;
		clearFilterSelected.setLayoutData(layoutData);
		clearFilterSelected.setText("Clear Filters");
		clearFilterSelected.setSelection(true);

		clearFilterSelected.addSelectionListener(new SelectionListener() {

			@Override
			public void widgetSelected(SelectionEvent e) {
				// The list is reloaded even without filters, so the button also picks up catalog
				// changes.
				if (filters != null) {
					filters.clearSelectedFilters();
				}
				refreshWorkflow();
			}

			// Default selection only reloads and does not clear the filters.
			@Override
			public void widgetDefaultSelected(SelectionEvent e) {
				refreshWorkflow();
			}

		});
		Button runSelected = new Button(upperPart, SWT.NONE);
		layoutData = new GridData(SWT.CENTER, SWT.CENTER, false, false, 1, 1);
		layoutData.widthHint = 100;
		runSelected.setLayoutData(layoutData);
		runSelected.setImage(SharedImages.RUNNING);
		runSelected.setText("Run");
		
		runSelected.addSelectionListener(new SelectionListener() {
			@Override
			public void widgetSelected(SelectionEvent e) {
			
				runSelectedWorkflowTemplate(commandService, handlerService);
			}

			@Override
			public void widgetDefaultSelected(SelectionEvent e) {
				
				
			}
		});
		
		// A double-click does the same as the Run button.
		tableViewer.addDoubleClickListener(new IDoubleClickListener() {
		      @Override
		      public void doubleClick(DoubleClickEvent event) {
		        
		    	 	runSelectedWorkflowTemplate(commandService, handlerService);
		      }
		    });

		// lower part of the viewBody
		Composite lowerPart = new Composite(viewBody, SWT.BORDER);
		lowerPart.setLayout(new FillLayout());

		TabFolder upperFolder = new TabFolder(lowerPart, SWT.TOP);
		upperFolder.setLayout(new FillLayout());

		TabItem item1 = new TabItem(upperFolder, SWT.BORDER);
		// The visualization gets the workflow manager and is the only tab in the lower part.
		workflowVis = new WorkflowVis(upperFolder, SWT.NONE, workflowManager);
		item1.setControl(workflowVis);
		item1.setText("Selected Pipeline");
		
		// The first load comes after the content and label providers are set, so rows render at
		// once.
		refreshWorkflow();
		// The upper part gets three quarters of the height and the lower part one quarter.
		viewBody.setWeights(new int[] { 3, 1 });
	}

	/**
	 * getSelectionIndex returns -1 when nothing is selected, and then nothing runs. Otherwise the
	 * index is used as a position in allSavedWorkflows, because that list is the table input;
	 * selecting the third row gives index 2 and so allSavedWorkflows.get(2). Its template id is
	 * passed to the show-workflow command under the key "workflow_id".
	 */
	protected void runSelectedWorkflowTemplate(ECommandService commandService, EHandlerService handlerService) {
		// add selected workflow id to map
		int index = table.getSelectionIndex();
		if(index>=0) {
			Map<String, Object> parameters = new HashMap<>();
			parameters.put("workflow_id", allSavedWorkflows.get(index).getMetadata().getTemplateId());
	
			ParameterizedCommand showWorkflow = commandService.createCommand("com.calvetro.workflow.ui.command.show.WorkflowView", parameters);
			handlerService.executeHandler(showWorkflow);
		}
	}

	
	/**
	 * Renders the filter's controls into the upper part and registers a listener, so any change of
	 * a filter value reloads the table.
	 */
	private void addFilter(Composite upperPart, WorkflowSelectionViewfilters filters)  {

		filters.renderGUI(upperPart);
		filters.addListener(new WorkflowSelectionViewfilters.FiltersValuesChangedListener() {
			@Override
			public void updateListener() {
				refreshWorkflow();
			}
		});
		
	}

	/**
	 * Reloads on every activation, so templates added to the catalog elsewhere appear when the
	 * view regains focus.
	 */
	@Focus
	public void setFocus() {
		
		refreshWorkflow();
	}

	/**
	 * When the catalog is null, the table and allSavedWorkflows keep their previous contents.
	 */
	private void refreshWorkflow() {

		WorkflowCatalog catalog = workflowManager.getWorkflowCatalog();
		if (catalog != null) {
			
			allSavedWorkflows = catalog.getWorkflowTemplates();
			if (filters != null) {
				// Static filters run first and the user's selected filters run on that result; the
				// filtered list replaces allSavedWorkflows so row indices stay aligned with it.
				allSavedWorkflows = filters.applyStaticFilters(allSavedWorkflows);
				allSavedWorkflows = filters.applyFilters(allSavedWorkflows);
			}
			
			tableViewer.setInput(allSavedWorkflows);
			for (WorkflowTemplate template : allSavedWorkflows) {
			}
		}
	}
	
}
