/*
 * Lets the user define experiment groups and assign libraries to them, writing the accepted result
 * into the pipeline configuration. One property-change listener serves both the group management
 * control and the assignment control; it checks groups and assignments, stores valid values on the
 * configuration, and keeps validity in fields that persist between events. validate() turns those
 * fields into the error message and completion state.
 */
package com.calvetro.workflow.wizards.pages;

import com.calvetro.workflow.configuration.IConfigurationWithGroups;
import com.calvetro.workflow.configuration.IConfigurationWithInputFileList;
import com.calvetro.workflow.groups.ExperimentGroup;
import com.calvetro.workflow.groups.GroupAssignment;
import com.calvetro.workflow.groups.ui.GroupAssignmentControl;
import com.calvetro.workflow.groups.ui.GroupManagementControl;
import com.calvetro.workflow.groups.ui.InputExpGroupJobCollector;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.List;

import org.eclipse.core.runtime.Assert;
import org.eclipse.e4.core.di.annotations.Creatable;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;

@Creatable
public class ExperimentGroupsPage extends WorkflowWizardPage {

	private InputExpGroupJobCollector refJobCollector;
	GroupAssignmentControl groupAssignmentControl;
	private GroupManagementControl groupManagementControl;
	IConfigurationWithGroups wfConfigWithGroups;

	public ExperimentGroupsPage() {
		super("Manage Experiments Groups");
		setTitle("Manage Experiments Groups");
		setDescription("Define and/or assign experiments group to your Library/Samples");
	}

	/**
	 * Shared across listener calls: groupsIsValid keeps the outcome of the last "groups" event, so
	 * an assignment-only event still knows whether the groups were accepted.
	 */
	boolean isValid = false;
	boolean groupsIsValid = false;
	boolean assignemntAreValid = false;
	String validMsg = "";

	@Override
	protected void validate() {
		setErrorMessage(null);

		// Before any event, isValid is false and validMsg empty, so the page is incomplete without
		// showing an error.
		if (!isValid && !validMsg.isEmpty()) {
			setErrorMessage(validMsg);
		}
		setPageComplete(isValid);

	}

	@Override
	protected void onCreatePageControl(Composite container) {
		// Fails here, before the cast, if the configuration does not support groups.
		Assert.isLegal(wfConfig instanceof IConfigurationWithGroups);
		wfConfigWithGroups = (IConfigurationWithGroups) wfConfig;

		Label infoLabel = new Label(container, SWT.NONE);
		infoLabel.setForeground(container.getDisplay().getSystemColor(SWT.COLOR_BLUE));
		infoLabel.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, false));
		Composite row = createRow(container, 3);

		groupManagementControl = new GroupManagementControl();
		groupManagementControl.createControl(row);

		groupAssignmentControl = new GroupAssignmentControl();
		groupAssignmentControl.setLibrary(((IConfigurationWithInputFileList) wfConfig).getLibrary());
		groupManagementControl.setGroupAssignmentControl(groupAssignmentControl);
		groupAssignmentControl.createControl(container);
		PropertyChangeListener pcl = new PropertyChangeListener() {
			@Override
			public void propertyChange(PropertyChangeEvent event) {
				// Each failed check clears localIsValid and overwrites validMsg, so the message
				// shown is the last failure found.
				boolean localIsValid = true;
				validMsg = "";
				if (event.getPropertyName().equals("groups")) {
					groupsIsValid = false;
					List<ExperimentGroup> groups = groupManagementControl.getExperimentGroups();
					// Example: with one group the size is 1, so nothing is stored and
					// groupsIsValid stays false, leaving the page incomplete whatever the
					// assignments are.
					if (groups.size() <= 1) {
						localIsValid = false;
						validMsg = "You need to add at least two groups;";
					}
					if (localIsValid) {
						wfConfigWithGroups.setGroups(groups.toArray(new ExperimentGroup[] {}));
						groupsIsValid = true;
					}

				}
				// Assignments are rechecked on their own events and also right after groups are
				// accepted, so a new group list is checked against current assignments.
				if (event.getPropertyName().equals("groupsAssignment") || (groupsIsValid)) {
					assignemntAreValid = false;
					List<ExperimentGroup> groups = groupAssignmentControl.getGroups();
					if (groups != null) {
						for (ExperimentGroup group : groups) {
							if (group.getNumberOfSample() == 0) {
								localIsValid = false;
								validMsg = "Group " + group.getGroupLabel() + " Does not Contains any assignment";
								break;
							}
						}
					} else {
						localIsValid = false;
						validMsg = "You need to add at least two groups;";
					}
					if (localIsValid) {
						for (GroupAssignment assignment : groupAssignmentControl.getGroupAssignments()) {
							if (assignment.getExperimentGroup() == null) {
								localIsValid = false;
								validMsg = "Still missing some Sample/Library assignment.";
								break;
							}
						}
					}
					// Only when every group has a sample and every assignment has a group are the
					// per-group sample lists written to the configuration, keyed by group label.
					if (localIsValid) {
						for (ExperimentGroup group : groups) {
							wfConfigWithGroups.setGroupAssignment(group.getGroupLabel(), group.getSamples());
						}
						assignemntAreValid = true;

					}
				}
				isValid = (assignemntAreValid && groupsIsValid);
				validate();
			}
		};
		groupManagementControl.addPropertyChangeListener(pcl);
		groupAssignmentControl.addPropertyChangeListener(pcl);

	}

	@Override
	public void onPageDisplay() {
		// The controls exist only after onCreatePageControl; each later display reloads the
		// library and stored assignments from the configuration.
		if (groupAssignmentControl != null) {
			groupAssignmentControl.setLibrary(((IConfigurationWithInputFileList) wfConfig).getLibrary());
			groupAssignmentControl.setGroupAssignments(wfConfigWithGroups.getGroupAssignments());
		}

	}

}
