/*
 * Stores pipelines and project configurations on local disk, copies them to a remote server, and
 * reads them back. A workflow becomes plain text: a metadata header, then the #Name, #Jobs, #Map,
 * #Values and #Properties sections. writeStructure output goes to .gpw files and writeProject
 * output goes to .gpiw files. A configuration is wrapped in a TPipelineConfigurationSelector and
 * saved as JSON in a .config file. setUserManager must run first, because it sets the module id
 * that every local path and remote path relies on. The upload methods create the remote folders
 * through a shell command before they transfer a file over FTP.
 */
package com.calvetro.workflow.manager;

import com.calvetro.commons.model.FTPHelper;
import com.calvetro.pipelinestools.utils.PipelineExecutor;
import com.calvetro.users.UserManager;
import com.calvetro.workflow.SubmissionHistoryManager;
import com.calvetro.workflow.Workflow;
import com.calvetro.workflow.WorkflowConstants;
import com.calvetro.workflow.WorkflowJob;
import com.calvetro.workflow.WorkflowStartupJob;
import com.calvetro.workflow.configuration.IPipelineConfiguration;
import com.calvetro.workflow.descriptors.VariableDescriptor;
import com.calvetro.workflow.template.WorkflowTemplate;
import com.calvetro.workflow.variables.JobVariable;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;

import jakarta.inject.Inject;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.StringReader;
import java.io.StringWriter;
import java.io.Writer;
import java.lang.reflect.Type;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;

import org.apache.commons.io.IOUtils;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.e4.core.di.annotations.Optional;

public class PipelinesCreatorHelper {
	/**
	 * This field is null until setUserManager is injected, and every folder method dereferences
	 * it.
	 */
	UserManager userManager;
	@Inject
	@Optional
	SubmissionHistoryManager submissionHistoryManager;
	/*----------------Injections----------------*/
	@Inject
	FTPHelper ftpManager;

	static int connectionTimeOut = 30000;

	/**
	 * Besides storing the manager, this copies its module id into appNameServerSideFolder, which
	 * becomes the middle segment of both remote folder paths.
	 */
	@Inject
	@Optional
	public void setUserManager(UserManager userManager) {
		this.userManager = userManager;
		this.appNameServerSideFolder = userManager.getModuleId();
	}

	/**
	 * Builds module folder/moduleId/Pipelines one level at a time, because mkdir creates only the
	 * last segment. It then writes writeStructure output to <workflowName>.gpw using the platform
	 * default charset. This folder has an extra moduleId level that getUserPipelinesFolder lacks.
	 * Write errors are printed, not thrown.
	 */
	public void SaveStructureToDisk(Workflow workflow) {

		File folder = userManager.getLocalPathManager().getModuleFolder();

		if (!folder.exists()) {
			folder.mkdir();
		}

		folder = new File(folder, userManager.getModuleId());
		if (!folder.exists()) {
			folder.mkdir();
		}

		folder = new File(folder, "Pipelines");
		if (!folder.exists()) {
			folder.mkdir();
		}
		try (Writer writer = new BufferedWriter(new OutputStreamWriter(
				new FileOutputStream(new File(folder, workflow.getWorkflowName() + PipelinesCreatorHelper.WORKFLOW_STRUCTURE_FILE_EXT))))) {

			writer.write(PipelinesCreatorHelper.writeStructure(workflow));
		} catch (IOException ex) {
			ex.printStackTrace();
		}

	}

	/**
	 * Wraps the configuration so a type tag is stored beside it, and writes the JSON to
	 * Projects/<projectName>.config. Any existing file is overwritten. It returns the file's
	 * absolute path, or null when writing fails.
	 */
	public String SavePipelineConfiguration(IPipelineConfiguration conf) {
		TPipelineConfigurationSelector ts = new TPipelineConfigurationSelector(conf);
		File folder = getUserProjectsFolder();
		// Complex map key serialization writes maps with non-string keys as key/value arrays.
		// loadProjectFromFile builds its Gson with the same setting, so those maps read back.
		Gson gson = new GsonBuilder().enableComplexMapKeySerialization().setPrettyPrinting().create();
		String filePath = folder.getAbsolutePath() + "/" + conf.getPojectName() + ".config";
		try (BufferedWriter br = new BufferedWriter(new FileWriter(filePath))) {
			br.write(gson.toJson(ts));
			return filePath;
		} catch (IOException e) {
			e.printStackTrace();
		}
		return null;
	}

