/*
 * Builds the VQS Haplotyper workflow template. It chains three tasks by id: checkMetadata as the
 * starter, then Quality_Analysis_Pipeline, then VQSHaplotyper. These ids must match the ones
 * registered in STAToolsJobCatalog. Mappings send checkMetadata's metadata outputs into both later
 * tasks, and the quality task's output folder into the haplotyper. STAToolsWorkflowCatalog sets
 * the static manager field before calling the builder.
 */
package com.calvetro.statools.workflow.manager;

import com.calvetro.shared.jobs.SharedCatalog;
import com.calvetro.workflow.WorkflowMetadata;
import com.calvetro.workflow.template.WorkflowTemplate;

public class STAToolsPipelinesCreatorHelper extends SharedCatalog {

	static final String sharedAuthor = "Example Labs";

	static final String sharedRef = "http://example-labs.example/";

	/**
	 * VQS Haplotyper Pipeline
	 * 
	 * @return the pipeline template
	 */
	public static WorkflowTemplate createWorkflow_VQS_pipeline() {

		// Used only as text: setTemplateId receives "17000000".
		int pipelineID = 17000000;

		WorkflowTemplate template = new WorkflowTemplate();

		template.setTemplateId(Integer.toString(pipelineID));
		template.setDefaultWorkflowName("VQS Haplotyper");
		WorkflowMetadata metaData = template.getMetadata();
		metaData.setDesc("VQS Haplotyper");
		metaData.setName("VQS Haplotyper");
		metaData.setAuthor(sharedAuthor);
		metaData.setRef(sharedRef);
		metaData.addCategory(TAG_All);

		// Only checkMetadata is added as a starter; the other two tasks are added with addTask.
		template.addStarterTask("checkMetadata");
		addTaskMetaInfo(template, "checkMetadata");

		template.addTask("Quality_Analysis_Pipeline");
		addTaskMetaInfo(template, "Quality_Analysis_Pipeline");

		template.addTask("VQSHaplotyper");
		addTaskMetaInfo(template, "VQSHaplotyper");

		// Mappings
		template.addMapping("checkMetadata", "INPUT_FASTQs_FOlDER_NAME", "Quality_Analysis_Pipeline",
				"INPUT_FASTQs_FOlDER_NAME");

		template.addMapping("checkMetadata", "INPUT_PRIMERS_NAME", "Quality_Analysis_Pipeline", "INPUT_PRIMERS_NAME");

		template.addMapping("checkMetadata", "INPUT_SAMPLES_NAME", "Quality_Analysis_Pipeline", "INPUT_AMPLES_NAME");

		template.addMapping("checkMetadata", "INPUT_AMPLICONREFSEQS_NAME", "Quality_Analysis_Pipeline",
				"INPUT_AMPLICONREFSEQS_NAME");

		// The primers, samples and amplicon reference sequence outputs also go to VQSHaplotyper.
		// Only the FASTQ folder name goes to the quality task alone.
		template.addMapping("checkMetadata", "INPUT_PRIMERS_NAME", "VQSHaplotyper", "INPUT_PRIMERS_NAME");

		template.addMapping("checkMetadata", "INPUT_SAMPLES_NAME", "VQSHaplotyper", "INPUT_AMPLES_NAME");

		template.addMapping("checkMetadata", "INPUT_AMPLICONREFSEQS_NAME", "VQSHaplotyper", "INPUT_AMPLICONREFSEQS_NAME");

		// The quality task's JOB_OUTPUT_FOLDER becomes the haplotyper's input folder, so the
		// haplotyper depends on the quality task's output.
		template.addMapping("Quality_Analysis_Pipeline", "JOB_OUTPUT_FOLDER", "VQSHaplotyper", "INPUT_FLASH_FLIT_FOlDER_NAME");
		
		return template;

	}
}
