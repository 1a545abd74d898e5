/*
 * Shows one table row per sample string in the library and pairs each with an ExperimentGroup
 * chosen from a combo box in the second column. setLibrary builds fresh, unassigned
 * GroupAssignment rows. setGroupAssignments rebuilds those rows from a group-to-samples map and
 * resolves group labels through groupsMap, so setGroups must run first for the labels to resolve.
 * setGroups and removeGroup keep groupsMap and the editor's combo choices in step with the group
 * list, then refresh the viewer. Table edits and group removals reach listeners as a
 * "groupsAssignment" property change that carries the whole row array.
 */
package com.calvetro.workflow.groups.ui;

import com.calvetro.workflow.groups.ExperimentGroup;
import com.calvetro.workflow.groups.GroupAssignment;

import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;

import org.eclipse.core.runtime.Assert;
import org.eclipse.jface.viewers.ArrayContentProvider;
import org.eclipse.jface.viewers.ColumnWeightData;
import org.eclipse.jface.viewers.TableLayout;
import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.jface.viewers.TableViewerColumn;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.FocusEvent;
import org.eclipse.swt.events.FocusListener;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Table;

public class GroupAssignmentControl {
	
	/**
	 * Listeners receive "groupsAssignment" from notifyChange; because the old value passed is
	 * null, PropertyChangeSupport fires it on every call.
	 */
	private PropertyChangeSupport support = new PropertyChangeSupport(this);

	public void addPropertyChangeListener(PropertyChangeListener pcl) {
		support.addPropertyChangeListener(pcl);
	}

	public void removePropertyChangeListener(PropertyChangeListener pcl) {
		support.removePropertyChangeListener(pcl);
	}

	/**
	 * Holds the list handed to setGroups by reference, so removeGroup also removes the group from
	 * the caller's list.
	 */
	private List<ExperimentGroup> groups = null;
	/**
	 * Maps each group label to its group; setGroups rebuilds it, and setGroupAssignments uses it
	 * to turn labels into group objects.
	 */
	private HashMap<String, ExperimentGroup> groupsMap = new HashMap<String, ExperimentGroup>();
	private Collection<String> library; 

	TableViewer tableViewer;

	GroupClmEditingSupport exampleEditingSupport;
	private String sampleClmTitle = "Sample";
	private String groupClmTitle = "Group";


	/**
	 * Current rows, one per library entry in the library's iteration order; updateTable and
	 * setGroupAssignments replace the whole array rather than resizing it.
	 */
	GroupAssignment input[];

	/**
	 * Builds a two-column table with equal column weights, and only the group column is editable.
	 * The editing support is created after tableViewer is assigned, because its constructor reads
	 * the viewer back through getTableViewer.
	 */
	public Composite createControl(Composite parent) {
		TableLayout tableLayout = new TableLayout();
		tableLayout.addColumnData(new ColumnWeightData(1));
		tableLayout.addColumnData(new ColumnWeightData(1));

		final Table exampleTable = new Table(parent, SWT.BORDER
				| SWT.FULL_SELECTION | SWT.V_SCROLL);
		
		exampleTable.setLinesVisible(true);
		exampleTable.setHeaderVisible(true);
		exampleTable.setLayout(tableLayout);

		tableViewer = new TableViewer(exampleTable);
		tableViewer.getControl().setLayoutData(
				new GridData(SWT.FILL, SWT.FILL, true, true));

		TableViewerColumn labelColumn = new TableViewerColumn(tableViewer,SWT.NONE);
		labelColumn.getColumn().setText(sampleClmTitle);


		TableViewerColumn valueColumn = new TableViewerColumn(tableViewer,SWT.NONE);
		valueColumn.getColumn().setText(groupClmTitle);
		exampleEditingSupport = new GroupClmEditingSupport(this,valueColumn.getViewer());
		valueColumn.setEditingSupport(exampleEditingSupport);


		tableViewer.setContentProvider(new ArrayContentProvider());
		tableViewer.setLabelProvider(new ExampleTableLabelProvider());

		// Builds rows from the library set earlier; the viewer input is applied here because
		// updateTable skips that step while no viewer exists.
		updateTable();


		// Losing focus refreshes the rows, keeping each row's current group.
		parent.addFocusListener(new FocusListener() {

			@Override
			public void focusLost(FocusEvent e) {
				tableViewer.refresh();
			}

			@Override
			public void focusGained(FocusEvent e) {
			}

		});

		return exampleTable;
	}

	/**
	 * Setting a library drops any existing assignments: every row is recreated with no group.
	 */
	public void setLibrary(Collection<String> library) {
		Assert.isNotNull(library);
		this.library = library;
		updateTable();
	}

	private void updateTable() {
		// create list of the assignments to the group 

		input = new GroupAssignment[library.size()];
		int i = 0;
		for (String item : library) {
			input[i] = new GroupAssignment(item);

			i++;
		}

		// Lets setLibrary run before createControl; in that case createControl rebuilds the rows
		// and hands them to the viewer.
		if (tableViewer != null) {
			tableViewer.setInput(input);
		}
	}

	/**
	 * Inverts the group-to-samples map into sample-to-group, then rebuilds the rows. If a sample
	 * appears under two groups, it gets whichever group the key loop reaches last. A sample in no
	 * group, or a label missing from groupsMap, gets a null group. Example: {A:[s1], B:[s2]} with
	 * library [s1,s2,s3] gives s1 the group labelled A, s2 the group labelled B, and s3 none.
	 */
	public void setGroupAssignments (HashMap<String,List<String>> groupAssignments){

		input = new GroupAssignment[library.size()];
		HashMap<String, String> libToGroup = new HashMap<String, String>();
		for (String group : groupAssignments.keySet()) {

			for (String sample : groupAssignments.get(group)) {
				libToGroup.put(sample, group);

			}
		}


		int i = 0;
		for (String item : library) {
			input[i] = new GroupAssignment(item);
			input[i].setExperimentGroup(groupsMap.get(libToGroup.get(item)));
			i++;
		}

		if (tableViewer != null) {
			tableViewer.setInput(input);
		}
	}

	public TableViewer getTableViewer(){
		return this.tableViewer;
	}

	public List<ExperimentGroup> getGroups() {
		return groups;
	}

	public GroupAssignment[] getGroupAssignments(){
		return input;
	}


	/**
	 * Replaces the group list and label map, then reloads the combo choices and redraws the rows.
	 * It needs createControl to have run, because it uses the editing support and viewer directly.
	 * If two groups share a label, only the later one stays in groupsMap.
	 */
	public void setGroups(List<ExperimentGroup> experimentGroups) {
		this.groups = experimentGroups;
		groupsMap.clear();
		for (ExperimentGroup group : this.groups) {
			groupsMap.put(group.getGroupLabel(),group);
		}
		exampleEditingSupport.updateGroups();
		tableViewer.refresh();
	}

	/**
	 * Removes the group from the list, and from the map only if its label still maps to this same
	 * object. It then clears every row whose sample the removed group reports as containing, and
	 * finally fires the change event.
	 */
	public void removeGroup(ExperimentGroup removed) {
		this.groups.remove(removed);
		groupsMap.remove(removed.getGroupLabel(), removed);
		for(GroupAssignment assignment: input) {
			if(removed.contains(assignment.getSampleLabel())) {
				assignment.setExperimentGroup(null);
			}
		}
		exampleEditingSupport.updateGroups();
		tableViewer.refresh();
		notifyChange();
	}
	
	public void notifyChange() {
		support.firePropertyChange("groupsAssignment", null, this.input);
	}

}
