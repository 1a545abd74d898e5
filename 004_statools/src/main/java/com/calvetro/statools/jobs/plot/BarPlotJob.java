/*
 * Describes a workflow job that runs gpro_barplot.R on one CSV input to draw bar plots.
 * createOptions registers the plot settings (title, plot type, rows to plot, a row range, legend
 * position and bar color) ahead of the common optional variables. generateCommand turns the option
 * values into flags through the inherited option string and adds the output folder. It then
 * appends the tracked command followed by folder compression.
 */
package com.calvetro.statools.jobs.plot;

import com.calvetro.statools.jobs.VariablesHelper;
import com.calvetro.workflow.CmdListMergeStrategy;
import com.calvetro.workflow.ISWFJob;
import com.calvetro.workflow.descriptors.SelectionListVariableDescriptor;
import com.calvetro.workflow.descriptors.StringsVariableDescriptor;
import com.calvetro.workflow.descriptors.VariableDescriptor;
import com.calvetro.workflow.executer.BashHelper;
import com.calvetro.workflow.variables.FileVariable;

public class BarPlotJob extends ISWFJob {

	/* ----- Technical Identification ----- */
	static final String SCRIPT_NAME = "gpro_barplot.R";

	/* ----- Information ----- */
	public final static String JOB_ID = "BarPlot";
	public final static String JOB_NAME = "Bar Plot";

	public BarPlotJob() {

		super(JOB_ID, JOB_NAME);

		jobDesc.setDesc("Bar Plot");
		jobDesc.setRef("Bar Plot");

	}

	@Override
	protected void createInputs() {

		// Input: Input File
		VariableDescriptor inVar = VariablesHelper.createInputCSVFileVar();
		inVar.setCommandParamater("-i");
		inVar.setCommandParamater("--input");

		inVar.addSampleResources("example-barplot.csv", "example-barplot.csv");
		jobDesc.addVariable(inVar);

	}

	@Override
	protected void createOutputs() {
	}

	@Override
	protected void createOptions() {
		VariableDescriptor optionVar;
		SelectionListVariableDescriptor optionList;

		optionVar = VariableDescriptor.createDescriptorFor("auto", VariableDescriptor.VariableType.String, VariableDescriptor.VariableRole.Option);
		optionVar.setVariableName("Title");
		optionVar.setHelpMsg("Barplot Title");
		optionVar.setCommandParamater("--title");
		jobDesc.addVariable(optionVar);

		optionList = VariableDescriptor.SelectionList("auto", VariableDescriptor.VariableRole.Option);
		optionList.setVariableName("Type");
		optionList.setHelpMsg("Bar plot type.");
		optionList.setCommandParamater("--type");
		optionList.addOptionValue("Individual", "individual", "A plot for each data.");
		optionList.addOptionValue("Grouped", "grouped", "A sigle plot for all the data.");
		// Default index 0 refers to Individual, the first value added, so the type is "individual"
		// unless "grouped" is picked.
		optionList.setDefaultIndexValue(0);
		jobDesc.addVariable(optionList);

		// Rows to plot is a string list using the Once merge strategy with a space separator, the
		// same setup as the Unifrac group lists.
		optionVar = VariableDescriptor.createDescriptorFor("auto", VariableDescriptor.VariableType.Strings, VariableDescriptor.VariableRole.Option);
		optionVar.setVariableName("Rows to plot");
		optionVar.setHelpMsg("Specify which rows want to plot");
		optionVar.setCommandParamater("--rows");
		((StringsVariableDescriptor) optionVar).setCmdListMergeStrategy(CmdListMergeStrategy.Once);
		((StringsVariableDescriptor) optionVar).setCmdListMergerSep(" ");
		jobDesc.addVariable(optionVar);

		// Rows Range Start and Rows Range End are separate Int options. createRules is empty, so
		// no rule here relates them to each other or to Rows to plot.
		optionVar = VariableDescriptor.createDescriptorFor("auto", VariableDescriptor.VariableType.Int, VariableDescriptor.VariableRole.Option);
		optionVar.setVariableName("Rows Range Start");
		optionVar.setHelpMsg("Specify which start of the range of rows want to plot.");
		optionVar.setCommandParamater("--rows_range_start");
		jobDesc.addVariable(optionVar);

		optionVar = VariableDescriptor.createDescriptorFor("auto", VariableDescriptor.VariableType.Int, VariableDescriptor.VariableRole.Option);
		optionVar.setVariableName("Rows Range End");
		optionVar.setHelpMsg("Specify which end of the range of rows want to plot.");
		optionVar.setCommandParamater("--rows_range_end");
		jobDesc.addVariable(optionVar);

		optionList = VariableDescriptor.SelectionList("auto", VariableDescriptor.VariableRole.Option);
		optionList.setVariableName("Legend position");
		optionList.setHelpMsg("Specify the legend position.");
		optionList.setCommandParamater("--legend_position");
		optionList.addOptionValue("Topleft", "topleft", "Topleft");
		optionList.addOptionValue("Topright", "topright", "Topright");
		// As with Type, index 0 makes "topleft" the default legend position.
		optionList.setDefaultIndexValue(0);
		jobDesc.addVariable(optionList);

		optionVar = VariableDescriptor.createDescriptorFor("auto", VariableDescriptor.VariableType.String, VariableDescriptor.VariableRole.Option);
		optionVar.setVariableName("Individual Plot Color");
		optionVar.setHelpMsg("Color of the bars in the individual barplot.");
		optionVar.setCommandParamater("--individual_rows_color");
		// Among the options in this method, only this color and the two selection lists are given
		// defaults; title, rows and the range get none here.
		optionVar.setDefaultValue("red");
		jobDesc.addVariable(optionVar);


		// The common optional variables come after the plot-specific ones.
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

		// cmd reads "gpro_barplot.R " + option flags + " -o ${outputFolder} ". The CSV path
		// travels separately as the tracked input.
		a_JobCmd.append(BashHelper.command_withTrack(inVar.$(), cmd, JOB_ID));
		// Compression is appended after the plot command.
		VariablesHelper.addCompressFolderCmd(a_JobCmd, jobId, getVariable("JOB_OUTPUT_FOLDER").$());
	}

}
