/*
 * Registers a multiple-testing-correction job that runs gpro_multiple_testing_correction.R on one
 * CSV input file with a text sample attached. createOptions registers a Groups list, then the
 * shared optional variables, then a Method selection. generateCommand reads INPUT_FILES and the
 * option string to append the tracked script call and the compression command.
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

public class MultipleTestingCorrectionJob extends ISWFJob {
	// ------------------------- Variables Names And Files & Dirs Settings
	// -----------------------//
	static final String SCRIPT_NAME = "gpro_multiple_testing_correction.R";

	// ------------------------- Main Constructor
	// -----------------------//

	public static final String JOB_ID ="MultipleTestingCorrection";
	public static final String JOB_NAME = "Multiple Testing Correction";

	public MultipleTestingCorrectionJob() {
		super(JOB_ID, JOB_NAME);
		jobDesc.setDesc("Multiple Testing Correction");
		jobDesc.setRef("Multiple Testing Correction");
	}

	// ------------------------- Create Features
	// -----------------------//

	@Override
	protected void createInputs() {
		VariableDescriptor inVar = VariablesHelper.createInputCSVFileVar();

		inVar.setCommandParamater("-i");
		inVar.setCommandParamater("--input");

		inVar.addSampleResources("example-multiple_testing_correction.txt", "example-multiple_testing_correction.txt");

		jobDesc.addVariable(inVar);

	}


	@Override
	protected void createOutputs() {
		// NO NEW OUTPUTS

	}

	@Override
	protected void createOptions() {
		// Groups 
		StringsVariableDescriptor sFiles = (StringsVariableDescriptor) VariableDescriptor.createDescriptorFor("auto",
				VariableDescriptor.VariableType.Strings, VariableDescriptor.VariableRole.Option);
		sFiles.setVariableName("Groups");
		sFiles.setHelpMsg("Groups");
		sFiles.setCommandParamater("-g");
		sFiles.setCommandParamaterAlt("--groups");
		// Same Once strategy and single-space separator that AnovaJob uses for its group lists.
		sFiles.setCmdListMergeStrategy(CmdListMergeStrategy.Once);
		sFiles.setCmdListMergerSep(" ");
		
		jobDesc.addVariable(sFiles);
		
		// Called between Groups and Method, while the other testing jobs call it last or alone, so
		// anything it puts on jobDesc lands between those two descriptors.
		VariablesHelper.createAllOptional(jobDesc);
		
		// Method
		SelectionListVariableDescriptor optionList = VariableDescriptor.SelectionList("auto",
				VariableDescriptor.VariableRole.Option);
		// Four methods, each with a longer description as the third field; for example, FDR-BH is
		// described as Benjamini and Hochberg False Discovery Rate.
		optionList.setVariableName("Method");
		optionList.setHelpMsg("Specify the method.");
		optionList.setCommandParamater("--method");
		optionList.addOptionValue("FWER", "FWER", "Bonferroni correction");		// 0
		optionList.addOptionValue("FDR-BH", "FDR-BH", "Benjamini and Hochberg False Discovery Rate ");		// 1
		optionList.addOptionValue("FDR-TST", "FDR-TST", "Benjamini-Hochberg Adaptive Procedure");		// 2
		optionList.addOptionValue("Qvalue", "qvalue", "Storey Qvalue procedure");		// 3
		
		// Index 0 is the FWER entry, described as Bonferroni correction, so that is the default
		// method.
		optionList.setDefaultIndexValue(0);
		jobDesc.addVariable(optionList);

	}

	@Override
	protected void createRules() {
		// NO RULES

	}

	/**
	 * Appends "gpro_multiple_testing_correction.R <options> -o ${outputFolder} " with the tracking
	 * label "MultipleTestingCorrection", the same text as JOB_ID, and then the compression
	 * command.
	 */
	@Override
	protected void generateCommand(StringBuilder builder) {
		String progName = SCRIPT_NAME + " ";

		// ---- Get Needed Variables ---- //
		FileVariable inVar = (FileVariable) getVariable("INPUT_FILES");  

		// ---- Commands ---- //
		// Job
		builder.append(BashHelper.command_withTrack(inVar.$(),
				progName + getOptionParamatersStrAs$() + " -o ${outputFolder} ", "MultipleTestingCorrection"));

		// Add in compressing folders
		VariablesHelper.addCompressFolderCmd(builder, jobId, getVariable("JOB_OUTPUT_FOLDER").$());

	}

}
