/*
 * Registers an SNK test job that runs gpro_snk.R on one CSV input file, with example-snk.csv
 * attached as a sample. Its options are two terms and an alpha value, each a free-text String
 * variable marked required. The shared optional variables are added last. generateCommand appends
 * the tracked script call and then compresses the job output folder.
 */
package com.calvetro.statools.jobs.testing;

import com.calvetro.statools.jobs.VariablesHelper;
import com.calvetro.workflow.ISWFJob;
import com.calvetro.workflow.descriptors.VariableDescriptor;
import com.calvetro.workflow.executer.BashHelper;
import com.calvetro.workflow.variables.FileVariable;

public class SNKTestJob extends ISWFJob {
	// ------------------------- Variables Names And Files & Dirs Settings
	// -----------------------//
	static final String SCRIPT_NAME = "gpro_snk.R";

	// ------------------------- Main Constructor
	// -----------------------//

	public static final String JOB_ID ="SNKTest";
	public static final String JOB_NAME = "SNK Test";

	public SNKTestJob() {
		super(JOB_ID, JOB_NAME);
		jobDesc.setDesc("SNK Test");
		jobDesc.setRef("SNK Test");
	}

	// ------------------------- Create Features
	// -----------------------//

	@Override
	protected void createInputs() {
		VariableDescriptor inVar = VariablesHelper.createInputCSVFileVar();

		inVar.setCommandParamater("-i");
		inVar.setCommandParamater("--input");

		inVar.addSampleResources("example-snk.csv", "example-snk.csv");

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
		// Required, unlike the Anova term options, which leave isRequired unset.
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

		// Alpha
		optionVar = VariableDescriptor.createDescriptorFor("auto", 
				VariableDescriptor.VariableType.String, VariableDescriptor.VariableRole.Option);
		// Alpha is a String variable, so nothing in this class checks that a value such as 0.05 is
		// numeric or within a range.
		optionVar.setVariableName("Alpha");
		optionVar.setHelpMsg("Specify the alpha value");
		optionVar.setCommandParamater("--alpha");
		optionVar.isRequired = true;
		jobDesc.addVariable(optionVar);

		// Runs after the three required options have been added to jobDesc.
		VariablesHelper.createAllOptional(jobDesc);

	}

	/**
	 * No rules, so no relation between the two terms is enforced here.
	 */
	@Override
	protected void createRules() {
		// NO RULES

	}

	/**
	 * Same command pattern as the other jobs: "gpro_snk.R <options> -o ${outputFolder} " tracked
	 * as "SNKTest", equal to JOB_ID, followed by the compression command.
	 */
	@Override
	protected void generateCommand(StringBuilder builder) {
		String progName = SCRIPT_NAME + " ";

		// ---- Get Needed Variables ---- //
		FileVariable inVar = (FileVariable) getVariable("INPUT_FILES");  

		// ---- Commands ---- //
		// Job
		builder.append(BashHelper.command_withTrack(inVar.$(),
				progName + getOptionParamatersStrAs$() + " -o ${outputFolder} ", "SNKTest"));

		// Add in compressing folders
		VariablesHelper.addCompressFolderCmd(builder, jobId, getVariable("JOB_OUTPUT_FOLDER").$());

	}

}
