/*
 * Declares the configuration job that starts a pipeline. The constructor builds the job's
 * variables: a required FASTQ file list, per-file group labels, internal reference-index settings,
 * a comparison option, an annotation option, and the outputs. It then initialises the job from
 * that descriptor and links the output file list to the input list. isValid adds a check that the
 * FASTQ list and the group list have the same count. Command generation emits bash that sets the
 * reference-index outputs, prepares a 00_data folder, copies the submitted pipeline and project
 * config files into it, and symlinks the inputs there.
 */
package com.calvetro.statools.workflow.manager;

import com.calvetro.users.UserManager;
import com.calvetro.workflow.WorkflowJob;
import com.calvetro.workflow.WorkflowStartupJob;
import com.calvetro.workflow.descriptors.VariableDescriptor;
import com.calvetro.workflow.descriptors.VariableDescriptor.VariableRole;
import com.calvetro.workflow.descriptors.VariableDescriptor.VariableType;
import com.calvetro.workflow.executer.BashConditions;
import com.calvetro.workflow.executer.BashHelper;
import com.calvetro.workflow.variables.FileListVariable;

public class PipelineSTAToolsStarter extends WorkflowStartupJob {

	public static final String JOB_NAME = "Experiment configuration";

	/**
	 * Unlike JOB_NAME this id is not final, so reassigning it changes the id passed to the
	 * superclass by every instance built afterwards.
	 */
	public static String JOB_ID = "STAT_Workflow_Options";

	public static final String INPUT_FASTQ_FILE = "INPUT_FILES";

	public static final String OUTPUT_FILES = "OUTPUT_FILES";

	public static final String INPUT_GROUP_LABLES = "INPUT_GROUPS";

	public static final String INPUT_LIBRARY_NAMES = "INPUT_LIBRARY";

	public static final String INPUT_REF_FASTA = "INPUT_REF_FASTA";

	public static final String INPUT_REF_INDEX = "INPUT_REF_INDEX";

	public static final String INPUT_REF_INDEX_CHOICE = "INPUT_REF_INDEX_CHOICE";

	public static final String INPUT_REF_INDEX_PREFIX = "INPUT_REF_INDEX_PREFIX";

	public static final String INPUT_REF_ANNOTATION = "INPUT_REF_ANNOTATION";

	public static final String OUTPUT_REF_INDEX = "OUTPUT_REF_INDEX";

	public static final String OUTPUT_REF_INDEX_FASTA = "OUTPUT_REF_INDEX_FASTA";
	
	public static final String INPUT_GROUPS_TO_COMPARE="INPUT_GROUPS_TO_COMPARE";

	static final String sharedAuthor = "Example Labs";

	static final String sharedRef = "http://example-labs.example/";

	public static String TAG_All = "all";

	/**
	 * The no-argument form builds the paired-end variant.
	 */
	public PipelineSTAToolsStarter() {
		this(true);
	}

