package com.calvetro.statools.jobs;

import com.calvetro.workflow.WorkflowConstants;
import com.calvetro.workflow.descriptors.JobDescriptor;
import com.calvetro.workflow.descriptors.VariableDescriptor;
import com.calvetro.workflow.descriptors.VariableDescriptor.VariableRole;
import com.calvetro.workflow.descriptors.VariableDescriptor.VariableType;

/**
 * Variables and commands shared by the STATools jobs.
 */
public class VariablesHelper {

	/**
	 * The single required CSV/TSV/TXT input file, key INPUT_FILES. Callers add the command switches
	 * and sample resources.
	 */
	public static VariableDescriptor createInputCSVFileVar() {
		VariableDescriptor varReadInputFile = VariableDescriptor.createDescriptorFor(WorkflowConstants.INPUT_FILES,
				VariableType.File, VariableRole.Input);
		varReadInputFile.isRequired = true;
		varReadInputFile.setVariableName("Input CSV/TSV File");
		varReadInputFile.setHelpMsg("Input CSV/TSV File.");
		varReadInputFile.addAcceptedFileFormat(WorkflowConstants.FILE_FORMAT_CSV);
		varReadInputFile.addAcceptedFileFormat(WorkflowConstants.FILE_FORMAT_TSV);
		varReadInputFile.addAcceptedFileFormat(WorkflowConstants.FILE_FORMAT_TXT);
		return varReadInputFile;
	}

	/**
	 * Adds the optional options shared by the gpro_*.R scripts. They are sent only when the user
	 * sets them.
	 */
	public static void createAllOptional(JobDescriptor jobDesc) {
		VariableDescriptor optionVar = VariableDescriptor.createDescriptorFor("auto", VariableType.String,
				VariableRole.Option);
		optionVar.setVariableName("Separator");
		optionVar.setHelpMsg("Column separator of the input file, e.g. , or ; (empty: the script's default).");
		optionVar.setCommandParamater("--sep");
		jobDesc.addVariable(optionVar);
	}

	/**
	 * Appends the bash that packs the job output folder into <jobId>.tar.gz inside it, once the
	 * script has run.
	 */
	public static void addCompressFolderCmd(StringBuilder builder, String jobId, String jobOutputFolder) {
		builder.append("tar -czf \"" + jobOutputFolder + "/" + jobId + ".tar.gz\" --exclude=\"" + jobId
				+ ".tar.gz\" -C \"" + jobOutputFolder + "\" . \n");
	}
}
