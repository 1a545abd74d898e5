/*
 * Registers a Tukey test job that runs gpro_tukey.R on one CSV input file, with example-tukey.csv
 * attached as a sample. Options are two required terms, a reference-term selection that points at
 * one of them, a required alpha value and the shared optional variables. generateCommand builds
 * one tracked script call from INPUT_FILES and the option string, then appends the output-folder
 * compression command.
 */
package com.calvetro.statools.jobs.testing;

import com.calvetro.statools.jobs.VariablesHelper;
import com.calvetro.workflow.ISWFJob;
import com.calvetro.workflow.descriptors.SelectionListVariableDescriptor;
import com.calvetro.workflow.descriptors.VariableDescriptor;
import com.calvetro.workflow.executer.BashHelper;
import com.calvetro.workflow.variables.FileVariable;

public class TukeyTestJob extends ISWFJob {
	// ------------------------- Variables Names And Files & Dirs Settings
	// -----------------------//
	static final String SCRIPT_NAME = "gpro_tukey.R";

	// ------------------------- Main Constructor
	// -----------------------//

	public static final String JOB_ID ="TukeyTest";
	public static final String JOB_NAME = "Tukey Test";

	public TukeyTestJob() {
		super(JOB_ID, JOB_NAME);
		jobDesc.setDesc("Tukey Test");
		jobDesc.setRef("Tukey Test");
	}

	// ------------------------- Create Features
	// -----------------------//

	@Override
	protected void createInputs() {
		VariableDescriptor inVar = VariablesHelper.createInputCSVFileVar();

		inVar.setCommandParamater("-i");
		inVar.setCommandParamater("--input");

		inVar.addSampleResources("example-tukey.csv", "example-tukey.csv");

		jobDesc.addVariable(inVar);

	}


	@Override
	protected void createOutputs() {
		// NO NEW OUTPUTS

	}

	@Override
	protected void createOptions() {
		// Term 1
		VariableDescriptor optionVar = VariableDescriptor.createDescriptorFor("auto", 
				VariableDescriptor.VariableType.String, VariableDescriptor.VariableRole.Option);
		optionVar.setVariableName("Term 1");
		optionVar.setHelpMsg("Specify the first term");
		optionVar.setCommandParamater("--term1");
		// Required like the other free-text options in this job; only the reference-term selection
		// is not marked.
		optionVar.isRequired = true;
		jobDesc.addVariable(optionVar);

		// Term 2
		optionVar = VariableDescriptor.createDescriptorFor("auto", 
				VariableDescriptor.VariableType.String, VariableDescriptor.VariableRole.Option);
		optionVar.setVariableName("Term 2");
		optionVar.setHelpMsg("Specify the second term");
		optionVar.setCommandParamater("--term2");
		optionVar.isRequired = true;
		jobDesc.addVariable(optionVar);

		// Reference Term
		SelectionListVariableDescriptor optionList = VariableDescriptor.SelectionList("auto",
				VariableDescriptor.VariableRole.Option);
		// Selects which of Term 1 and Term 2 is the reference. Its values "1" and "2" are
		// positions, not term names, so swapping the terms changes which one is referenced.
		optionList.setVariableName("Reference Term");
		optionList.setHelpMsg("Specify the reference term.");
		optionList.setCommandParamater("--reference_term");
		optionList.addOptionValue("1", "1", "First term.");			
		optionList.addOptionValue("2", "2", "Second term.");
		// Index 0 is the "1" entry, so Term 1 is the reference by default.
		optionList.setDefaultIndexValue(0);
		jobDesc.addVariable(optionList);

		// Alpha
		optionVar = VariableDescriptor.createDescriptorFor("auto", 
				VariableDescriptor.VariableType.String, VariableDescriptor.VariableRole.Option);
		optionVar.setVariableName("Alpha");
		optionVar.setHelpMsg("Specify the alpha value");
		// Free text with no numeric check in this class, as in SNKTestJob.
		optionVar.setCommandParamater("--alpha");
		optionVar.isRequired = true;
		jobDesc.addVariable(optionVar);

		VariablesHelper.createAllOptional(jobDesc);

	}

	/**
	 * Empty, so nothing declared here checks that Term 1 and Term 2 differ.
	 */
	@Override
	protected void createRules() {
		// NO RULES

	}

	/**
	 * Emits "gpro_tukey.R <options> -o ${outputFolder} " tracked as "TukeyTest", equal to JOB_ID.
	 * The compression command for JOB_OUTPUT_FOLDER follows.
	 */
	@Override
	protected void generateCommand(StringBuilder builder) {
		String progName = SCRIPT_NAME + " ";

		// ---- Get Needed Variables ---- //
		FileVariable inVar = (FileVariable) getVariable("INPUT_FILES");  

		// ---- Commands ---- //
		// Job
		builder.append(BashHelper.command_withTrack(inVar.$(),
				progName + getOptionParamatersStrAs$() + " -o ${outputFolder} ", "TukeyTest"));

		// Add in compressing folders
		VariablesHelper.addCompressFolderCmd(builder, jobId, getVariable("JOB_OUTPUT_FOLDER").$());

	}

}
