/*
 * Declares the Venn diagram job: a required multi-file CSV/TSV/TXT input with three sample files,
 * and only the shared optional options. generateCommand builds a tracked shell command running
 * gpro_venn_diagram.R on all input files with the option string and an output folder, then appends
 * a compression of the job output folder.
 */
package com.calvetro.statools.jobs.graphical;

import com.calvetro.statools.jobs.VariablesHelper;
import com.calvetro.workflow.ISWFJob;
import com.calvetro.workflow.descriptors.VariableDescriptor;
import com.calvetro.workflow.descriptors.VariableDescriptor.VariableRole;
import com.calvetro.workflow.descriptors.VariableDescriptor.VariableType;
import com.calvetro.workflow.executer.BashHelper;
import com.calvetro.workflow.variables.FilesVariable;

public class VennDiagramJob extends ISWFJob {
	final static String SCRIPT_NAME = "gpro_venn_diagram.R";

	public final static String JOB_ID = "VennDiagram";
	public final static String JOB_NAME = "Venn Diagram";

	public VennDiagramJob() {
		super(JOB_ID, JOB_NAME);
		jobDesc.setDesc(JOB_NAME);
		jobDesc.setRef(JOB_NAME);
	}

	@Override
	protected void createInputs() {
		VariableDescriptor varReadInputFile;

		// The id INPUT_FILES must match generateCommand's lookup. Because the type is Files, the
		// value there is read as a FilesVariable rather than a FileVariable.
		varReadInputFile = VariableDescriptor.createDescriptorFor("INPUT_FILES", VariableType.Files,
				VariableRole.Input);
		// Required, unlike the options, which the job declares only through the shared helper.
		varReadInputFile.isRequired = true;
		varReadInputFile.setVariableName("Input CSV/TSV Files");
		varReadInputFile.setHelpMsg("Input CSV/TSV Files.");
		varReadInputFile.setCommandParamater("-i");
		varReadInputFile.setCommandParamater("--input");
		varReadInputFile.addAcceptedFileFormat("CSV");
		varReadInputFile.addAcceptedFileFormat("TSV");
		varReadInputFile.addAcceptedFileFormat("TXT");
		// Three sample files are attached.
		varReadInputFile.addSampleResources("ap_clusters.csv", "ap_clusters.csv");
		varReadInputFile.addSampleResources("ah_clusters.csv", "ah_clusters.csv");
		varReadInputFile.addSampleResources("as_clusters.csv", "as_clusters.csv");
		jobDesc.addVariable(varReadInputFile);
	}

	@Override
	protected void createOutputs() {
	}

	@Override
	protected void createOptions() {
		VariablesHelper.createAllOptional(jobDesc);
	}

	@Override
	protected void createRules() {
	}

	@Override
	protected void generateCommand(StringBuilder builder) {
		String progName = SCRIPT_NAME + " ";
		FilesVariable inVar;
		inVar = (FilesVariable) getVariable("INPUT_FILES");
		// The tag "VennDiagram" equals JOB_ID. With an option string S, the script part is
		// "gpro_venn_diagram.R S -o ${outputFolder} ".
		builder.append(BashHelper.command_withTrack(inVar.$(),
				progName + getOptionParamatersStrAs$() + " -o ${outputFolder} ", "VennDiagram"));
		VariablesHelper.addCompressFolderCmd(builder, jobId, getVariable("JOB_OUTPUT_FOLDER").$());
	}
}
