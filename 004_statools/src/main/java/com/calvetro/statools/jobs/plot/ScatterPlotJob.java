/*
 * Describes a workflow job that runs gpro_scatterplot.R on one CSV input using two named data
 * columns. createOptions registers the two column names as required string options before the
 * common optional variables. generateCommand builds the script command from the option string and
 * passes it, with the CSV path, to the tracked-command helper. It then appends compression of the
 * output folder.
 */
package com.calvetro.statools.jobs.plot;

import com.calvetro.statools.jobs.VariablesHelper;
import com.calvetro.workflow.ISWFJob;
import com.calvetro.workflow.descriptors.VariableDescriptor;
import com.calvetro.workflow.executer.BashHelper;
import com.calvetro.workflow.variables.FileVariable;

public class ScatterPlotJob extends ISWFJob {

	/* ----- Technical Identification ----- */
	static final String SCRIPT_NAME = "gpro_scatterplot.R";

	/* ----- Information ----- */
	public final static String JOB_ID = "ScatterPlot";
	public final static String JOB_NAME = "Scatter Plot";

	public ScatterPlotJob() {

		super(JOB_ID, JOB_NAME);

		jobDesc.setDesc("Scatter Plot");
		jobDesc.setRef("Scatter Plot");

	}

	@Override
	protected void createInputs() {

		// Input: Input File
		VariableDescriptor inVar = VariablesHelper.createInputCSVFileVar();
		inVar.setCommandParamater("-i");
		inVar.setCommandParamater("--input");

		inVar.addSampleResources("example-scatterplot.csv", "example-scatterplot.csv");
		jobDesc.addVariable(inVar);

	}

	@Override
	protected void createOutputs() {
	}

	@Override
	protected void createOptions() {
		VariableDescriptor optionVar;

		optionVar = VariableDescriptor.createDescriptorFor("auto", VariableDescriptor.VariableType.String, VariableDescriptor.VariableRole.Option);
		optionVar.setVariableName("First Col Name");
		optionVar.setHelpMsg("Specify the first data column");
		// Both column names are marked required even though they are options rather than inputs.
		// They reach the script as --first_col_name and --second_col_name.
		optionVar.isRequired = true;
		optionVar.setCommandParamater("--first_col_name");
		jobDesc.addVariable(optionVar);

		optionVar = VariableDescriptor.createDescriptorFor("auto", VariableDescriptor.VariableType.String, VariableDescriptor.VariableRole.Option);
		optionVar.setVariableName("Second Col Name");
		optionVar.setHelpMsg("Specify the second data column");
		optionVar.isRequired = true;
		optionVar.setCommandParamater("--second_col_name");
		jobDesc.addVariable(optionVar);


		// The common optional variables are added after the two column options.
		VariablesHelper.createAllOptional(jobDesc);

	}

	@Override
	protected void createRules() {

	}

	@Override
	protected void generateCommand(StringBuilder a_JobCmd) {
		String progName = SCRIPT_NAME + " ";

		/* ----- Input ---- */
		FileVariable inVar = (FileVariable) getVariable("INPUT_FILES");
		String cmd = "";
		cmd = progName;
		cmd += getOptionParamatersStrAs$();
		cmd += " -o ${outputFolder} ";

		// cmd holds no input path. The CSV path is given to command_withTrack separately, under
		// the JOB_ID label.
		a_JobCmd.append(BashHelper.command_withTrack(inVar.$(), cmd, JOB_ID));
		VariablesHelper.addCompressFolderCmd(a_JobCmd, jobId, getVariable("JOB_OUTPUT_FOLDER").$());
	}

}
