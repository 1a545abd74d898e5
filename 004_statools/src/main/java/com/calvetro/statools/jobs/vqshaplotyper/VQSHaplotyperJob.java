/*
 * Declares a workflow job with four required inputs and turns them into one bash command line. The
 * inputs are the folder of filtered reads and three metadata files. The constructor fills the
 * descriptor's text, and createInputs registers each input with a short and a long command switch.
 * generateCommand reads the folder variable back by its key to build the tracked call of the R
 * script. No outputs, options or rules are declared.
 */
package com.calvetro.statools.jobs.vqshaplotyper;

import com.calvetro.workflow.ISWFJob;
import com.calvetro.workflow.descriptors.VariableDescriptor;
import com.calvetro.workflow.executer.BashHelper;
import com.calvetro.workflow.variables.FolderVariable;

/**
 * Runs the haplotyper R script over the folder of FLASH-extended and filtered reads written by
 * the Quality Analysis Pipeline, with the same metadata files.
 */
public class VQSHaplotyperJob extends ISWFJob {

	// job_basics
	public static final String JOB_ID = "VQSHaplotyper";
	public static final String JOB_NAME = "VQS Haplotyper";

	// inputs
	public static final String INPUT_FLASH_FLIT_FOlDER_NAME = "INPUT_FLASH_FLIT_FOlDER_NAME";
	/**
	 * Variable keys that createInputs registers; the string values, not the constant names, are
	 * what createDescriptorFor and getVariable receive, so other code should use these constants
	 * instead of retyping the strings.
	 */
	public static final String INPUT_SAMPLES_NAME = "INPUT_AMPLES_NAME";
	public static final String INPUT_PRIMERS_NAME = "INPUT_PRIMERS_NAME";
	public static final String INPUT_AMPLICONREFSEQS_NAME = "INPUT_AMPLICONREFSEQS_NAME";

	// script name
	public static final String SCRIPT_NAME = "02_VQS_Haplotyper.R";

	/**
	 * Description and reference go onto jobDesc after super(JOB_ID, JOB_NAME), which Java requires
	 * to come first.
	 */
	public VQSHaplotyperJob() {
		super(JOB_ID, JOB_NAME);
		jobDesc.setDesc("Haplotypes of the FLASH-extended and quality-filtered reads of each sample and amplicon.");
		jobDesc.setRef("Guerrero-Murillo M, Gregori i Font J (2022). QSutils: Quasispecies Diversity. R package version 1.16.0.");
	}

	@Override
	protected void createInputs() {
		// folder of the Quality Analysis Pipeline results
		VariableDescriptor varReadInputFolder = VariableDescriptor.createDescriptorFor(INPUT_FLASH_FLIT_FOlDER_NAME,
				VariableDescriptor.VariableType.Folder, VariableDescriptor.VariableRole.Input);
		// Required: run validation refuses a job whose required field is empty, with a message
		// made from the variable name, as the ANOVA run test shows with "Input CSV/TSV File field
		// is required."
		varReadInputFolder.isRequired = true;
		varReadInputFolder.setVariableName("Input folder of the quality analysis");
		varReadInputFolder.setHelpMsg("folder with the FLASH extended and filtered fastqs");
		// Short switch for the script, with its long form set next as the alternative; the other
		// three inputs follow the same pattern.
		varReadInputFolder.setCommandParamater("-f");
		varReadInputFolder.setCommandParamaterAlt("--flash-dir");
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
		jobDesc.addVariable(varReadInputCsvFile);

		// AmpliconRefSeqs.fna input, under the key the other two jobs use for it
		VariableDescriptor varReadInputCsvPrimersFile = VariableDescriptor.createDescriptorFor(INPUT_PRIMERS_NAME,
				VariableDescriptor.VariableType.File, VariableDescriptor.VariableRole.Input);
		varReadInputCsvPrimersFile.isRequired = true;
		varReadInputCsvPrimersFile.setVariableName("Input Amplicon Reference Sequences file");
		varReadInputCsvPrimersFile.setHelpMsg("AmpliconRefSeqs.fna");
		varReadInputCsvPrimersFile.addAcceptedFileFormat("CSV");
		varReadInputCsvPrimersFile.setCommandParamater("-a");
		varReadInputCsvPrimersFile.setCommandParamaterAlt("--amplicon");
		jobDesc.addVariable(varReadInputCsvPrimersFile);

		// primers.csv input, under the key the other two jobs use for it
		VariableDescriptor varReadInputFnaFile = VariableDescriptor.createDescriptorFor(INPUT_AMPLICONREFSEQS_NAME,
				VariableDescriptor.VariableType.File, VariableDescriptor.VariableRole.Input);
		varReadInputFnaFile.isRequired = true;
		varReadInputFnaFile.setVariableName("Input primers file");
		varReadInputFnaFile.setHelpMsg("primers.csv");
		varReadInputFnaFile.addAcceptedFileFormat("CSV");
		varReadInputFnaFile.setCommandParamater("-p");
		varReadInputFnaFile.setCommandParamaterAlt("--primers");
		jobDesc.addVariable(varReadInputFnaFile);
	}

	/**
	 * The three overrides below are left empty: this job declares no outputs, options or rules of
	 * its own.
	 */
	@Override
	protected void createOutputs() {

	}

	@Override
	protected void createOptions() {

	}

	@Override
	protected void createRules() {

	}

	@Override
	protected void generateCommand(StringBuilder builder) {
		// bash
		String progName = SCRIPT_NAME + " ";
		// The cast relies on createInputs declaring this key with VariableType.Folder.
		FolderVariable inputFolder = (FolderVariable) getVariable(INPUT_FLASH_FLIT_FOlDER_NAME);
		// The command part reads 02_VQS_Haplotyper.R, a space, the option string, then -out
		// ${outputFolder}; ${outputFolder} stays literal for bash to expand, as Java does no
		// substitution in the string.
		builder.append(BashHelper.command_withTrack(inputFolder.$(),
				progName + getOptionParamatersStrAs$() + " -out ${outputFolder} ", "VQS_Haplotyper"));
	}

}
