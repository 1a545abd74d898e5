/*
 * Defines a workflow job that runs an R quality-analysis pipeline over a sequencing run folder.
 * The constructor sets the description and reference, and createInputs declares a required folder
 * and three required files, each bound to a short and a long flag. createOptions adds four
 * required numeric tuning options with defaults. generateCommand reads the folder back by its key
 * and appends one tracked bash command, which calls the script with the option parameter string
 * and an output folder argument. The inputs use the same flags as the metadata-check job.
 */
package com.calvetro.statools.jobs.vqshaplotyper;

import com.calvetro.workflow.ISWFJob;
import com.calvetro.workflow.descriptors.VariableDescriptor;
import com.calvetro.workflow.executer.BashHelper;
import com.calvetro.workflow.variables.FolderVariable;

public class MISeqRAVQAPiplineJob extends ISWFJob {

	// job_basics
	public static final String JOB_ID = "Quality_Analysis_Pipeline";
	public static final String JOB_NAME = "Quality Analysis Pipeline";

	// inputs
	public static final String INPUTFASTQs_FOlDER_NAME = "INPUT_FASTQs_FOlDER_NAME";
	public static final String INPUT_SAMPLES_NAME = "INPUT_AMPLES_NAME";
	public static final String INPUT_PRIMERS_NAME = "INPUT_PRIMERS_NAME";
	public static final String INPUT_AMPLICONREFSEQS_NAME = "INPUT_AMPLICONREFSEQS_NAME";

	public static final String Parameters = "Parameters";

	// script name
	public static final String SCRIPT_NAME = "01_MiSeq_RAV_QA_Pipeline-v2.2.R";

	public MISeqRAVQAPiplineJob() {
		super(JOB_ID, JOB_NAME);
		jobDesc.setDesc("Sequence extension with Illumina FLASH, quality analysis on FASTQs from FLASH and on R1 and R2, and filtering of sequences by average quality.");
		jobDesc.setRef("Guerrero-Murillo M, Gregori i Font J (2022). QSutils: Quasispecies Diversity. R package version 1.16.0.");
	}

	@Override
	protected void createInputs() {
		// folder_fastq input
		VariableDescriptor varReadInputFolder = VariableDescriptor.createDescriptorFor(INPUTFASTQs_FOlDER_NAME,
				VariableDescriptor.VariableType.Folder, VariableDescriptor.VariableRole.Input);
		// The four inputs are declared in the same order and with the same -r, -s, -a and -p flags
		// as CheckMetadataJob.
		varReadInputFolder.isRequired = true;
		varReadInputFolder.setVariableName("Input folder of fatsq files");
		varReadInputFolder.setHelpMsg("folder with raw fastqs");
		varReadInputFolder.addAcceptedFileFormat("FASTQ");
		varReadInputFolder.setCommandParamater("-r");
		varReadInputFolder.setCommandParamaterAlt("--run-dir");
		jobDesc.addVariable(varReadInputFolder);

		// samples.csv input
		VariableDescriptor varReadInputCsvFile = VariableDescriptor.createDescriptorFor(INPUT_SAMPLES_NAME,
				VariableDescriptor.VariableType.File, VariableDescriptor.VariableRole.Input);
		varReadInputCsvFile.isRequired = true;
		varReadInputCsvFile.setVariableName("Input samples file");
		varReadInputCsvFile.setHelpMsg("samples.csv");
		varReadInputCsvFile.addAcceptedFileFormat("CSV");
		varReadInputCsvFile.setCommandParamater("-s");
		varReadInputCsvFile.setCommandParamaterAlt("--samples");
		varReadInputCsvFile.addSampleResources("samples.csv","samples.csv");
		jobDesc.addVariable(varReadInputCsvFile);
		
		// AmpliconRefSeqs.fna input
		VariableDescriptor varReadInputCsvPrimersFile = VariableDescriptor.createDescriptorFor(INPUT_PRIMERS_NAME,
				VariableDescriptor.VariableType.File, VariableDescriptor.VariableRole.Input);
		varReadInputCsvPrimersFile.isRequired = true;
		varReadInputCsvPrimersFile.setVariableName("Input Amplicon Refrence Sequences file");
		varReadInputCsvPrimersFile.setHelpMsg("AmpliconRefSeqs.fna");
		varReadInputCsvPrimersFile.addAcceptedFileFormat("CSV");
		varReadInputCsvPrimersFile.setCommandParamater("-a");
		varReadInputCsvPrimersFile.setCommandParamaterAlt("--amplicon");
		varReadInputCsvPrimersFile.addSampleResources("AmpliconRefSeqs.fna","AmpliconRefSeqs.fna");
		jobDesc.addVariable(varReadInputCsvPrimersFile);
		
		// primers.csv input
		VariableDescriptor varReadInputFnaFile = VariableDescriptor.createDescriptorFor(INPUT_AMPLICONREFSEQS_NAME,
				VariableDescriptor.VariableType.File, VariableDescriptor.VariableRole.Input);
		varReadInputFnaFile.isRequired = true;
		varReadInputFnaFile.setVariableName("Input primers file");
		varReadInputFnaFile.setHelpMsg("primers.csv");
		varReadInputFnaFile.addAcceptedFileFormat("CSV");
		varReadInputFnaFile.setCommandParamater("-p");
		varReadInputFnaFile.setCommandParamaterAlt("--primers");
		varReadInputFnaFile.addSampleResources("primers.csv","primers.csv");
		jobDesc.addVariable(varReadInputFnaFile);


	}

