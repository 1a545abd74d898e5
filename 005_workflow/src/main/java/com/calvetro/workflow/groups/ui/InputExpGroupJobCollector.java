/*
 * Defines a workflow job named "Input Groups" whose only variable is a Strings input keyed
 * INPUT_GROUPS_NAMES, which holds the group names. The constructor first puts that variable into
 * the job descriptor and then initialises the job from the descriptor. Validation adds a duplicate
 * check on the names to the inherited checks.
 */
package com.calvetro.workflow.groups.ui;

import com.calvetro.workflow.WorkflowJob;
import com.calvetro.workflow.configuration.IConfigurationWithGroups;
import com.calvetro.workflow.descriptors.JobDescriptor;
import com.calvetro.workflow.descriptors.VariableDescriptor;
import com.calvetro.workflow.groups.ExperimentGroup;

import java.util.ArrayList;
import java.util.HashMap;

import org.eclipse.swt.widgets.Label;

public class InputExpGroupJobCollector extends WorkflowJob {
	/**
	 * Key of the group-names variable, used both when declaring it and when checking it for
	 * duplicates.
	 */
	public static final String INPUT_GROUPS_NAMES = "INPUT_GROUPS_NAMES";



	IConfigurationWithGroups expConfig;
	Label infoLabel;

	public static final String OUTPUT_FILES = "OUTPUT_FILES";

	ArrayList<ExperimentGroup> experimentGroups  = new ArrayList<ExperimentGroup>();
	HashMap<String, ExperimentGroup> experimentGroupsMap = new HashMap<String, ExperimentGroup>();

	/**
	 * Stores the configuration and label as given; jobDesc must hold the variable before
	 * initJobFromDesc reads it.
	 */
	public InputExpGroupJobCollector(IConfigurationWithGroups expConfig, Label infoLabel) {
		super();
		this.expConfig = expConfig;
		this.infoLabel = infoLabel;

		this.jobName = "Input Groups";

		this.jobDesc = new JobDescriptor("_input_groups_");

		VariableDescriptor outputVarLibraryName = VariableDescriptor.createDescriptorFor(
				INPUT_GROUPS_NAMES,
				VariableDescriptor.VariableType.Strings,
				VariableDescriptor.VariableRole.Input
				);
		outputVarLibraryName.setVariableName("Groups Names");
		outputVarLibraryName.setHelpMsg("Groups Names");
		jobDesc.addVariable(outputVarLibraryName);
		initJobFromDesc(jobDesc, false, false, false);
	}



	/**
	 * @see com.calvetro.workflow.WorkflowJob#notifyVarValueChanged(java.lang.String, java.lang.String)
	 * notification after accepting the new value
	 */
	public boolean notifyVarValueChanged(String varKey, String value) {
		// Accepts every new value without taking any further action.
		return true;
	}

	/**
	 * @see com.calvetro.workflow.WorkflowJob#notifyVarValueChanging(java.lang.String, java.lang.String)
	 * notify object that the value is changing ... return null if valid 
	 */
	@Override
	public String notifyVarValueChanging(String changingVarKey, String newValue) {
		return super.notifyVarValueChanging(changingVarKey, newValue);
	}

	/**
	* @return <b>true</b> if the job is valid and the group names contain no duplicates, <b>false</b> otherwise
	*/
	@Override
	public boolean isValid() {
		// Both checks always run, because &= does not short-circuit; the result is true only when
		// both pass.
		boolean valid = super.isValid();
		
		valid &= validateNoDuplicates(INPUT_GROUPS_NAMES);

		return valid;
	}

}
