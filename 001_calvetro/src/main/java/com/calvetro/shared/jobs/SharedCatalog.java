package com.calvetro.shared.jobs;

import com.calvetro.workflow.WorkflowJob;
import com.calvetro.workflow.WorkflowMetadata;
import com.calvetro.workflow.manager.WorkflowManager;
import com.calvetro.workflow.template.WorkflowTemplate;

/**
 * Base of the applications' pipeline template builders.
 */
public class SharedCatalog {

	/** The manager whose jobs catalog knows the tasks; set before the templates are built. */
	public static WorkflowManager manager;

	public static String TAG_All = "all";

	/**
	 * Adds the task's job id, tags and characteristics to the template's metadata, as a workflow
	 * does when the job is added to it.
	 */
	public static void addTaskMetaInfo(WorkflowTemplate template, String taskId) {
		WorkflowJob job = manager.getJobsCatalog().createJobInstanceById(taskId);
		WorkflowMetadata metadata = template.getMetadata();
		metadata.addTag(job.getJobDescID());
		metadata.addTag(job.getJobTags());
		metadata.addChar(job.getJobChars());
	}
}
