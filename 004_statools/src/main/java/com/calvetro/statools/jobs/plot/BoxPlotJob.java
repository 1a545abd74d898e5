/*
 * Describes a workflow job that runs gpro_boxplot.R on one CSV input. Its only job-specific option
 * is a --title string, added before the common optional variables. generateCommand builds the
 * script command from the option string and output folder and hands it, with the CSV path, to the
 * tracked-command helper. It then appends output compression.
 */
package com.calvetro.statools.jobs.plot;

import com.calvetro.statools.jobs.VariablesHelper;
import com.calvetro.workflow.ISWFJob;
import com.calvetro.workflow.descriptors.VariableDescriptor;
import com.calvetro.workflow.executer.BashHelper;
import com.calvetro.workflow.variables.FileVariable;

public class BoxPlotJob extends ISWFJob {

	/* ----- Technical Identification ----- */
	static final String SCRIPT_NAME = "gpro_boxplot.R";

	/* ----- Information ----- */
	public final static String JOB_ID = "BoxPlot";
	public final static String JOB_NAME = "BoxPlot";

	public BoxPlotJob() {

		super(JOB_ID, JOB_NAME);

		jobDesc.setDesc("BoxPlot");
		jobDesc.setRef("BoxPlot");

	}

	@Override
	protected void createInputs() {

		// Input: Input File
		VariableDescriptor inVar = VariablesHelper.createInputCSVFileVar();
		inVar.setCommandParamater("-i");
		inVar.setCommandParamater("--input");

		inVar.addSampleResources("example-boxplot.csv", "example-boxplot.csv");
		jobDesc.addVariable(inVar);

	}

	@Override
	protected void createOutputs() {
	}

	@Override
	protected void createOptions() {
		VariableDescriptor optionVar;

		optionVar = VariableDescriptor.createDescriptorFor("auto", VariableDescriptor.VariableType.String, VariableDescriptor.VariableRole.Option);
		optionVar.setVariableName("Title");
		optionVar.setHelpMsg("Boxplot Title");
		optionVar.setCommandParamater("--title");
		jobDesc.addVariable(optionVar);
		
		// This is registered after Title, so the common optional variables follow it in the
		// descriptor.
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

		// The CSV path is not in cmd; it is passed as the tracked input, and JOB_ID "BoxPlot" is
		// the tracking label.
		a_JobCmd.append(BashHelper.command_withTrack(inVar.$(), cmd, JOB_ID));
		// JOB_OUTPUT_FOLDER is read from the job's variables and compressed after the plot step.
		VariablesHelper.addCompressFolderCmd(a_JobCmd, jobId, getVariable("JOB_OUTPUT_FOLDER").$());
	}

}
