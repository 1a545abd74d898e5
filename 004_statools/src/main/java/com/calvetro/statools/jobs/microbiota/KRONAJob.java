/*
 * Describes a workflow job that runs ktImportText on one text input and writes a single krona.html
 * into the output folder. The create* hooks register only the input variable. generateCommand
 * builds the tracked command and then appends compression of the job output folder.
 */
package com.calvetro.statools.jobs.microbiota;

import com.calvetro.statools.jobs.VariablesHelper;
import com.calvetro.workflow.ISWFJob;
import com.calvetro.workflow.descriptors.VariableDescriptor;
import com.calvetro.workflow.executer.BashHelper;
import com.calvetro.workflow.variables.FileVariable;

public class KRONAJob extends ISWFJob {

	/* ----- Technical Identification ----- */
	static final String SCRIPT_NAME = "ktImportText";

	/* ----- Information ----- */
	public final static String JOB_ID = "KRONA";
	public final static String JOB_NAME = "KRONAJob";

	public KRONAJob() {

		super(JOB_ID, JOB_NAME);

		jobDesc.setDesc("KRONAJob");
		jobDesc.setRef("KRONAJob");

	}

	@Override
	protected void createInputs() {

		// Input: Input File
		VariableDescriptor inVar = VariablesHelper.createInputCSVFileVar();
		inVar.setCommandParamater("-i");
		inVar.setCommandParamater("--input");
		inVar.setVariableName("Input TXT File");

		inVar.addSampleResources("example-krona.txt", "example-krona.txt");
		jobDesc.addVariable(inVar);

	}

	@Override
	protected void createOutputs() {
	}

	/**
	 * No options are registered, not even the common optional variables the other jobs add, so the
	 * command carries no option flags.
	 */
	@Override
	protected void createOptions() {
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
		// Unlike the script-based jobs, this one writes the input path into the command itself.
		// With input in.txt the result is "ktImportText  in.txt  -o ${outputFolder}/krona.html ",
		// and the doubled spaces come from the separators.
		cmd += " " + inVar1.$() + " ";
		cmd += " -o ${outputFolder}/krona.html ";

		// The tracking label is the literal "Krona", not JOB_ID.
		a_JobCmd.append(BashHelper.command_withTrack(inVar1.$(), cmd, "Krona"));
		VariablesHelper.addCompressFolderCmd(a_JobCmd, jobId, getVariable("JOB_OUTPUT_FOLDER").$());
	}

}