	@Override
	protected void createOutputs() {

	}

	@Override
	protected void createOptions() {
		// min overlap
		VariableDescriptor optionalVar = VariableDescriptor.createDescriptorFor("auto", VariableDescriptor.VariableType.Int,
				VariableDescriptor.VariableRole.Option);
		optionalVar.isRequired = true;
		optionalVar.setVariableName("Minimum overlap between R1 and R2 in FLASH");
		optionalVar.setHelpMsg("Minimum overlap between R1 and R2 in FLASH. Default: 20 pb.");
		// Defaults are passed as strings even though the type is Int: "20" here and "300" for the
		// maximum below, which gives a default overlap window of 20 to 300.
		optionalVar.setDefaultValue("20");
		optionalVar.setCommandParamater("--min_ov");
		jobDesc.addVariable(optionalVar);
		// max overlap
		optionalVar = VariableDescriptor.createDescriptorFor("auto", VariableDescriptor.VariableType.Int, VariableDescriptor.VariableRole.Option);
		optionalVar.isRequired = true;
		optionalVar.setVariableName("Maximum overlap between R1 and R2 in FLASH");
		optionalVar.setHelpMsg("Maximum overlap between R1 and R2 in FLASH. Default: 300 pb.");
		optionalVar.setDefaultValue("300");
		optionalVar.setCommandParamater("--max_ov");
		jobDesc.addVariable(optionalVar);

		// fraction of mismatches
		optionalVar = VariableDescriptor.createDescriptorFor("auto", VariableDescriptor.VariableType.Double, VariableDescriptor.VariableRole.Option);
		optionalVar.isRequired = true;
		optionalVar.setVariableName("Fraction of accepted mismatches in overlap in FLASH");
		optionalVar.setHelpMsg("Fraction of accepted mismatches in overlap in FLASH. Default: 0.10.");
		optionalVar.setDefaultValue("0.10");
		optionalVar.setCommandParamater("--err_lv");
		jobDesc.addVariable(optionalVar);

		// threshold
		optionalVar = VariableDescriptor.createDescriptorFor("auto", VariableDescriptor.VariableType.Double, VariableDescriptor.VariableRole.Option);
		optionalVar.isRequired = true;
		optionalVar.setVariableName("Maximum percentage of bases below Q30 accepted by read");
		optionalVar.setHelpMsg("Maximum percentage of bases below Q30 accepted by read. Default 0.05.");
		optionalVar.setDefaultValue("0.05");
		optionalVar.setCommandParamater("--thrQ30");
		jobDesc.addVariable(optionalVar);

	}

	@Override
	protected void createRules() {

	}

	@Override
	protected void generateCommand(StringBuilder builder) {
		// bash
		String progName = SCRIPT_NAME + " ";
		// This is the same cast as in the check job, because the folder input is declared under
		// this key with VariableType.Folder.
		FolderVariable inputFolder = (FolderVariable) getVariable(INPUTFASTQs_FOlDER_NAME);
		// Unlike the check job, the label is the fixed text "MiSeq_RAV_QA_Pipeline" rather than
		// JOB_NAME, and " -out ${outputFolder} " is appended after the options. ${outputFolder} is
		// literal text in Java, so it reaches the bash command unexpanded and is left to be
		// resolved later. With an options string X, the call reads
		// "01_MiSeq_RAV_QA_Pipeline-v2.2.R X -out ${outputFolder} ".
		builder.append(BashHelper.command_withTrack(inputFolder.$(),
				 progName + getOptionParamatersStrAs$() + " -out ${outputFolder} ", "MiSeq_RAV_QA_Pipeline"));
	}

}
