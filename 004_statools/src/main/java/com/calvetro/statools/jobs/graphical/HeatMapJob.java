/*
 * Declares the heat map job: one CSV input with a sample file, options for output format, title,
 * color scale, dendrogram, quantiles and value range, then the shared optional options.
 * generateCommand builds a tracked shell command running gpro_heatmap.R on the input with the
 * option string and an output folder. It then appends a command that compresses the job output
 * folder. Outputs and rules are left empty.
 */
package com.calvetro.statools.jobs.graphical;

import com.calvetro.statools.jobs.VariablesHelper;
import com.calvetro.workflow.CmdListMergeStrategy;
import com.calvetro.workflow.ISWFJob;
import com.calvetro.workflow.descriptors.SelectionListVariableDescriptor;
import com.calvetro.workflow.descriptors.StringsVariableDescriptor;
import com.calvetro.workflow.descriptors.VariableDescriptor;
import com.calvetro.workflow.descriptors.VariableDescriptor.VariableRole;
import com.calvetro.workflow.descriptors.VariableDescriptor.VariableType;
import com.calvetro.workflow.executer.BashHelper;
import com.calvetro.workflow.variables.FileVariable;

public class HeatMapJob extends ISWFJob {
	final static String SCRIPT_NAME = "gpro_heatmap.R";

	public final static String JOB_ID = "HeatMap";
	public final static String JOB_NAME = "HeatMapJob";

	public HeatMapJob() {
		super(JOB_ID, JOB_NAME);
		jobDesc.setDesc(JOB_NAME);
		jobDesc.setRef(JOB_NAME);
	}

	@Override
	protected void createInputs() {
		VariableDescriptor inVar;

		// The id of this helper-made input must match the INPUT_FILES key read in generateCommand.
		inVar = VariablesHelper.createInputCSVFileVar();
		inVar.setCommandParamater("-i");
		inVar.setCommandParamater("--input");
		inVar.addSampleResources("example-heatmap.csv", "example-heatmap.csv");
		jobDesc.addVariable(inVar);
	}

	@Override
	protected void createOutputs() {
	}

	@Override
	protected void createOptions() {
		SelectionListVariableDescriptor optionList;
		VariableDescriptor optionVar;

		// Index 0 preselects the first option, PDF. The later lists likewise default to Columns
		// (value Col) for scale and Column for the dendrogram.
		optionList = VariableDescriptor.SelectionList("auto", VariableRole.Option);
		optionList.setVariableName("Output Format");
		optionList.setHelpMsg("In which format the heat map will be generated");
		optionList.setCommandParamater("--format");
		optionList.addOptionValue("PDF", "pdf", "A png image");
		optionList.addOptionValue("HTML", "html", "A html file");
		optionList.setDefaultIndexValue(0);
		jobDesc.addVariable(optionList);

		optionVar = VariableDescriptor.createDescriptorFor("auto", VariableType.String, VariableRole.Option);
		optionVar.setVariableName("Title");
		optionVar.setHelpMsg("HeatMap Title");
		optionVar.setCommandParamater("--title");
		// The only option here with an explicit default value; the title is "heatmap" unless the
		// user changes it.
		optionVar.setDefaultValue("heatmap");
		jobDesc.addVariable(optionVar);

		optionList = VariableDescriptor.SelectionList("auto", VariableRole.Option);
		optionList.setVariableName("Color scale");
		optionList.setHelpMsg("Color scale column or rows");
		optionList.setCommandParamater("--scale");
		optionList.addOptionValue("Columns", "Col", "Columns");
		optionList.addOptionValue("Rows", "Row", "Rows");
		optionList.addOptionValue("None", "None", "None");
		optionList.setDefaultIndexValue(0);
		jobDesc.addVariable(optionList);

		optionList = VariableDescriptor.SelectionList("auto", VariableRole.Option);
		optionList.setVariableName("Dendogram");
		optionList.setHelpMsg("Which dedogram create");
		optionList.setCommandParamater("--dendrogram");
		optionList.addOptionValue("Column", "Column", "Column");
		optionList.addOptionValue("Row", "Row", "Row");
		optionList.addOptionValue("Both", "Both", "Both");
		optionList.addOptionValue("None", "None", "None");
		optionList.setDefaultIndexValue(0);
		jobDesc.addVariable(optionList);

		// Both list options below are cast to StringsVariableDescriptor, which holds only for
		// Strings-typed descriptors. They merge their values with the Once strategy and a space
		// separator.
		optionVar = VariableDescriptor.createDescriptorFor("auto", VariableType.Strings, VariableRole.Option);
		optionVar.setVariableName("Quantiles");
		optionVar.setHelpMsg("Quantiles");
		optionVar.setCommandParamater("--quantiles");
		((StringsVariableDescriptor) optionVar).setCmdListMergeStrategy(CmdListMergeStrategy.Once);
		((StringsVariableDescriptor) optionVar).setCmdListMergerSep(" ");
		jobDesc.addVariable(optionVar);

		optionVar = VariableDescriptor.createDescriptorFor("auto", VariableType.Strings, VariableRole.Option);
		optionVar.setVariableName("HeatMap Range");
		optionVar.setHelpMsg("HeatMap Range");
		optionVar.setCommandParamater("--heatmap-range");
		((StringsVariableDescriptor) optionVar).setCmdListMergeStrategy(CmdListMergeStrategy.Once);
		((StringsVariableDescriptor) optionVar).setCmdListMergerSep(" ");
		jobDesc.addVariable(optionVar);

		// The shared optional options are added after the heat map ones.
		VariablesHelper.createAllOptional(jobDesc);
	}

	@Override
	protected void createRules() {
	}

	@Override
	protected void generateCommand(StringBuilder builder) {
		String progName = SCRIPT_NAME + " ";
		FileVariable inVar;
		// The cast throws ClassCastException if INPUT_FILES is not a single FileVariable.
		inVar = (FileVariable) getVariable("INPUT_FILES");
		// The tracking tag "HeatMap" is the same text as JOB_ID, so renaming one means updating
		// the other. With an option string S, the script part is "gpro_heatmap.R S -o
		// ${outputFolder} ".
		builder.append(BashHelper.command_withTrack(inVar.$(),
				progName + getOptionParamatersStrAs$() + " -o ${outputFolder} ", "HeatMap"));
		// Runs after the heat map command and compresses the folder held by JOB_OUTPUT_FOLDER for
		// the inherited jobId.
		VariablesHelper.addCompressFolderCmd(builder, jobId, getVariable("JOB_OUTPUT_FOLDER").$());
	}
}