	/**
	 * forPairEnd only reaches the FASTQ input's accepted format; setForPE can change the pairing
	 * later.
	 */
	public PipelineSTAToolsStarter(boolean forPairEnd) {
		super(JOB_ID, JOB_NAME);
		jobDesc.setDesc("Review and setup Configuration for a Pipelines Analysis.");
		VariableDescriptor varFastaQ = VariableDescriptor.createDescriptorFor(INPUT_FASTQ_FILE,
				VariableType.FileList, VariableRole.Input);
		// Both the FASTQ list and the group labels are required, and isValid also needs their
		// counts to match.
		varFastaQ.isRequired = true;
		varFastaQ.setVariableName("FASTQ");
		varFastaQ.addAcceptedFileFormat("FASTQ", forPairEnd, false);
		jobDesc.addVariable(varFastaQ);

		VariableDescriptor varInputLables = VariableDescriptor.createDescriptorFor(INPUT_GROUP_LABLES, VariableType.Strings,
				VariableRole.Input);
		varInputLables.isRequired = true;
		varInputLables.setVariableName("Groups");
		varInputLables.setHelpMsg("Specify sample Group/Condition for each input File");
		jobDesc.addVariable(varInputLables);

		// INPUT_REF_FASTA

		VariableDescriptor varOption = VariableDescriptor.createDescriptorFor(INPUT_REF_FASTA, VariableType.File,
				VariableRole.Internal);
		varOption.setVariableName("Reference Index Fasta file");
		varOption.setHelpMsg("");
		jobDesc.addVariable(varOption);

		varOption = VariableDescriptor.createDescriptorFor(INPUT_REF_INDEX_PREFIX, VariableType.String,
				VariableRole.Internal);
		varOption.setVariableName("Prefix for Reference Index");
		varOption.setHelpMsg("");
		jobDesc.addVariable(varOption);

		varOption = VariableDescriptor.createDescriptorFor(INPUT_REF_INDEX, VariableType.Folder, VariableRole.Internal);
		varOption.setVariableName("Reference Index");
		varOption.setHelpMsg("");
		jobDesc.addVariable(varOption);
		
		//INPUT_GROUPS_TO_COMPARE 
		
		varOption = VariableDescriptor.createDescriptorFor(INPUT_GROUPS_TO_COMPARE, VariableType.String,
				VariableRole.Option);
		varOption.setVariableName(INPUT_GROUPS_TO_COMPARE);
		varOption.setHelpMsg("");
		jobDesc.addVariable(varOption);

		varOption = VariableDescriptor.createDescriptorFor(INPUT_REF_ANNOTATION, VariableType.File, VariableRole.Option);
		varOption.setVariableName("Annotation File in GTF Format");
		varOption.setHelpMsg("");
		jobDesc.addVariable(varOption);

		varOption = VariableDescriptor.createDescriptorFor(INPUT_LIBRARY_NAMES, VariableType.Strings,
				VariableRole.Internal);
		varOption.setVariableName("Libray names - output files");
		varOption.setHelpMsg("");
		jobDesc.addVariable(varOption);

		varOption = VariableDescriptor.createDescriptorFor(INPUT_REF_INDEX_CHOICE, VariableType.Checked,
				VariableRole.Input);
		varOption.setVariableName("New Reference Index");
		varOption.setHelpMsg("");
		// Declared as an Input but hidden from the GUI, so it is not shown for the user to set.
		varOption.setGUIVisible(false);
		jobDesc.addVariable(varOption);

		VariableDescriptor outputRefIndex = VariableDescriptor.createDescriptorFor(OUTPUT_REF_INDEX, VariableType.String,
				VariableRole.Output);
		outputRefIndex.setVariableName("Ref Index");
		jobDesc.addVariable(outputRefIndex);

		outputRefIndex = VariableDescriptor.createDescriptorFor(OUTPUT_REF_INDEX_FASTA, VariableType.String,
				VariableRole.Output);
		outputRefIndex.setVariableName("Ref Index Fasta");
		jobDesc.addVariable(outputRefIndex);

		VariableDescriptor outputListOfAllInputFile = VariableDescriptor.createDescriptorFor(OUTPUT_FILES,
				VariableType.FileList, VariableRole.Output);
		outputListOfAllInputFile.setVariableName("Input Files");
		// The output list is declared with the flags false, true, whereas the input passes
		// forPairEnd and false.
		outputListOfAllInputFile.addAcceptedFileFormat("FASTQ", false, true);
		jobDesc.addVariable(outputListOfAllInputFile);

		VariableDescriptor outputfolderVar = WorkflowJob.createInputOutputFolderVar();
		jobDesc.addVariable(outputfolderVar);

		// Every addVariable call must come before this, because the job is built from the
		// descriptor as filled so far.
		initJobFromDesc(jobDesc);

		// Runs after initialisation so the INPUT_FILES variable exists. It links the OUTPUT_FILES
		// output to the user's FASTQ list.
		addVariableMap(OUTPUT_FILES, getVariable(INPUT_FASTQ_FILE));

	}

