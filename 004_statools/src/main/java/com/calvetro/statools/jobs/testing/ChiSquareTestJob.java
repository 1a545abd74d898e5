/*
 * Registers a chi-square test job that runs gpro_chi_square.R on one CSV input file, with
 * example-chi_square.csv attached as a sample resource. It declares no job-specific options;
 * createOptions only calls the shared optional helper. generateCommand appends the tracked script
 * call and then the output-folder compression command.
 */
package com.calvetro.statools.jobs.testing;

import com.calvetro.statools.jobs.VariablesHelper;
import com.calvetro.workflow.ISWFJob;
import com.calvetro.workflow.descriptors.VariableDescriptor;
import com.calvetro.workflow.executer.BashHelper;
import com.calvetro.workflow.variables.FileVariable;

public class ChiSquareTestJob extends ISWFJob {
	// ------------------------- Variables Names And Files & Dirs Settings
	// -----------------------//
	static final String SCRIPT_NAME = "gpro_chi_square.R";

	// ------------------------- Main Constructor
	// -----------------------//

	public static final String JOB_ID = "ChiSquareTest";
	public static final String JOB_NAME = "Chi-Square Test";

	public ChiSquareTestJob() {
		super(JOB_ID, JOB_NAME);
		jobDesc.setDesc("Chi-Square Test");
		jobDesc.setRef("Chi-Square Test");
	}

	// ------------------------- Create Features
	// -----------------------//

	@Override
	protected void createInputs() {
		VariableDescriptor inVar = VariablesHelper.createInputCSVFileVar();

		inVar.setCommandParamater("-i");
		inVar.setCommandParamater("--input");

		inVar.addSampleResources("example-chi_square.csv", "example-chi_square.csv");

		jobDesc.addVariable(inVar);

	}

	@Override
	protected void createOutputs() {
		// NO NEW OUTPUTS

	}

	@Override
	protected void createOptions() {
		// The only option setup; no test-specific variables are added.
		VariablesHelper.createAllOptional(jobDesc);

	}

	@Override
	protected void createRules() {
		// NO RULES

	}

	/**
	 * The tracking label is the literal "ChiSquare", which differs from JOB_ID "ChiSquareTest".
	 * Compression is appended after the script call.
	 */
	@Override
	protected void generateCommand(StringBuilder builder) {
		String progName = SCRIPT_NAME + " ";

		// ---- Get Needed Variables ---- //
		FileVariable inVar = (FileVariable) getVariable("INPUT_FILES");

		// ---- Commands ---- //
		// Job
		builder.append(BashHelper.command_withTrack(inVar.$(),
				progName + getOptionParamatersStrAs$() + " -o ${outputFolder} ", "ChiSquare"));

		// Add in compressing folders
		VariablesHelper.addCompressFolderCmd(builder, jobId, getVariable("JOB_OUTPUT_FOLDER").$());

	}

}
