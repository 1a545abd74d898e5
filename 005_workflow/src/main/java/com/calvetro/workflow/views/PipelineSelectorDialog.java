/*
 * Dialog that lists the catalog's workflow templates in a table and previews the selected one in a
 * workflow visualization below it. Tag filters narrow the list, but they must be set before the
 * dialog area is built, because the table is filled only then. The last row chosen is kept in a
 * field that getSelectedWorkflow returns, also after the dialog closes.
 */
package com.calvetro.workflow.views;

import com.calvetro.workflow.manager.IWorkflowManager;
import com.calvetro.workflow.manager.WorkflowCatalog;
import com.calvetro.workflow.template.WorkflowTemplate;
import com.calvetro.workflow.ui.widgets.WorkflowVis;

import java.util.ArrayList;

import org.eclipse.jface.dialogs.Dialog;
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
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.TabFolder;
import org.eclipse.swt.widgets.TabItem;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableColumn;

public class PipelineSelectorDialog extends Dialog {
	IWorkflowManager workflowManager;
	private TableViewer tableViewer;
	private Table table;

	WorkflowVis workflowVis;

	public PipelineSelectorDialog(Shell parentShell, IWorkflowManager workflowManager) {
		super(parentShell);
		this.workflowManager = workflowManager;
	}

	@Override
	protected void configureShell(Shell newShell) {
		super.configureShell(newShell);
		newShell.setText("Select Pipeline");

	}

	// setting default size of the dialog
	@Override
	protected Point getInitialSize() {
		// Fixed start size; the upper part keeps its preferred height and the lower preview, which
		// grabs extra space, takes the rest.
		return new Point(1024, 800);
	}

	@Override
	protected Control createDialogArea(Composite parent) {
		// super creates the standard dialog composite, whose layout createPartControl then
		// replaces with a single-column grid.
		container = (Composite) super.createDialogArea(parent);

		createPartControl(container);

		return container;
	}

	protected void createButtonsForButtonBar(Composite parent) {

		createButton(parent, CANCEL, "Cancel", false);
		// Ok is the default button, so Enter triggers it; callers read the chosen template through
		// getSelectedWorkflow, not from the button.
		createButton(parent, OK, "Ok", true);

	}

	public void createPartControl(Composite parent) {

		parent.setLayout(new GridLayout(1, false));

		// UPPER PART WITH TABLE
		Composite upperPart = new Composite(parent, SWT.BORDER);
		GridData layoutData = new GridData(SWT.FILL, SWT.BEGINNING, true, false);
		upperPart.setLayoutData(layoutData);
		// Two grid columns: the heading below spans both, and the table takes only the first.
		upperPart.setLayout(new GridLayout(2, false));

		{
			Label headingText = new Label(upperPart, SWT.NONE);
			layoutData = new GridData(SWT.FILL, SWT.FILL, true, true, 2, 1);
			headingText.setLayoutData(layoutData);
			headingText.setText("Select A Pipeline");

		}

		tableViewer = new TableViewer(upperPart, SWT.BORDER | SWT.FULL_SELECTION | SWT.H_SCROLL | SWT.V_SCROLL);
		// Hints give the table a preferred size of 400 by 250 pixels; it does not grab vertical
		// space, so it keeps that height.
		layoutData = new GridData(SWT.FILL, SWT.BEGINNING, true, false, 1, 3);
		layoutData.heightHint = 250;
		layoutData.widthHint = 400;

		tableViewer.getControl().setLayoutData(layoutData);

		table = tableViewer.getTable();
		table.setLinesVisible(true);
		table.setHeaderVisible(true);

		TableViewerColumn tableViewerColumn = new TableViewerColumn(tableViewer, SWT.NONE);
		TableColumn tblclmn = tableViewerColumn.getColumn();
		tblclmn.setText("Name");
		tblclmn.setWidth(150);
		tblclmn.setResizable(true);
		tblclmn.setMoveable(false);
		tblclmn.setAlignment(SWT.CENTER);

		// Add Author column
		tableViewerColumn = new TableViewerColumn(tableViewer, SWT.NONE);
		tblclmn = tableViewerColumn.getColumn();
		tblclmn.setText("Author");
		tblclmn.setWidth(150);
		tblclmn.setResizable(true);
		tblclmn.setMoveable(false);
		tblclmn.setAlignment(SWT.CENTER);

		// Add Type column
		tableViewerColumn = new TableViewerColumn(tableViewer, SWT.NONE);
		tblclmn = tableViewerColumn.getColumn();
		tblclmn.setText("Type");
		tblclmn.setWidth(100);
		tblclmn.setResizable(true);
		tblclmn.setMoveable(false);
		tblclmn.setAlignment(SWT.CENTER);

		tableViewerColumn = new TableViewerColumn(tableViewer, SWT.READ_ONLY);
		tblclmn = tableViewerColumn.getColumn();
		tblclmn.setText("Ref");
		tblclmn.setWidth(200);
		tblclmn.setResizable(true);
		tblclmn.setMoveable(false);
		tblclmn.setAlignment(SWT.CENTER);

		tableViewerColumn = new TableViewerColumn(tableViewer, SWT.READ_ONLY);
		tblclmn = tableViewerColumn.getColumn();
		tblclmn.setText("Desc");
		tblclmn.setWidth(250);
		tblclmn.setResizable(true);
		tblclmn.setMoveable(false);
		tblclmn.setAlignment(SWT.LEFT);

		tableViewer.setContentProvider(new IStructuredContentProvider() {
			@Override
			public void dispose() {
			}

			@Override
			public void inputChanged(Viewer viewer, Object oldInput, Object newInput) {
			}

			@Override
			public Object[] getElements(Object inputElement) {

				// The input must be an Object[] (refreshWorkflow passes a WorkflowTemplate array);
				// any other input type throws ClassCastException here.
				return (Object[]) inputElement;
			}

		});

		tableViewer.setLabelProvider(new ITableLabelProvider() {
			@Override
			public void removeListener(ILabelProviderListener listener) {
			}

			@Override
			public boolean isLabelProperty(Object element, String property) {
				return false;
			}

			@Override
			public void dispose() {
			}

			@Override
			public void addListener(ILabelProviderListener listener) {
			}

			@Override
			public String getColumnText(Object element, int columnIndex) {

				// Columns map by index: 0 Name, 1 Author, 2 Type, 3 Ref, 4 Desc. Type always shows
				// the placeholder. Without metadata, Name falls back to the default workflow name
				// and the other columns show "--". An index outside 0..4 yields null.
				final String missing = "--";

				WorkflowTemplate entry = (WorkflowTemplate) element;
				switch (columnIndex) {
				case 0:
					if (entry.getMetadata() != null) {
						return entry.getMetadata().getName();
					} else {
						return entry.getDefaultWorkflowName();
					}
				case 1:
					if (entry.getMetadata() != null) {
						return entry.getMetadata().getAuthor();
					}
					return missing;
				case 2:
					return missing;

				case 3:

					if (entry.getMetadata() != null) {

						return entry.getMetadata().getRef();
					}
					return missing;

				case 4:
					if (entry.getMetadata() != null) {
						return entry.getMetadata().getDesc();
					}
					return missing;

				}
				return null;
			}

			@Override
			public Image getColumnImage(Object element, int columnIndex) {
				return null;
			}

		});

		tableViewer.addSelectionChangedListener(new ISelectionChangedListener() {
			public void selectionChanged(SelectionChangedEvent event) {

				// Only the first element counts, since the table was created without SWT.MULTI.
				IStructuredSelection selection = (IStructuredSelection) event.getSelection();
				WorkflowTemplate entry = (WorkflowTemplate) selection.getFirstElement();
				// A deselection stores null here but leaves the preview on the last template
				// shown.
				curSelected = entry;

				if (entry != null) {
					// workflowVis is assigned further down in createPartControl, before any
					// selection can happen, so it is set when this runs.
					workflowVis.setWorkflow(entry);
				}
			}
		});

		// LOWER PART WITH WORKFLOW VISUALIZATION
		{
			Composite lowerPart = new Composite(parent, SWT.BORDER);
			layoutData = new GridData(SWT.FILL, SWT.FILL, true, true);
			lowerPart.setLayoutData(layoutData);
			lowerPart.setLayout(new FillLayout());

			TabFolder upperFolder = new TabFolder(lowerPart, SWT.TOP);
			upperFolder.setLayout(new FillLayout());

			TabItem item1 = new TabItem(upperFolder, SWT.BORDER);

			// The preview is created as a child of the tab folder, as TabItem.setControl requires.
			workflowVis = new WorkflowVis(upperFolder, SWT.NONE, workflowManager);

			item1.setControl(workflowVis);
			item1.setText("Selected Pipeline");

		}

		// refresh
		refreshWorkflow();

	}

