/*
 * Registers a Fisher exact test job that runs gpro_fisher_exact.R on one CSV input file, with
 * example-fisher_exact.csv attached as a sample. Apart from the shared optional variables it
 * defines no options and no rules. generateCommand appends the tracked script call followed by the
 * command that compresses the job output folder.
 */
package com.calvetro.statools.jobs.testing;

import com.calvetro.statools.jobs.VariablesHelper;
import com.calvetro.workflow.ISWFJob;
import com.calvetro.workflow.descriptors.VariableDescriptor;
import com.calvetro.workflow.executer.BashHelper;
import com.calvetro.workflow.variables.FileVariable;

public class FisherExactTestJob extends ISWFJob {
	// ------------------------- Variables Names And Files & Dirs Settings
	// -----------------------//
	static final String SCRIPT_NAME = "gpro_fisher_exact.R";

	// ------------------------- Main Constructor
	// -----------------------//

	public static final String JOB_ID ="FisherExactTest";
	public static final String JOB_NAME = "Fisher Exact Test";

	public FisherExactTestJob() {
		super(JOB_ID, JOB_NAME);
		jobDesc.setDesc("Fisher Exact Test");
		jobDesc.setRef("Fisher Exact Test");
	}

	// ------------------------- Create Features
	// -----------------------//

	@Override
	protected void createInputs() {
		VariableDescriptor inVar = VariablesHelper.createInputCSVFileVar();

		inVar.setCommandParamater("-i");
		inVar.setCommandParamater("--input");

		inVar.addSampleResources("example-fisher_exact.csv", "example-fisher_exact.csv");

		jobDesc.addVariable(inVar);

	}


	@Override
	protected void createOutputs() {
		// NO NEW OUTPUTS

	}

	@Override
	protected void createOptions() {
		// Only the shared helper runs, so the job declares no Fisher-specific parameters.
		VariablesHelper.createAllOptional(jobDesc);
		
	}

	@Override
	protected void createRules() {
		// NO RULES

	}

	/**
	 * Produces "gpro_fisher_exact.R <options> -o ${outputFolder} " under the tracking label
	 * "FisherExactTest", which equals JOB_ID, then appends compression of JOB_OUTPUT_FOLDER.
	 */
	@Override
	protected void generateCommand(StringBuilder builder) {
		String progName = SCRIPT_NAME + " ";

		// ---- Get Needed Variables ---- //
		FileVariable inVar = (FileVariable) getVariable("INPUT_FILES");  

		// ---- Commands ---- //
		// Job
		builder.append(BashHelper.command_withTrack(inVar.$(),
				progName + getOptionParamatersStrAs$() + " -o ${outputFolder} ", "FisherExactTest"));

		// Add in compressing folders
		VariablesHelper.addCompressFolderCmd(builder, jobId, getVariable("JOB_OUTPUT_FOLDER").$());

	}

}