	/**
	 * The path is relative and has three segments; for module id "abc" it is ".gpro/abc/Projects".
	 */
	String serverSideProjectsFolder() {
		return grpoServerSideFolder + "/" + appNameServerSideFolder + "/" + configServerSideFolder;
	}

	String serverSidePipelinesFolder() {
		return grpoServerSideFolder + "/" + appNameServerSideFolder + "/" + pipelineServerSideFolder;
	}

	/**
	 * These folder names are joined by serverSideProjectsFolder, serverSidePipelinesFolder and
	 * setUpServerSideFolder, so a rename here changes every remote path.
	 */
	String grpoServerSideFolder = ".gpro";
	String appNameServerSideFolder;
	String configServerSideFolder = "Projects";
	String pipelineServerSideFolder = "Pipelines";

	/**
	 * Creates .gpro/<moduleId>/Projects and .gpro/<moduleId>/Pipelines remotely. Each "[ -d X ] ||
	 * mkdir X" creates a folder only if it is missing, so running this again does no harm.
	 */
	public void setUpServerSideFolder() {
		String cmd = "";
		// The two cd steps are what nest the relative names; without them Projects and Pipelines
		// would be created beside .gpro rather than inside it.
		cmd = " [ -d  " + grpoServerSideFolder + " ] || mkdir " + grpoServerSideFolder + " \n cd " + grpoServerSideFolder
				+ "\n [ -d  " + appNameServerSideFolder + " ] || mkdir " + appNameServerSideFolder + " \n cd " + appNameServerSideFolder
				+ "\n [ -d  " + configServerSideFolder + " ] || mkdir " + configServerSideFolder + " \n [ -d  " + pipelineServerSideFolder
				+ " ] || mkdir " + pipelineServerSideFolder + " \n";

		PipelineExecutor.runCommandWithHTTP(userManager, cmd, "", "", ".temp_command");
	}

