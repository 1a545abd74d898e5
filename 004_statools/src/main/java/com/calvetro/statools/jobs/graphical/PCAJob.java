/*
 * Declares the principal component analysis job: one CSV input with a sample file, and options for
 * groups, group labels and whether to work by columns or rows. The shared optional options follow.
 * generateCommand emits a tracked shell command running gpro_pca.R on the input with the option
 * string and an output folder, followed by a folder compression command. Outputs and rules are
 * empty.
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

public class PCAJob extends ISWFJob {
	final static String SCRIPT_NAME = "gpro_pca.R";

	public final static String JOB_ID = "PCA";
	public final static String JOB_NAME = "Principal Component Analysis";

	public PCAJob() {
		// Passes two extra flags, true then false, to the ISWFJob constructor, unlike the
		// two-argument form used by the other graphical jobs here.
		super(JOB_ID, JOB_NAME, true, false);
		jobDesc.setDesc(JOB_NAME);
		jobDesc.setRef(JOB_NAME);
	}

	@Override
	protected void createInputs() {
		VariableDescriptor inVar;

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
		VariableDescriptor optionVar;

		// The short flag -g is the primary parameter and --groups is set as its alternate. The
		// cast holds because the descriptor is Strings-typed, and the list is merged once with a
		// space separator.
		optionVar = VariableDescriptor.createDescriptorFor("auto", VariableType.Strings, VariableRole.Option);
		optionVar.setVariableName("Groups");
		optionVar.setHelpMsg("Groups");
		optionVar.setCommandParamater("-g");
		optionVar.setCommandParamaterAlt("--groups");
		((StringsVariableDescriptor) optionVar).setCmdListMergeStrategy(CmdListMergeStrategy.Once);
		((StringsVariableDescriptor) optionVar).setCmdListMergerSep(" ");
		jobDesc.addVariable(optionVar);

		// Same setup as Groups, with -n as primary and --groups-names as alternate, so both lists
		// are merged alike.
		optionVar = VariableDescriptor.createDescriptorFor("auto", VariableType.Strings, VariableRole.Option);
		optionVar.setVariableName("Groups Labels");
		optionVar.setHelpMsg("Groups Labels");
		optionVar.setCommandParamater("-n");
		optionVar.setCommandParamaterAlt("--groups-names");
		((StringsVariableDescriptor) optionVar).setCmdListMergeStrategy(CmdListMergeStrategy.Once);
		((StringsVariableDescriptor) optionVar).setCmdListMergerSep(" ");
		jobDesc.addVariable(optionVar);

		SelectionListVariableDescriptor optionList;
		optionList = VariableDescriptor.SelectionList("auto", VariableRole.Option);
		optionList.setVariableName("Based on");
		optionList.setHelpMsg("PCA will get the data from:");
		optionList.setCommandParamater("-b");
		optionList.setCommandParamaterAlt("--pca-by");
		optionList.addOptionValue("Columns", "columns", "PCA by columns");
		optionList.addOptionValue("Rows", "rows", "PCA by rows");
		// Columns, the first option added, is the default.
		optionList.setDefaultIndexValue(0);
		jobDesc.addVariable(optionList);

		// The shared optional options are added after the PCA ones.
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
		// The tag "PCA" equals JOB_ID. With an option string S, the script part reads "gpro_pca.R
		// S -o ${outputFolder} ".
		builder.append(BashHelper.command_withTrack(inVar.$(),
				progName + getOptionParamatersStrAs$() + " -o ${outputFolder} ", "PCA"));
		VariablesHelper.addCompressFolderCmd(builder, jobId, getVariable("JOB_OUTPUT_FOLDER").$());
	}
}
