/*
 * Describes a workflow job that runs gpro_unifrac.R on a table file plus a tree file. createInputs
 * registers both files, the tree one under the INPUT_TRE_FILE key. createOptions adds two list
 * options for groups and their labels before the common optional variables. generateCommand
 * fetches both files by key to build the tracked command and the output compression step.
 */
package com.calvetro.statools.jobs.microbiota;

import com.calvetro.statools.jobs.VariablesHelper;
import com.calvetro.workflow.CmdListMergeStrategy;
import com.calvetro.workflow.ISWFJob;
import com.calvetro.workflow.descriptors.StringsVariableDescriptor;
import com.calvetro.workflow.descriptors.VariableDescriptor;
import com.calvetro.workflow.executer.BashHelper;
import com.calvetro.workflow.variables.FileVariable;

public class UnifracJob extends ISWFJob {

	/* ----- Technical Identification ----- */
	static final String SCRIPT_NAME = "gpro_unifrac.R";

	/* ----- Information ----- */
	public final static String JOB_ID = "Unifrac";
	public final static String JOB_NAME = "Unifrac";

	/**
	 * The same constant is used when creating the tree descriptor and when fetching its variable
	 * in generateCommand, so both sides stay matched.
	 */
	public final static String INPUT_TRE_FILE = "INPUT_TRE_FILE";

	public UnifracJob() {

		super(JOB_ID, JOB_NAME);

		jobDesc.setDesc("Unifrac");
		jobDesc.setRef("Unifrac");

	}

	@Override
	protected void createInputs() {

		// Input: Input File
		VariableDescriptor inVar = VariablesHelper.createInputCSVFileVar();
		inVar.setCommandParamater("-i");
		inVar.setCommandParamater("--input");

		inVar.addSampleResources("example-unifrac.tsv", "example-unifrac.tsv");
		jobDesc.addVariable(inVar);

		inVar = VariableDescriptor.createDescriptorFor(INPUT_TRE_FILE,
				VariableDescriptor.VariableType.File, VariableDescriptor.VariableRole.Input);
		// The tree input is marked required, and TRE is the one accepted format listed here. It is
		// given the -t and --tree flags.
		inVar.isRequired = true;
		inVar.setVariableName("Input TRE File");
		inVar.setHelpMsg("Input TRE File");
		inVar.addAcceptedFileFormat("TRE");
		inVar.setCommandParamater("-t");
		inVar.setCommandParamater("--tree");

		inVar.addSampleResources("example-unifrac.tre", "example-unifrac.tre");
		jobDesc.addVariable(inVar);

	}

	@Override
	protected void createOutputs() {
	}

	@Override
	protected void createOptions() {
		VariableDescriptor optionVar;

		// Groups and Groups Labels are configured the same way: Strings type, Once merge strategy
		// and a space separator. They differ only in their flags, -g/--groups and
		// -n/--groups-names.
		optionVar = VariableDescriptor.createDescriptorFor("auto", VariableDescriptor.VariableType.Strings, VariableDescriptor.VariableRole.Option);
		optionVar.setVariableName("Groups");
		optionVar.setHelpMsg("Groups");
		optionVar.setCommandParamater("-g");
		optionVar.setCommandParamaterAlt("--groups");
		((StringsVariableDescriptor) optionVar).setCmdListMergeStrategy(CmdListMergeStrategy.Once);
		((StringsVariableDescriptor) optionVar).setCmdListMergerSep(" ");
		jobDesc.addVariable(optionVar);

		optionVar = VariableDescriptor.createDescriptorFor("auto", VariableDescriptor.VariableType.Strings, VariableDescriptor.VariableRole.Option);
		optionVar.setVariableName("Groups Labels");
		optionVar.setHelpMsg("Groups Labels");
		optionVar.setCommandParamater("-n");
		optionVar.setCommandParamaterAlt("--groups-names");
		((StringsVariableDescriptor) optionVar).setCmdListMergeStrategy(CmdListMergeStrategy.Once);
		((StringsVariableDescriptor) optionVar).setCmdListMergerSep(" ");
		jobDesc.addVariable(optionVar);

		// The common optional variables are registered after the two group options.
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
		// The table is read by the literal key "INPUT_FILES" and the tree by the INPUT_TRE_FILE
		// constant. Both casts assume File-type variables.
		FileVariable inVar2 = (FileVariable) getVariable(INPUT_TRE_FILE);
		String cmd = "";
		cmd = progName;
		cmd += getOptionParamatersStrAs$();
		cmd += " -o ${outputFolder} ";

		// The table and tree strings are joined with a space and passed together as the
		// tracked input.
		a_JobCmd.append(BashHelper.command_withTrack(inVar1.$() + " " + inVar2.$(), cmd, JOB_ID));
		// Compression is appended after the script command, so it follows it in the built command
		// text.
		VariablesHelper.addCompressFolderCmd(a_JobCmd, jobId, getVariable("JOB_OUTPUT_FOLDER").$());
	}

}