	@Override
	public boolean isValid() {
		// The &= keeps a failure from super, and the count check still runs. For example, 4 FASTQ
		// files with 3 group labels makes the result false even when super passes.
		boolean valid = super.isValid();
		valid &= validateEqualNumberOfFiles(INPUT_FASTQ_FILE, INPUT_GROUP_LABLES);
		return valid;
	}

	public void setForPE(boolean paired) {
		// This cast holds because INPUT_FILES is declared as a FileList in the constructor.
		FileListVariable varFiles = (FileListVariable) getVariable(INPUT_FASTQ_FILE);
		varFiles.setIsPairedFiles(paired);
	}

	@Override
	protected void workflowStartupJobOnGenerateCommand(StringBuilder builder) {

		// Writes a plain bash assignment of OUTPUT_REF_INDEX from INPUT_REF_INDEX's value. This
		// must come first, because the next statement reads OUTPUT_REF_INDEX.
		builder.append(getVariable(OUTPUT_REF_INDEX).getBashVarName() + "=\"" + getVariable(INPUT_REF_INDEX).$()
				+ "\" \n");

		// The test runs in bash at run time. With INPUT_REF_FASTA empty and the index resolving to
		// /data/idx, OUTPUT_REF_INDEX_FASTA becomes /data/idx.fa. Otherwise it takes
		// INPUT_REF_FASTA as given.
		builder.append(BashHelper
				.If(BashConditions.emptyStr(getVariable(INPUT_REF_FASTA)))
				.Then(BashHelper.assign(getVariable(OUTPUT_REF_INDEX_FASTA),
						getVariable(OUTPUT_REF_INDEX).$() + ".fa"))
				.Else(BashHelper.assign(getVariable(OUTPUT_REF_INDEX_FASTA), getVariable(INPUT_REF_FASTA))));

		// Add a preProcess Steps


		builder.append("pipelineFolder=\""+getVariable("JOB_OUTPUT_FOLDER").$()+"/00_data\" \n");
		// pipelineFolder is the job output folder plus /00_data. The folder is created only when
		// missing, and plain mkdir without -p needs the output folder to exist already.
		builder.append("[ -d \"${pipelineFolder}\" ] || mkdir \"${pipelineFolder}\" \n");
		// The > redirect overwrites README on each run, leaving the single line "README :".
		builder.append("echo \"README :\" > \"${pipelineFolder}/README\"   \n");
		
		
		UserManager.RemotePathManager hostPathManager = workflowManager.getUserManager().getHostPathManager();

		// ${task_Id} stays literal in the Java string and sits inside double quotes in the emitted
		// copy command, so bash expands it when the script runs.
		String userPipelineFile = hostPathManager
				.sanitizeFilePathWithTelda(hostPathManager.getRemoteUserSubmittedPipelinesFolder("${task_Id}.gpiw"));
		// The config file name is the PROJECT_NAME variable's value followed by .config.
		String userProjectCongif = hostPathManager.sanitizeFilePathWithTelda(hostPathManager
				.getRemoteUserSubmittedProjectFolder(getVariable("PROJECT_NAME").$() + ".config"));

		// Each copy runs only if its file exists, so a missing pipeline or config file just skips
		// that copy.
		builder.append("[ -f \"" + userPipelineFile + "\" ] && cp   \"" + userPipelineFile + "\"    "
				+ "\"${pipelineFolder}\" \n");
		builder.append("[ -f \"" + userProjectCongif + "\" ] && cp   \"" + userProjectCongif + "\"    "
				+ "\"${pipelineFolder}\" \n");
		FileListVariable varFiles = (FileListVariable) getVariable(INPUT_FASTQ_FILE);

		// Batcher_noLog receives a per-file command that tests ${_inputFile} and links it into
		// pipelineFolder under its own file name. An input that does not exist is skipped.
		builder.append(BashHelper.Batcher_noLog(varFiles, "", "[ -f \"${_inputFile}\" ] && ln -s \"${_inputFile}\" \"${pipelineFolder}/\" \n", "", true));

	}

}
