/*
 * Declares the cluster analysis job for the workflow engine. It sets up one CSV input with a
 * sample file and options for the clustering method, cluster count, hierarchical metric, method
 * and direction, and k-means correlation and groups. The shared optional options follow these.
 * generateCommand turns the settings into a tracked shell command that runs
 * gpro_cluster_analysis.R on the input with the option string and an output folder, then appends a
 * step that compresses the job output folder. Outputs and rules are empty, so the job declares
 * neither.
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

public class ClusterAnalysisJob extends ISWFJob {
	/**
	 * Placed at the start of the generated command; generateCommand adds one space after it so the
	 * option string does not run into it.
	 */
	final static String SCRIPT_NAME = "gpro_cluster_analysis.R";

	public final static String JOB_ID = "ClusterAnalysis";

	public final static String JOB_NAME = "Cluster Analysis";

	public ClusterAnalysisJob() {
		super(JOB_ID, JOB_NAME);
		jobDesc.setDesc(JOB_NAME);
		jobDesc.setRef(JOB_NAME);
	}

	@Override
	protected void createInputs() {
		VariableDescriptor inVar;

		// generateCommand looks this input up by the id INPUT_FILES, so the helper's descriptor id
		// and that key must agree.
		inVar = VariablesHelper.createInputCSVFileVar();

		inVar.setCommandParamater("-i");
		inVar.setCommandParamater("--input");
		inVar.addSampleResources("example-cluster-analysis.txt", "example-cluster-analysis.txt");
		jobDesc.addVariable(inVar);
	}

	@Override
	protected void createOutputs() {

	}

	@Override
	protected void createOptions() {
		SelectionListVariableDescriptor optionList;
		VariableDescriptor optionVar;

		// setDefaultIndexValue(0) preselects the first option added to each list. That gives
		// Partitioning here, Manhattan for the metric, Single for the method, Columns for the
		// direction and Pearson for k-means.
		optionList = VariableDescriptor.SelectionList("auto", VariableRole.Option);
		optionList.setVariableName("Cluster Method");
		optionList.setHelpMsg("Cluster calculation method.");
		optionList.setCommandParamater("--auto_clusters");
		optionList.addOptionValue("Partitioning", "partitioning",
				"PAM algorithm was developed by Leonard Kaufman and Peter J. Rousseeuw.");
		optionList.addOptionValue("Silhouette", "silhouette",
				"Silhouette refers to a method of interpretation and validation of clusters of data.");
		optionList.addOptionValue("Bayesian", "bayesian",
				"The Bayesian information criterion (BIC) or Schwarz criterion (also SBC, SBIC).");
		optionList.addOptionValue("Affinity", "affinity",
				"AffinityPropagation creates clusters by sending messages between pairs of samples until convergence.");
		optionList.setDefaultIndexValue(0);
		jobDesc.addVariable(optionList);

		// Unlike the selection lists, Num Clusters gets no default value.
		optionVar = VariableDescriptor.createDescriptorFor("auto", VariableType.Int, VariableRole.Option);
		optionVar.setVariableName("Num Clusters");
		optionVar.setHelpMsg("Specify the number of desired clusters instead of using a method to calculate them.");
		optionVar.setCommandParamater("--num_clusters");
		jobDesc.addVariable(optionVar);

		optionList = VariableDescriptor.SelectionList("auto", VariableRole.Option);
		optionList.setVariableName("Hierarchical Metric");
		optionList.setHelpMsg("Specify the metric used in hierarchical cluster");
		optionList.setCommandParamater("--hier_metric");
		optionList.addOptionValue("Manhattan", "manhattan",
				"The distance between two points measured along axes at right angles.");
		optionList.addOptionValue("Euclidean", "euclidean", "The length of a line segment between the two points.");
		optionList.setDefaultIndexValue(0);
		jobDesc.addVariable(optionList);

		optionList = VariableDescriptor.SelectionList("auto", VariableRole.Option);
		optionList.setVariableName("Hierarchical Method");
		optionList.setHelpMsg("Specify the method used in hierarchical cluster");
		optionList.setCommandParamater("--hier_method");

		optionList.addOptionValue("Single", "single", "Single");
		optionList.addOptionValue("Complete", "complete", "Complete");
		optionList.addOptionValue("Average", "average", "Average");

		optionList.setDefaultIndexValue(0);
		jobDesc.addVariable(optionList);

		optionList = VariableDescriptor.SelectionList("auto", VariableRole.Option);
		optionList.setVariableName("Hierarchical for Columns or Rows.");
		optionList.setHelpMsg("Hierarchical for Columns or Rows.");
		optionList.setCommandParamater("--hier_by");
		optionList.addOptionValue("Columns", "cols", "By columns");
		optionList.addOptionValue("Rows", "rows", "By rows");
		optionList.setDefaultIndexValue(0);
		jobDesc.addVariable(optionList);

		optionList = VariableDescriptor.SelectionList("auto", VariableRole.Option);
		optionList.setVariableName("K-means Method");
		optionList.setHelpMsg("Correlation method for k-means.");
		optionList.setCommandParamater("--means_correlation");
		optionList.addOptionValue("Pearson", "pearson", "Pearson");
		optionList.addOptionValue("Spearman", "spearman", "Spearman");
		optionList.setDefaultIndexValue(0);
		jobDesc.addVariable(optionList);

		// The casts hold only because a Strings-typed descriptor is a StringsVariableDescriptor;
		// any other type would throw ClassCastException. The Once strategy with a single-space
		// separator sets how the list of groups is merged into the command line.
		optionVar = VariableDescriptor.createDescriptorFor("auto", VariableType.Strings, VariableRole.Option);
		optionVar.setVariableName("K-means Groups");
		optionVar.setHelpMsg("K-means Groups");
		optionVar.setCommandParamater("--groups");
		((StringsVariableDescriptor) optionVar).setCmdListMergeStrategy(CmdListMergeStrategy.Once);
		((StringsVariableDescriptor) optionVar).setCmdListMergerSep(" ");
		jobDesc.addVariable(optionVar);

		// Uses the same merge settings as the groups list, so groups and their labels are rendered
		// alike.
		optionVar = VariableDescriptor.createDescriptorFor("auto", VariableType.Strings, VariableRole.Option);
		optionVar.setVariableName("K-means Groups Labels");
		optionVar.setHelpMsg("K-means Groups Labels");
		optionVar.setCommandParamater("--groups_names");
		((StringsVariableDescriptor) optionVar).setCmdListMergeStrategy(CmdListMergeStrategy.Once);
		((StringsVariableDescriptor) optionVar).setCmdListMergerSep(" ");
		jobDesc.addVariable(optionVar);

		// The shared optional options are added after the cluster ones.
		VariablesHelper.createAllOptional(jobDesc);

	}

	@Override
	protected void createRules() {

	}

	@Override
	protected void generateCommand(StringBuilder builder) {
		String progName = SCRIPT_NAME + " ";
		FileVariable inVar;
		// The cast throws ClassCastException if the INPUT_FILES variable is not a single
		// FileVariable.
		inVar = (FileVariable) getVariable("INPUT_FILES");
		// ${outputFolder} is plain text to Java and reaches the command unexpanded. With an option
		// string S, the script part reads "gpro_cluster_analysis.R S -o ${outputFolder} ", tracked
		// under JOB_ID.
		builder.append(BashHelper.command_withTrack(inVar.$(),
				progName + getOptionParamatersStrAs$() + " -o ${outputFolder} ", JOB_ID));
		// Appended after the run command so compression comes after the script. It uses the
		// inherited jobId and the value of the JOB_OUTPUT_FOLDER variable.
		VariablesHelper.addCompressFolderCmd(builder, jobId, getVariable("JOB_OUTPUT_FOLDER").$());
	}
}
