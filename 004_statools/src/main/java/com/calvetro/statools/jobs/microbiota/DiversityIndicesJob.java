/*
 * Describes a workflow job that runs the gpro_diversity_indices.R script on one CSV input. The
 * constructor sets the identifiers, and the create* hooks register the input and the shared
 * optional variables on jobDesc. generateCommand then reads those variables back to build a
 * tracked script command, followed by a folder-compression command.
 */
package com.calvetro.statools.jobs.microbiota;

import com.calvetro.statools.jobs.VariablesHelper;
import com.calvetro.workflow.ISWFJob;
import com.calvetro.workflow.descriptors.VariableDescriptor;
import com.calvetro.workflow.executer.BashHelper;
import com.calvetro.workflow.variables.FileVariable;

public class DiversityIndicesJob extends ISWFJob {

	/* ----- Technical Identification ----- */
	static final String SCRIPT_NAME = "gpro_diversity_indices.R";

	/* ----- Information ----- */
	public final static String JOB_ID = "DiversityIndices";
	public final static String JOB_NAME = "Diversity Indices";

	public DiversityIndicesJob() {

		super(JOB_ID, JOB_NAME);

		jobDesc.setDesc("Diversity Indices");
		jobDesc.setRef("Diversity Indices");

	}

	@Override
	protected void createInputs() {

		// Input: Input File
		VariableDescriptor inVar = VariablesHelper.createInputCSVFileVar();
		inVar.setCommandParamater("-i");
		inVar.setCommandParamater("--input");

		inVar.addSampleResources("example-diversity-indices.csv", "example-diversity-indices.csv");
		jobDesc.addVariable(inVar);

	}

	@Override
	protected void createOutputs() {
	}

	@Override
	protected void createOptions() {
		// No job-specific options are defined here. Only the common optional variables from
		// VariablesHelper are registered.
		VariablesHelper.createAllOptional(jobDesc);
	}

	@Override
	protected void createRules() {

	}

	@Override
	protected void generateCommand(StringBuilder a_JobCmd) {
		String progName = SCRIPT_NAME + " ";

		/* ----- Input ---- */
		FileVariable inVar1 = (FileVariable) getVariable("INPUT_FILES");
		String cmd = "";
		cmd = progName;
		cmd += getOptionParamatersStrAs$();
		cmd += " -o ${outputFolder} ";

		// The input path is not put into cmd; it goes to command_withTrack as the first argument.
		// cmd itself reads "gpro_diversity_indices.R " + option flags + " -o ${outputFolder} ",
		// and Java leaves ${outputFolder} unexpanded as literal text.
		a_JobCmd.append(BashHelper.command_withTrack(inVar1.$(), cmd, JOB_ID));
		// Compression of the job output folder is appended after the script command, so it follows
		// it in the built command text.
		VariablesHelper.addCompressFolderCmd(a_JobCmd, jobId, getVariable("JOB_OUTPUT_FOLDER").$());
	}

}
