/*
 * Describes a workflow job that runs gpro_time_series.R on one CSV input. createOptions adds a
 * plot title and a Y-axis label, both free-text strings and neither marked required, ahead of the
 * common optional variables. generateCommand reads them back through the option string and adds
 * the output folder. It then appends the tracked script command followed by compression of the job
 * output folder.
 */
package com.calvetro.statools.jobs.plot;

import com.calvetro.statools.jobs.VariablesHelper;
import com.calvetro.workflow.ISWFJob;
import com.calvetro.workflow.descriptors.VariableDescriptor;
import com.calvetro.workflow.executer.BashHelper;
import com.calvetro.workflow.variables.FileVariable;

public class TimeSeriesPlotJob extends ISWFJob {

	/* ----- Technical Identification ----- */
	static final String SCRIPT_NAME = "gpro_time_series.R";

	/* ----- Information ----- */
	public final static String JOB_ID = "TimeSeries";
	/**
	 * JOB_ID "TimeSeries" also serves as the tracking label in generateCommand, and it differs
	 * from this display name, which has a space.
	 */
	public final static String JOB_NAME = "Time Series";

	public TimeSeriesPlotJob() {

		super(JOB_ID, JOB_NAME);

		jobDesc.setDesc("Time Series");
		jobDesc.setRef("Time Series");

	}

	@Override
	protected void createInputs() {

		// Input: Input File
		VariableDescriptor inVar = VariablesHelper.createInputCSVFileVar();
		inVar.setCommandParamater("-i");
		inVar.setCommandParamater("--input");

		inVar.addSampleResources("example-time_series.csv", "example-time_series.csv");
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
		optionVar.setHelpMsg("Specify the plot title for the plot");
		optionVar.setCommandParamater("--title");
		jobDesc.addVariable(optionVar);

		optionVar = VariableDescriptor.createDescriptorFor("auto", VariableDescriptor.VariableType.String, VariableDescriptor.VariableRole.Option);
		optionVar.setVariableName("Y Label");
		optionVar.setHelpMsg("Specify the label for the Y axis of the plot");
		optionVar.setCommandParamater("--ylabel");
		jobDesc.addVariable(optionVar);
		
		
		// This is called last, so the title and Y label are registered first.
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
		// The result reads "gpro_time_series.R " + flags + " -o ${outputFolder} ", where
		// ${outputFolder} stays literal text in Java.
		cmd += " -o ${outputFolder} ";

		a_JobCmd.append(BashHelper.command_withTrack(inVar.$(), cmd, JOB_ID));
		// Compression of the output folder follows the tracked script command in the built text.
		VariablesHelper.addCompressFolderCmd(a_JobCmd, jobId, getVariable("JOB_OUTPUT_FOLDER").$());
	}

}
