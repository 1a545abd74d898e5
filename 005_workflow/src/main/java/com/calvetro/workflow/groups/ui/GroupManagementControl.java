/*
 * Builds a group-list editor on a ListTableControl and mirrors its add, remove and rename events
 * into ExperimentGroup objects, a label-keyed map and the attached GroupAssignmentControl. Each
 * event is told apart by which of its old and new values is null. The handler updates the list and
 * map, pushes the change to the assignment control, then fires a "groups" property change with the
 * full list. The same ArrayList instance goes to the assignment control through setGroups, so both
 * work on one list of groups.
 */
package com.calvetro.workflow.groups.ui;

import com.calvetro.workflow.groups.ExperimentGroup;
import com.calvetro.workflow.ui.compsite.ListTableControl;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Link;

public class GroupManagementControl {
	
	private PropertyChangeSupport support = new PropertyChangeSupport(this);

	public void addPropertyChangeListener(PropertyChangeListener pcl) {
		support.addPropertyChangeListener(pcl);
	}

	public void removePropertyChangeListener(PropertyChangeListener pcl) {
		support.removePropertyChangeListener(pcl);
	}

	private ArrayList<ExperimentGroup> experimentGroups = new ArrayList<ExperimentGroup>();
	HashMap<String, ExperimentGroup> experimentGroupsHash = new HashMap<String, ExperimentGroup>();
	/**
	 * Created eagerly but replaceable through setGroupAssignmentControl; list events go to
	 * whichever instance is set when they arrive.
	 */
	GroupAssignmentControl groupAssignmentControl = new GroupAssignmentControl();

	Composite container;
	ListTableControl listTableControl;

	/**
	 * Adds a heading link, an empty second link and then the list table to the parent; the links
	 * carry GridData, so the parent is expected to use a grid layout.
	 */
	public Composite createControl(Composite parent) {
		container = parent;

		Link varDesclabel = new Link(container, SWT.WRAP);
		GridData layoutData = new GridData(SWT.BEGINNING, SWT.CENTER, false, false,2, 1);
		layoutData.minimumWidth = 50;
		layoutData.minimumWidth = 50;
		layoutData.widthHint = 400;
		varDesclabel.setText("Groups :");
		varDesclabel.setLayoutData(layoutData);

		Link varErrorslabel = new Link(container, SWT.WRAP);
		layoutData = new GridData(SWT.FILL, SWT.BEGINNING, true, false,1, 1);
		layoutData.widthHint = 300;
		layoutData.horizontalIndent = 10;
		varErrorslabel.setLayoutData(layoutData);

		listTableControl = new ListTableControl();
		// Groups are looked up by label in experimentGroupsHash, so a repeated name would replace
		// the earlier entry there.
		listTableControl.setUnique(true);
		listTableControl.createTableControl(container);
		listTableControl.addPropertyChangeListener(new PropertyChangeListener() {

			@Override
			public void propertyChange(PropertyChangeEvent changeEvent) {
				// A null old value means a name was added, a null new value means one was removed,
				// and both present means a rename.
				if(changeEvent.getOldValue()==null) {
					// added
					ExperimentGroup experimentGroup = new ExperimentGroup((String) changeEvent.getNewValue());
					experimentGroups.add(experimentGroup);
					experimentGroupsHash.put(experimentGroup.getGroupLabel(), experimentGroup);
					groupAssignmentControl.setGroups(experimentGroups);
				} else if(changeEvent.getNewValue()==null){
					// removed
					String groupName = (String) changeEvent.getOldValue();
					ExperimentGroup old = experimentGroupsHash.get(groupName);
					experimentGroups.remove(old);
					experimentGroupsHash.remove(groupName);
					groupAssignmentControl.removeGroup(old);
				} else {
					// modified
					String oldName =(String) changeEvent.getOldValue();
					String newName = (String) changeEvent.getNewValue();
					ExperimentGroup old = experimentGroupsHash.get(oldName);
					// The rename changes the existing group in place, so rows already assigned to
					// it keep it; setGroups then rebuilds the assignment control's label map under
					// the new name.
					old.setGroupLabel(newName);
					experimentGroupsHash.remove(oldName);
					experimentGroupsHash.put(newName, old);
					groupAssignmentControl.setGroups(experimentGroups);
				}
				
				// Fires after every event, because the old value passed is null.
				support.firePropertyChange("groups", null, experimentGroups);
			}
		});



		return container;
	}

	public List<ExperimentGroup> getExperimentGroups() {
		return this.experimentGroups;
	}

	public GroupAssignmentControl getGroupAssignmentControl() {
		return groupAssignmentControl;
	}

	public void setGroupAssignmentControl(
			GroupAssignmentControl groupAssignmentControl) {
		this.groupAssignmentControl = groupAssignmentControl;
	}





}