	/**
	 * Last table selection; it stays readable after the dialog closes.
	 */
	WorkflowTemplate curSelected = null;
	/**
	 * The rows currently shown in the table, after filtering.
	 */
	WorkflowTemplate[] allSavedWorkflows;

	private void refreshWorkflow() {

		WorkflowCatalog catalog = workflowManager.getWorkflowCatalog();
		// With no catalog, the table gets no input and stays empty.
		if (catalog != null) {

			// isPE is applied only inside this branch, so setFilterPE or setFilterSE alone,
			// without setFilter, changes nothing.
			if (hasFilters) {
				// The first pass filters by the single tag, with negateFilter flipping the third
				// argument; if isPE is set, a second pass narrows that result by it.
				ArrayList<WorkflowTemplate> list = WorkflowCatalog.filterTemplatesByHasTag(catalog.getWorkflowTemplates(),
						new String[] { tag }, !negateFilter, true);
				if (!isPE.isEmpty()) {
					list = WorkflowCatalog.filterTemplatesByHasTag(list, new String[] { isPE }, true, true);
				}
				allSavedWorkflows = list.toArray(new WorkflowTemplate[list.size()]);
			} else {
				allSavedWorkflows = catalog.getWorkflowTemplatesAsArray();
			}

			tableViewer.setInput(allSavedWorkflows);

		}

	}

	public WorkflowTemplate getSelectedWorkflow() {
		if (curSelected != null) {
			// Null when nothing was picked or when the last change was a deselection.
			return curSelected;
		} else {
			return null;
		}

	}

	/**
	 * Filter state read only by refreshWorkflow; the defaults mean no tag filter and no isPE
	 * filter.
	 */
	boolean hasFilters = false;
	boolean negateFilter = false;
	String tag = "";
	String isPE = "";

	public void setFilter(String tag) {
		hasFilters = true;
		this.tag = tag;
	}

	public void setFilter(String tag, boolean not) {
		hasFilters = true;
		// not is stored as negateFilter, which inverts the third argument passed to
		// filterTemplatesByHasTag.
		this.negateFilter = not;
		this.tag = tag;
	}

	public void setFilterPE() {
		// Stores the tag for the second filter pass; the last call of setFilterPE or setFilterSE
		// wins.
		this.isPE = "pair";
	}

	public void setFilterSE() {
		this.isPE = "single";
	}

	Composite container;
}