	/**
	 * Uploads the .config file that SavePipelineConfiguration wrote under the same project name.
	 * The local file must already exist.
	 */
	public void uploadEperimentConfiguration(IPipelineConfiguration experimentConfiguration, IProgressMonitor monitor) {
		setUpServerSideFolder();
		File projectFile = getUserProjectsFolder();
		String projectName = experimentConfiguration.getPojectName();
		// File(parent, child) treats the leading slash as relative, so this still resolves inside
		// the Projects folder.
		projectFile = new File(projectFile, "/" + projectName + ".config");
		// upload projectFile
		try {
			ftpManager.uploadFile(projectFile.getAbsolutePath(), serverSideProjectsFolder(), monitor);
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Uploads the <workflowId>.gpiw file that SaveProjectPipeline wrote into the remote Pipelines
	 * folder.
	 */
	public void uploadProjectPipeline(Workflow workflow, IProgressMonitor monitor) {
		setUpServerSideFolder();
		File projectFile = getUserPipelinesFolder();
		String pipelineName = workflow.getWorkflowId();
		projectFile = new File(projectFile, "/" + pipelineName + PipelinesCreatorHelper.WORKFLOW_INSTANCE_FILE_EXT);
		try {
			ftpManager.uploadFile(projectFile.getAbsolutePath(), serverSidePipelinesFolder(), monitor);
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Returns module folder/Pipelines, creating only the last level. The module folder itself must
	 * already exist.
	 */
	public File getUserPipelinesFolder() {
		File folder = userManager.getLocalPathManager().getModuleFolder();
		folder = new File(folder, "Pipelines");
		if (!folder.exists()) {
			folder.mkdir();
		}
		return folder;
	}

	/**
	 * Same rule as getUserPipelinesFolder, but for the Projects folder that holds the .config
	 * files.
	 */
	public File getUserProjectsFolder() {
		File folder = userManager.getLocalPathManager().getModuleFolder();
		folder = new File(folder, "Projects");
		if (!folder.exists()) {
			folder.mkdir();
		}
		return folder;
	}

	/**
	 * Names the file after the workflow id, not the workflow name, so saving twice under one id
	 * overwrites the earlier file.
	 */
	public void SaveProjectPipeline(Workflow workflow) {
		File folder = getUserPipelinesFolder();
		String projectFileName = workflow.getWorkflowId();
		try (Writer writer = new BufferedWriter(new OutputStreamWriter(
				new FileOutputStream(new File(folder, projectFileName + PipelinesCreatorHelper.WORKFLOW_INSTANCE_FILE_EXT))))) {

			writer.write(writeProject(workflow));
		} catch (IOException ex) {
			ex.printStackTrace();
		}
	}

	/**
	 * taskId must be the workflow id used in SaveProjectPipeline. A missing file is skipped
	 * without notice, and the result of delete is ignored.
	 */
	public void removeSavedProject(String taskId, String projectName) {

		File localProjectFile = new File(getUserProjectsFolder() + "/" + projectName + ".config");
		File localInstanceFile = new File(getUserPipelinesFolder() + "/" + taskId + PipelinesCreatorHelper.WORKFLOW_INSTANCE_FILE_EXT);
		if (localProjectFile.exists()) {
			localProjectFile.delete();
		}
		if (localInstanceFile.exists()) {
			localInstanceFile.delete();
		}

	}

	/**
	 * Writes the same sections as writeStructure, with two differences. #Values takes every
	 * variable of every job, including the options job. Newlines inside a value become ";", so
	 * "a\nb" is written as "a;b" and every entry stays on one line.
	 */
	public String writeProject(Workflow workflow) {
		StringBuilder workflowStructure = new StringBuilder();
		StringWriter writer = new StringWriter();
		try {
			// The metadata header comes first. loadPipelineFromFile copies the first two lines as
			// metadata without checking them, then reads further metadata up to the first line
			// that starts with "#".
			workflow.getMetadata().store(writer, "Metadata");
		} catch (IOException e) {
			e.printStackTrace();
		}
		workflowStructure.append(writer.toString());

		workflowStructure.append(WORK_FLOWNAME_TOKEN + "\t" + workflow.getWorkflowName() + "\n");

		List<WorkflowJob> jobs = workflow.getAllJobs();

		workflowStructure.append(JOB_START_TOKEN + "\n");
		// Startup jobs are left out. Each line is descID, jobID and friendly name joined by tabs,
		// and the loader splits on tabs, so a tab inside a friendly name would shift the fields.
		for (WorkflowJob job : jobs) {
			if (job instanceof WorkflowStartupJob) {
				continue;
			}
			workflowStructure.append(job.getJobDescID() + "\t" + job.getJobID() + "\t" + job.getFriendlyName());
			workflowStructure.append("\n");
		}

		workflowStructure.append(MAP_START_TOKEN + "\n");
		for (WorkflowJob job : jobs) {
			// Each entry maps a variable name to the variable it is linked to. It is written as
			// own full key = linked full key, and links to the options job are dropped.
			HashMap<String, JobVariable> map = job.getVariablesMap();
			for (String varKey : map.keySet()) {
				if (map.get(varKey).getJob().getJobID().equals(WorkflowConstants.WORKFLOW_OPTIONS_JOBID)) {
					continue;
				}
				String inVarFullkey = job.getVariable(varKey).getFullKey();
				String outVarFullkey = map.get(varKey).getFullKey();
				workflowStructure.append(inVarFullkey + "=" + outVarFullkey);
				workflowStructure.append("\n");
			}
		}

		workflowStructure.append(VALUE_START_TOKEN + "\n");
		for (WorkflowJob job : jobs) {
			for (JobVariable var : job.getAllVariables()) {
				// Mapped variables and empty values are skipped, as are Checked variables whose
				// value is "false". This way an unticked flag leaves no line.
				if (var.hasMapping() || var.getValue().isEmpty())
					continue;
				if (var.getDescVarType() == VariableDescriptor.VariableType.Checked && var.getValue().equals("false"))
					continue;
				String key = var.getFullKey();
				String value = var.getValue();
				value = value.replace("\n", ";");
				workflowStructure.append(key + "=" + value);

				workflowStructure.append("\n");
			}
		}

		// Holds the attributes of input variables in non-option jobs. The loader splits each key
		// on "." and takes parts 1 and 2 as the job id and the variable name.
		workflowStructure.append(PRO_START_TOKEN + "\n");
		for (WorkflowJob job : jobs) {
			if (job.getJobID().equals(WorkflowConstants.WORKFLOW_OPTIONS_JOBID)) {
				continue;
			}
			for (JobVariable var : job.getInputVariables()) {
				if (var.hasMapping() || var.getAtts().isEmpty())
					continue;
				if (var.getDescVarType() == VariableDescriptor.VariableType.Checked && var.getValue().equals("false"))
					continue;
				String key = var.getFullKey();
				workflowStructure.append(key + "=" + var.getAtts());

				workflowStructure.append("\n");
			}
		}
		return workflowStructure.toString();
	}

	/**
	 * Differs from writeProject in the #Values section. This version takes only option variables,
	 * skips the options job, and keeps newlines inside values unchanged.
	 */
	public static String writeStructure(Workflow workflow) {
		StringBuilder workflowStructure = new StringBuilder();
		StringWriter writer = new StringWriter();
		try {
			workflow.getMetadata().store(writer, "Metadata");
		} catch (IOException e) {
			e.printStackTrace();
		}
		workflowStructure.append(writer.toString());

		workflowStructure.append(WORK_FLOWNAME_TOKEN + "\t" + workflow.getWorkflowName() + "\n");

		workflowStructure.append(JOB_START_TOKEN + "\n");
		List<WorkflowJob> jobs = workflow.getAllJobs();
		for (WorkflowJob job : jobs) {
			if (job instanceof WorkflowStartupJob) {
				continue;
			}
			workflowStructure.append(job.getJobDescID() + "\t" + job.getJobID() + "\t" + job.getFriendlyName());
			workflowStructure.append("\n");
		}

		workflowStructure.append(MAP_START_TOKEN + "\n");
		for (WorkflowJob job : jobs) {
			HashMap<String, JobVariable> map = job.getVariablesMap();
			for (String varKey : map.keySet()) {
				if (map.get(varKey).getJob().getJobID().equals(WorkflowConstants.WORKFLOW_OPTIONS_JOBID)) {
					continue;
				}
				String inVarFullkey = job.getVariable(varKey).getFullKey();
				String outVarFullkey = map.get(varKey).getFullKey();
				workflowStructure.append(inVarFullkey + "=" + outVarFullkey);
				workflowStructure.append("\n");
			}
		}

		workflowStructure.append(VALUE_START_TOKEN + "\n");
		for (WorkflowJob job : jobs) {
			if (job.getJobID().equals(WorkflowConstants.WORKFLOW_OPTIONS_JOBID)) {
				continue;
			}
			for (JobVariable var : job.getOptionVariables()) {
				if (var.hasMapping() || var.getValue().isEmpty())
					continue;
				if (var.getDescVarType() == VariableDescriptor.VariableType.Checked && var.getValue().equals("false"))
					continue;
				String key = var.getFullKey();
				workflowStructure.append(key + "=" + var.getValue());

				workflowStructure.append("\n");
			}
		}

		workflowStructure.append(PRO_START_TOKEN + "\n");
		for (WorkflowJob job : jobs) {
			if (job.getJobID().equals(WorkflowConstants.WORKFLOW_OPTIONS_JOBID)) {
				continue;
			}
			for (JobVariable var : job.getInputVariables()) {
				if (var.hasMapping() || var.getAtts().isEmpty())
					continue;
				if (var.getDescVarType() == VariableDescriptor.VariableType.Checked && var.getValue().equals("false"))
					continue;
				String key = var.getFullKey();
				workflowStructure.append(key + "=" + var.getAtts());

				workflowStructure.append("\n");
			}
		}
		return workflowStructure.toString();
	}

	/**
	 * Returns true when module/moduleId/Projects/<name>.gpiw does not exist yet, and false when
	 * the name is taken. The checked path is also printed.
	 */
	public boolean checkProjectName(String workflowName) {

		File folder = userManager.getLocalPathManager().getModuleFolder();
		folder = new File(folder, userManager.getModuleId() + "/Projects/" + workflowName + PipelinesCreatorHelper.WORKFLOW_INSTANCE_FILE_EXT);
		System.out.println(folder.getAbsolutePath());
		if (folder.exists()) {

			return false;
		}
		return true;
	}

	private static final String WORKFLOW_STRUCTURE_FILE_EXT = ".gpw";
	private static final String WORKFLOW_INSTANCE_FILE_EXT = ".gpiw";

	/**
	 * The loader compares section lines exactly against these tokens, and any line starting with
	 * "#" ends the current section.
	 */
	static final String JOB_START_TOKEN = "#Jobs";
	static final String MAP_START_TOKEN = "#Map";
	static final String VALUE_START_TOKEN = "#Values";
	static final String PRO_START_TOKEN = "#Properties";
	static final String WORK_FLOWNAME_TOKEN = "#Name";

	/**
	 * Rebuilds a workflow from text written by writeStructure or writeProject. When the metadata
	 * names a known template, the template creates the workflow and its jobs, and the #Jobs lines
	 * are ignored. Otherwise each job is created from the jobs catalog. Mappings and properties
	 * are then applied, while #Values lines are passed over. It returns null on any exception, on
	 * an unknown job descriptor, or when the file has fewer than two lines.
	 */
	public static Workflow loadPipelineFromFile(final WorkflowManager workflowManager, final File pipelineFile) {

		try {
			boolean foundTemplate = false;
			String templateID = null;
			Workflow workflow = new Workflow();
			final List<String> fileContent;
			try (FileReader reader = new FileReader(pipelineFile)) {
				fileContent = IOUtils.readLines(reader);
			}
			String metaData = "";
			// The first two header lines are kept whatever they contain. After that, metadata
			// continues up to the first line that starts with "#".
			metaData += fileContent.get(0) + "\n";
			metaData += fileContent.get(1) + "\n";
			int currentLineIndex = 2;// remaining metadata lines start here
			String line;
			for (currentLineIndex = 2; currentLineIndex < fileContent.size(); currentLineIndex++) {
				line = fileContent.get(currentLineIndex);
				if (line.startsWith("#")) {
					break;
				}
				metaData += fileContent.get(currentLineIndex) + "\n";
				if (line.startsWith("TemplateID")) {
					// Only the text between the first and second "=" is kept, so "TemplateID=abc"
					// gives "abc".
					templateID = line.split("=")[1];
				}
			}
			// If no TemplateID line was seen, templateID is null and no template matches. There is
			// no break, so when several templates share the id, the last one wins.
			for (final WorkflowTemplate wf : workflowManager.getWorkflowCatalog().getWorkflowTemplates()) {
				if (wf.getMetadata().getTemplateId().equals(templateID)) {
					workflow = wf.createWorkflow(workflowManager);
					foundTemplate = true;
				}
			}

			// The metadata is loaded after the template creates the workflow, so values from the
			// file replace the template's own.
			workflow.getMetadata().load(new StringReader(metaData));
			// currentLineIndex now sits on the first section token. Each inner loop stops on the
			// next "#" line without consuming it, so this loop reads that line as the next token.
			while (currentLineIndex < fileContent.size()) {
				final String currentLine = fileContent.get(currentLineIndex++);
				// if this is a start token then get info between this token and next token
				if (currentLine.startsWith("#") && currentLine.equals(PipelinesCreatorHelper.JOB_START_TOKEN)) {

					// With a template, the loop breaks at once with the index on the first job
					// line. The outer loop then reads the job lines, none of which matches a
					// token, so they are ignored.
					do {
						if (foundTemplate) {
							break;
						}
						final String jobInfo = fileContent.get(currentLineIndex);
						if (jobInfo.startsWith("#")) {
							break; // next start token encountred we are done with this loop
						} else {
							final String[] jobInfos = jobInfo.split("\t");
							final String jobDescID = jobInfos[0];
							final String jobWorkflowId = jobInfos[1];
							final String jobName = jobInfos[2];
							final WorkflowJob job = workflowManager.getJobsCatalog().createJobInstanceById(jobDescID);
							// One unknown descriptor id aborts the whole load.
							if (job == null) {
								return null;
							}
							job.setFriendlyName(jobName);
							job.setJobId(jobWorkflowId);
							workflow.addJob(job);
						}
					} while (++currentLineIndex < fileContent.size());
				} else if (currentLine.startsWith("#") && currentLine.equals(PipelinesCreatorHelper.MAP_START_TOKEN)) {
					// if we run out of lines then we will break from this loop
					if (currentLineIndex >= fileContent.size()) {
						break;
					}
					// do the mapping here
					do {
						final String mapInfo = fileContent.get(currentLineIndex);
						if (mapInfo.startsWith("#")) {
							break;// next start token
						} else {
							// The line is written as input=output, and addMappingFullName takes
							// the output first. For "a.j1.x=a.j0.y", the output is "a.j0.y" and
							// the input is "a.j1.x".
							final String[] mapInfos = mapInfo.split("=");
							final String inputVar = mapInfos[0];
							final String outputVar = mapInfos[1];
							workflow.addMappingFullName(outputVar, inputVar);
						}
					} while (++currentLineIndex < fileContent.size());

				} else if (currentLine.startsWith("#") && currentLine.equals(PipelinesCreatorHelper.VALUE_START_TOKEN)) {

					// values are skipped
					do {
						// Values are not restored from the file, so the index only moves to the
						// next token.
						final String valueInfo = fileContent.get(currentLineIndex);
						if (valueInfo.startsWith("#")) {
							break;
						}
					} while (++currentLineIndex < fileContent.size());
				} else if (currentLine.startsWith("#") && currentLine.equals(PipelinesCreatorHelper.PRO_START_TOKEN)) {

					// Unlike the do-while loops above, this loop checks the bounds before reading,
					// so a #Properties token on the last line simply ends the load.
					while (currentLineIndex < fileContent.size()) {
						String propertyInfo = fileContent.get(currentLineIndex);
						if (propertyInfo.startsWith("#")) {
							break;
						} else {

							String[] propertyInfos = propertyInfo.split("=");
							String varFullName = propertyInfos[0];
							String varProperties = propertyInfos[1];
							// For "p.job1.in", the job id is "job1" and the variable is "in". Keys
							// with fewer than three parts throw, and the load returns null.
							String[] varFullNames = varFullName.split("\\.");
							workflow.getJobById(varFullNames[1]).getVariable(varFullNames[2]).setAtts(varProperties);
						}
						currentLineIndex++;
					}
				}
			}
			// The loaded workflow's name is always "LoadedFile " followed by the metadata pipeline
			// id, whatever name the file held.
			workflow.setWorkflowName("LoadedFile " + workflow.getMetadata().getPipelineID());
			return workflow;
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		return null;
	}

	/**
	 * Joins the lines without separators, which keeps the JSON valid because line breaks between
	 * tokens carry no meaning. It decodes the envelope through PipelineConfigDeserializer and
	 * returns the inner configuration, or null on any failure.
	 */
	public static IPipelineConfiguration loadProjectFromFile(File projectFile, Collection<Class> classesOfT) {

		String allFile = "";
		try {

			String line;
			try (BufferedReader br = new BufferedReader(new FileReader(projectFile))) {
				while ((line = br.readLine()) != null) {

					allFile += line;
				}
			}

			PipelineConfigDeserializer deserializer = new PipelineConfigDeserializer();
			Gson gson = new GsonBuilder().enableComplexMapKeySerialization().setPrettyPrinting()
					.registerTypeAdapter(TPipelineConfigurationSelector.class, deserializer).create();
			// The classes are added after the Gson is built. This still works because Gson holds
			// this same deserializer instance.
			for (Class classOfT : classesOfT) {
				deserializer.registerConfigurationType(classOfT);
			}
			TPipelineConfigurationSelector ts = gson.fromJson(allFile, (Type) new TypeToken<TPipelineConfigurationSelector>() {
			}.getType());
			return ts.config;

		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}

		return null;
	}

	/**
	 * Sends the command text as the content of fileName in workflowFolder, with no local file in
	 * between. Failures are printed only.
	 */
	public void uploadPipelineScript(String cmd, String fileName, String workflowFolder, IProgressMonitor monitor) {
		try {
			ftpManager.uploadFileFromString(cmd, workflowFolder, fileName, monitor);
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Downloads the remote Projects and Pipelines folders into the local module folder. Both calls
	 * share one try, so a failure in the first download skips the second.
	 */
	public void syncProjects() {
		try {

			try {
				File destination = userManager.getLocalPathManager().getModuleFolder();
				String remoteFiles = this.serverSideProjectsFolder();
				
				ftpManager.downloadFolder(remoteFiles, destination.getAbsolutePath());
				
				destination = userManager.getLocalPathManager().getModuleFolder();
				remoteFiles = this.serverSidePipelinesFolder();
				
				ftpManager.downloadFolder(remoteFiles, destination.getAbsolutePath());

			} catch (IOException e) {
				e.printStackTrace();
			}

		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}
}
