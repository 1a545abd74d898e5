/*
 * Registers a startup step that runs an R metadata-check script over a sequencing run. The
 * constructor sets the description and reference text, and createInputs declares four required
 * inputs, each with a command-line flag. workflowStartupJobOnGenerateCommand then turns them into
 * one tracked bash command; outputs, options and rules are left empty. Inputs are stored under the
 * public key constants, and the command step looks the run folder back up by the same key, so the
 * declaring side and the reading side must use one key.
 */
package com.calvetro.statools.jobs.vqshaplotyper;

import com.calvetro.workflow.WorkflowStartupJob;
import com.calvetro.workflow.descriptors.VariableDescriptor;
import com.calvetro.workflow.executer.BashHelper;
import com.calvetro.workflow.variables.FolderVariable;

public class CheckMetadataJob extends WorkflowStartupJob {

	// job_basics
	public static final String JOB_ID = "checkMetadata";
	public static final String JOB_NAME = "Check Metadata";

	// inputs
	public static final String INPUTFASTQs_FOlDER_NAME = "INPUT_FASTQs_FOlDER_NAME";
	public static final String INPUT_SAMPLES_NAME = "INPUT_SAMPLES_NAME";
	public static final String INPUT_PRIMERS_NAME = "INPUT_PRIMERS_NAME";
	public static final String INPUT_AMPLICONREFSEQS_NAME = "INPUT_AMPLICONREFSEQS_NAME";

	// options
	// none

	// script name
	public static final String SCRIPT_NAME = "00_CheckMetadata-RAVs-v1.17.R";

	public CheckMetadataJob() {
		super(JOB_ID, JOB_NAME);
		jobDesc.setDesc("Check that all files are in the correct format.");
		jobDesc.setRef(
				"Guerrero-Murillo M, Gregori i Font J (2022). QSutils: Quasispecies Diversity. R package version 1.16.0.");
	}

	@Override
	protected void createInputs() {
		// folder_fastq input
		VariableDescriptor varReadInputFolder = VariableDescriptor.createDescriptorFor(INPUTFASTQs_FOlDER_NAME,
				VariableDescriptor.VariableType.Folder, VariableDescriptor.VariableRole.Input);
		// Each of the four inputs is marked required and gets a short flag plus a long
		// alternative, here -r and --run-dir.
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
		varReadInputCsvPrimersFile.setVariableName("Input Amplicon Reference Sequences file");
		varReadInputCsvPrimersFile.setHelpMsg("AmpliconRefSeqs.fna");
		varReadInputCsvPrimersFile.addAcceptedFileFormat("FASTQ");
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

	}

	@Override
	protected void createRules() {
	}

	protected void workflowStartupJobOnGenerateCommand(StringBuilder builder) {
		// bash
		String progName = SCRIPT_NAME + " ";
		// The cast expects the variable under this key to be a FolderVariable; createInputs
		// declares this key with VariableType.Folder.
		FolderVariable inputFolder = (FolderVariable) getVariable(INPUTFASTQs_FOlDER_NAME);
		// The run folder's $() value goes first, the script call second and JOB_NAME third. The
		// result is appended to the caller's builder rather than returned, so anything already in
		// the builder stays in front of it.
		builder.append(BashHelper.command_withTrack(inputFolder.$(), progName + getOptionParamatersStrAs$(),
				JOB_NAME));
	}

}
