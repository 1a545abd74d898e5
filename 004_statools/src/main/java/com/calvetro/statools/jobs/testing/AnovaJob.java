/*
 * Registers an analysis-of-variance job that runs gpro_anova.R on one CSV input file, with a
 * sample resource attached to the input. createOptions adds a Type selection, two string lists for
 * groups and group labels, three free-text terms and the shared optional variables.
 * generateCommand turns the INPUT_FILES variable and the option string into one tracked script
 * call, then appends the output-folder compression command.
 */
package com.calvetro.statools.jobs.testing;

import com.calvetro.statools.jobs.VariablesHelper;
import com.calvetro.workflow.CmdListMergeStrategy;
import com.calvetro.workflow.ISWFJob;
import com.calvetro.workflow.descriptors.SelectionListVariableDescriptor;
import com.calvetro.workflow.descriptors.StringsVariableDescriptor;
import com.calvetro.workflow.descriptors.VariableDescriptor;
import com.calvetro.workflow.executer.BashHelper;
import com.calvetro.workflow.variables.FileVariable;

public class AnovaJob extends ISWFJob {
	// ------------------------- Variables Names And Files & Dirs Settings
	// -----------------------//
	static final String SCRIPT_NAME = "gpro_anova.R";

	// ------------------------- Main Constructor
	// -----------------------//

	public static final String JOB_ID = "ANOVA";
	public static final String JOB_NAME = "ANOVA: Analysis of Variance";

	public AnovaJob() {
		super(JOB_ID, JOB_NAME);
		jobDesc.setDesc("ANOVA: Analysis of Variance");
		jobDesc.setRef("ANOVA: Analysis of Variance");
	}

	// ------------------------- Create Features
	// -----------------------//

	@Override
	protected void createInputs() {
		VariableDescriptor inVar = VariablesHelper.createInputCSVFileVar();

		inVar.setCommandParamater("-i");
		inVar.setCommandParamater("--input");

		// Attaches example-anova.txt as a sample, using the same name for both arguments.
		inVar.addSampleResources("example-anova.txt", "example-anova.txt");

		jobDesc.addVariable(inVar);

	}

	@Override
	protected void createOutputs() {
		// NO NEW OUTPUTS

	}

	@Override
	protected void createOptions() {
		// Type picks the variant. The trailing index comments number the entries in the order they
		// are added, and index 0 makes Global the default.
		SelectionListVariableDescriptor optionList = VariableDescriptor.SelectionList("auto",
				VariableDescriptor.VariableRole.Option);
		optionList.setVariableName("Type");
		optionList.setHelpMsg("Specify the ANOVA type.");
		optionList.setCommandParamater("--type");
		optionList.addOptionValue("Global", "global", "Global");			// 0
		optionList.addOptionValue("Groups", "groups", "Groups");		// 1
		optionList.addOptionValue("2-Way", "2way", "2way");		// 2
		optionList.setDefaultIndexValue(0);
		jobDesc.addVariable(optionList);
		
		// Groups (Global)
		StringsVariableDescriptor sFiles = (StringsVariableDescriptor) VariableDescriptor.createDescriptorFor("auto",
				VariableDescriptor.VariableType.Strings, VariableDescriptor.VariableRole.Option);
		// Named for the Global type only, yet no rule ties it to the Type choice.
		sFiles.setVariableName("Groups (Global)");
		sFiles.setHelpMsg("Groups");
		sFiles.setCommandParamater("-g");
		sFiles.setCommandParamaterAlt("--groups");
		
		// Strategy Once with a one-space separator; the labels list below uses the same pair, so
		// both lists are merged the same way.
		sFiles.setCmdListMergeStrategy(CmdListMergeStrategy.Once);
		sFiles.setCmdListMergerSep(" ");
		jobDesc.addVariable(sFiles);
		
		// Groups Labels
		sFiles = (StringsVariableDescriptor) VariableDescriptor.createDescriptorFor("auto",
				VariableDescriptor.VariableType.Strings, VariableDescriptor.VariableRole.Option);
		sFiles.setVariableName("Groups Labels");
		sFiles.setHelpMsg("Groups Labels");
		sFiles.setCommandParamater("-n");
		sFiles.setCommandParamaterAlt("--groups-names");
		sFiles.setCmdListMergeStrategy(CmdListMergeStrategy.Once);
		sFiles.setCmdListMergerSep(" ");
		jobDesc.addVariable(sFiles);

		// Term 1 (Groups and 2-Way)
		VariableDescriptor optionVar = VariableDescriptor.createDescriptorFor("auto", 
				VariableDescriptor.VariableType.String, VariableDescriptor.VariableRole.Option);
		// The three term options are plain String variables with no isRequired flag set, and their
		// names say which Type values use them.
		optionVar.setVariableName("Term 1 (Groups and 2-Way)");
		optionVar.setHelpMsg("Term 1 used in Anova Groups and 2-Way");
		optionVar.setCommandParamater("--term1");
		jobDesc.addVariable(optionVar);
		
		//Term 2 (Groups and 2-Way)
		optionVar = VariableDescriptor.createDescriptorFor("auto", 
				VariableDescriptor.VariableType.String, VariableDescriptor.VariableRole.Option);
		optionVar.setVariableName("Term 2 (Groups and 2-Way)");
		optionVar.setHelpMsg("Term 2 used in Anova Groups and 2-Way");
		optionVar.setCommandParamater("--term2");
		jobDesc.addVariable(optionVar);
		
		//Term 3 (2-Way)
		optionVar = VariableDescriptor.createDescriptorFor("auto", 
				VariableDescriptor.VariableType.String, VariableDescriptor.VariableRole.Option);
		optionVar.setVariableName("Term 3 (2-Way)");
		optionVar.setHelpMsg("Term 3 used in Anova 2-Way");
		optionVar.setCommandParamater("--term3");
		jobDesc.addVariable(optionVar);


		
		// Called last, after every Anova-specific descriptor is on jobDesc.
		VariablesHelper.createAllOptional(jobDesc);

	}

	/**
	 * Empty, so nothing here links the Type selection to the groups or term options it goes with.
	 */
	@Override
	protected void createRules() {
		// NO RULES

	}

	/**
	 * Appends "gpro_anova.R <options> -o ${outputFolder} " wrapped by command_withTrack with the
	 * literal label "Anova" rather than JOB_ID "ANOVA". The compression command for the reference
	 * of JOB_OUTPUT_FOLDER follows it.
	 */
	@Override
	protected void generateCommand(StringBuilder builder) {
		String progName = SCRIPT_NAME + " ";

		// ---- Get Needed Variables ---- //
		FileVariable inVar = (FileVariable) getVariable("INPUT_FILES");

		// ---- Commands ---- //
		// Job
		builder.append(BashHelper.command_withTrack(inVar.$(),
				progName + getOptionParamatersStrAs$() + " -o ${outputFolder} ", "Anova"));

		// Add in compressing folders
		VariablesHelper.addCompressFolderCmd(builder, jobId, getVariable("JOB_OUTPUT_FOLDER").$());

	}

}
