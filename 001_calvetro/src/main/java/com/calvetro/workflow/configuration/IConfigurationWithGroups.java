/*
 * Declares a configuration, extending the base one, that holds experiment groups, maps each group
 * name to a list of sample index strings, and reports whether the groups are fixed.
 */
package com.calvetro.workflow.configuration;

import com.calvetro.workflow.groups.ExperimentGroup;

import java.util.HashMap;
import java.util.List;

public interface IConfigurationWithGroups extends IConfigurationWithBase {
	
	public void setGroups(ExperimentGroup[] groups);
	
	public void addGroup(ExperimentGroup group);
	
	
	public void setGroupAssignment(String groupName, String[] sampleIndexes);

	
	public HashMap<String, List<String>> getGroupAssignments();
	
	public String[] getGroupAssignments(String groupName);

	public ExperimentGroup[] getGroups();

	
	public boolean isFixedGroups();

	
	
}
