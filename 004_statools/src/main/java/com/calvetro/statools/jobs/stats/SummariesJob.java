/*
 * Registers a job that runs the script gpro_summaries.R on one CSV input file. The overridden
 * create hooks put three things on the inherited jobDesc: an input descriptor, a log-scale
 * selection and the shared optional variables. generateCommand then looks up the INPUT_FILES
 * variable and appends the tracked script call, followed by a command that compresses the job
 * output folder.
 */
package com.calvetro.statools.jobs.stats;

import com.calvetro.statools.jobs.VariablesHelper;
import com.calvetro.workflow.ISWFJob;
import com.calvetro.workflow.descriptors.SelectionListVariableDescriptor;
import com.calvetro.workflow.descriptors.VariableDescriptor;
import com.calvetro.workflow.executer.BashHelper;
import com.calvetro.workflow.variables.FileVariable;

/**
 * Job to get Summaries Stats for file
 */
public class SummariesJob extends ISWFJob {
	// ------------------------- Variables Names And Files & Dirs Settings
	// -----------------------//
	static final String SCRIPT_NAME = "gpro_summaries.R";

	// ------------------------- Main Constructor
	// -----------------------//
	public static final String JOB_ID = "Summaries";
	public static final String JOB_NAME = "Summaries";

	public SummariesJob() {
		super(JOB_ID, JOB_NAME);
		jobDesc.setDesc("Desc here");
	}

	// ------------------------- Create Features
	// -----------------------//

	@Override
	protected void createInputs() {
		VariableDescriptor inVar = VariablesHelper.createInputCSVFileVar();
		inVar.setCommandParamater("-i");
		inVar.setCommandParamater("--input");
		jobDesc.addVariable(inVar);

	}



	@Override
	protected void createOutputs() {
		// NO NEW OUTPUTS

	}

	@Override
	protected void createOptions() {
		// Three choices whose second fields are "no", "10" and "e"; the choice goes under the
		// --in_log flag.
		SelectionListVariableDescriptor optionList = VariableDescriptor.SelectionList("auto",
				VariableDescriptor.VariableRole.Option);
		optionList.setVariableName("Output in Log");
		optionList.setHelpMsg("Specify if want the results in log scale and which log");
		optionList.setCommandParamater("--in_log");
		optionList.addOptionValue("NO", "no", "NO");			
		optionList.addOptionValue("Log 10", "10", "Log 10");		
		optionList.addOptionValue("Log e", "e", "Log e");		
		// Index 0 is the first entry added, so NO is the default.
		optionList.setDefaultIndexValue(0);
		jobDesc.addVariable(optionList);

		// Runs after the log option is added, so anything it puts on jobDesc comes after that
		// option.
		VariablesHelper.createAllOptional(jobDesc);

	}

	@Override
	protected void createRules() {
		// NO RULES

	}

	
	/**
	 * Builds text of the form "gpro_summaries.R <options> -o ${outputFolder} ", where the trailing
	 * space on the script name keeps it apart from the option string. ${outputFolder} is plain
	 * text in the Java string and is not substituted here. JOB_ID is the tracking label, and the
	 * compression command is appended after the script call.
	 */
	@Override
	protected void generateCommand(StringBuilder builder) {
		String progName = SCRIPT_NAME + " ";

		// ---- Get Needed Variables ---- //
		FileVariable inVar = (FileVariable) getVariable("INPUT_FILES");

		// ---- Commands ---- //
		// Job
		builder.append(BashHelper.command_withTrack(inVar.$(),
				progName + getOptionParamatersStrAs$() + " -o ${outputFolder} ", JOB_ID));

		// Add in compressing folders
		VariablesHelper.addCompressFolderCmd(builder, jobId, getVariable("JOB_OUTPUT_FOLDER").$());

	}

}
