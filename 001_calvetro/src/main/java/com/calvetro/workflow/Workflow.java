/*
 * Holds an ordered list of jobs headed by a startup job and turns them into one bash script.
 * Adding a job links its shared variables to the startup job's variables, gives it a unique ID,
 * feeds its tags and chars into the workflow metadata, and numbers its output folder. The mapping
 * methods look jobs up by ID and link one job's variable to another job's input, then tell
 * observers the structure changed. getCommand walks the list in order and writes a header, the
 * startup job, each later job inside a logged block, and then a check of the track file for
 * failures. Validity is collected from each job's own isValid.
 */
package com.calvetro.workflow;

import com.calvetro.pipelinestools.utils.PipelineExecutor;
import com.calvetro.pipelinestools.utils.PipelineUtils;
import com.calvetro.users.UserManager;
import com.calvetro.utils.Constants;
import com.calvetro.utils.PreferenceManager;
import com.calvetro.workflow.executer.BashHelper;
import com.calvetro.workflow.manager.IWorkflowManager;

import java.io.BufferedWriter;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.NoSuchElementException;

/**
 * Extends WorkflowObservable so that removeJob, addJob(job, index) and addMapping can call
 * notifyStructurechanged. ITask's getFullKey is answered with the workflow name.
 */
public class Workflow extends WorkflowObservable implements ITask{
    

	
	@Deprecated
    public Workflow createClone(){
    	//need to copy all entities
    	return null;
    }
	
	/**
	 * Falls back to "0" when metadata is null. The private field is created at construction and
	 * setMetadata only copies into it, so the pipeline ID from metadata is what is returned.
	 */
	public String getWorkflowId() {
		String ID = "0";
		if(metadata!=null)
			ID = metadata.getPipelineID();
		return ID;
	}
	
	public void setWorkflowId(String id) {
		metadata.setPipelineID(id);
	}
	
	
	private WorkflowMetadata metadata = new WorkflowMetadata("");
	/**
	 * Copies each key of the argument into the existing metadata instead of keeping the argument
	 * object. Properties that are absent from the argument keep their current values.
	 */
	public void setMetadata(WorkflowMetadata metadata) {
		for(Object key : metadata.keySet()) {
			this.metadata.setProperty((String) key, metadata.getProperty((String) key));
		}
	}
	
	public WorkflowMetadata getMetadata() {
		return this.metadata;
	}
	
	
	/**
	 * List order is the order in which jobs appear in the generated script. Both constructors put
	 * the startup job first.
	 */
	ArrayList<WorkflowJob> jobs = new ArrayList<>();
	
	/**
	 * Maps each base job ID to the number of repeats seen so far. The first occurrence stores 0.
	 */
	HashMap<String, Integer> jobsIds = new HashMap<String,Integer>();
	
	WorkflowStartupJob startjob;
	/**
	 * startjob is assigned before addJob runs, because addJob compares against it to skip variable
	 * linking for the startup job itself.
	 */
	public Workflow(){
		startjob = new WorkflowStartupJob("Workflow_Options", "Workflow Options");
		addJob(startjob);
	}
	
	public WorkflowStartupJob getStartupJob(){
		return startjob;
	}
	public Workflow(WorkflowStartupJob startjob){
		this.startjob = startjob;
		addJob(startjob);
	}
	
	/**
	 * Spaces become underscores before the name is stored as PROJECT_NAME, so "My Run" is stored
	 * as "My_Run". The name later feeds file names and the project folder.
	 */
	public void setWorkflowName(String  workflowName){
		workflowName = workflowName.replace(" ", "_");
		startjob.setValue("PROJECT_NAME",  workflowName);
	}
	
	/**
	 * Repeats the replacement, so a PROJECT_NAME set on the startup job by other means still comes
	 * back with underscores.
	 */
	public String getWorkflowName(){
		String name =  startjob.getValue("PROJECT_NAME");
		return  name.replace(" ", "_");
	}
	

	
	/**
	 * Counts the non-startup jobs with a JOB_OUTPUT_FOLDER that addJob has handled. It feeds the
	 * prefix of INPUT_CUSTOM_JOB_NAME.
	 */
	int nJobsWithFolder = 0;
	HashMap<String, String> jobsToJobsMapping;
	
	/**
	 * Set by isValid. It stays null when every job is valid or when isValid has not run.
	 */
	String firstErrorMsg;
	/**
	 * A job already in the list is neither appended nor relinked. It still gets setWorkflow, the
	 * ID suffix, the metadata tags and a new folder number.
	 */
	public void addJob(WorkflowJob workflowJob){
		if(!jobs.contains(workflowJob)){
			jobs.add(workflowJob);
			if(workflowJob!=startjob){
				if(workflowJob.hasVariable("EMAIL_VAR"))
					workflowJob.addVariableMap("EMAIL_VAR", startjob.getVariable("EMAIL_VAR"));
				
				// A job's input folder is linked to the startup job's JOB_OUTPUT_FOLDER, which
				// getCommand later points at the project folder under the base folder.
				if(workflowJob.hasVariable("INPUT_OUTPUT_FOLDER"))
					workflowJob.addVariableMap("INPUT_OUTPUT_FOLDER", startjob.getVariable("JOB_OUTPUT_FOLDER"));
				
				if(workflowJob.hasVariable("USER_MAX_NUM_SPAWN_PROCESSES"))
					workflowJob.addVariableMap("USER_MAX_NUM_SPAWN_PROCESSES", startjob.getVariable("USER_MAX_NUM_SPAWN_PROCESSES"));

			}
		}
		workflowJob.setWorkflow(this);
		String newJobId = workflowJob.getJobID();
		// Example: adding three jobs with ID "align" gives "align", then "align_1" (0 becomes 1),
		// then "align_2". The map keeps "align" mapped to 2.
		if(jobsIds.containsKey(newJobId)){
			int nJobs = jobsIds.get(newJobId);
			nJobs++;
			workflowJob.setJobId(newJobId+ "_"+nJobs);
			jobsIds.put(newJobId, nJobs);
		}else
			jobsIds.put(newJobId, 0);
		
		
		metadata.addTag(  workflowJob.getJobDescID()  );
		metadata.addTag( workflowJob.getJobTags() );
		metadata.addChar( workflowJob.getJobChars() );
		// The inner if applies only to non-startup jobs. The counter is padded to two digits for 1
		// to 9: the third such job with desc ID "trim" becomes "03_trim", and the twelfth becomes
		// "12_trim".
		if(workflowJob!=startjob)
		if(workflowJob.hasVariable("JOB_OUTPUT_FOLDER")){
			nJobsWithFolder++;
			int nJobs = nJobsWithFolder;
			String customName = workflowJob.getJobDescID();
			if(nJobs<=9)
				customName = "0"+nJobs+"_"+customName;
			else
				customName = ""+nJobs+"_"+customName;
			workflowJob.setValue("INPUT_CUSTOM_JOB_NAME",customName);
		}

	}
	
	@Deprecated
	public void setEmail(String email){
		startjob.setValue("EMAIL_VAR",email);
	}
	
	/**
	 * Returns the live list, so a caller's changes alter the script order and skip the linking
	 * that addJob does.
	 */
	public List<WorkflowJob> getAllJobs(){
		return jobs;
	}
	
	@Deprecated
	public void setResultFolder(String resultFolder){
		startjob.setValue("INPUT_OUTPUT_FOLDER",resultFolder);
	}
	
	@Deprecated 
	public boolean RunWorkflow(IWorkflowManager workflowManager){
		// Returns false before anything is sent when any job is invalid. The job commands are
		// concatenated with no header, and each one is printed to stdout.
		if(!isValid()) return false;
		
		StringBuilder command = new StringBuilder();
		PreferenceManager.getInstance().get("ssh_user", "");
		for(WorkflowJob job: jobs){
			String jobCommand = job.getJobCommand();
			command.append(jobCommand);
			System.out.println(job.getJobDescID());
			System.out.println(jobCommand);
		}
		if(PipelineExecutor.runCommandWithHTTP(workflowManager.getUserManager(), command.toString(), "", "", "")){
			return true;
		}
		return false;
	}
	
	public String getWorkflowFolder(){
		return startjob.getValue("INPUT_OUTPUT_FOLDER");
	}
	/**
	 * Example: folder "~/runs" and name "My_Run" give the hidden file "~/runs/.My_Run_command".
	 * That path is then resolved against the user's home path and chroot flag. getCommand builds
	 * the same path and passes it to Tracking.submitEntry.
	 */
	public String getWorkflowScriptPath(IWorkflowManager workflowManager){
		
		String workflowFolder = startjob.getValue("INPUT_OUTPUT_FOLDER");
		String workflowName = getWorkflowName();
		String commandFile = PipelineUtils.sanitizeFilePathWithTelda(workflowManager.getUserManager().getHostPathManager().getUserHomePath(), workflowFolder+"/."+workflowName+"_command", workflowManager.getUserManager().getIsChRooted());
		return commandFile;
	}
	
	
	/**
	 * Appends to the caller's builder rather than returning a string. It changes job state by
	 * setting the startup job's JOB_OUTPUT_FOLDER and each job's numbered folder, so later reads
	 * of those values see the results. It returns false when any job is invalid, and it does so
	 * only after the whole script has been appended.
	 */
	public boolean getCommand(IWorkflowManager workflowManager, StringBuilder command){
		boolean isValidPipeline = true;

		
		
		String workflowFolder = startjob.getValue("INPUT_OUTPUT_FOLDER");
		String workflowName = getWorkflowName();
		workflowFolder.isEmpty();


		String commandFile = PipelineUtils.sanitizeFilePathWithTelda(workflowManager.getUserManager().getHostPathManager().getUserHomePath(), workflowFolder+"/."+workflowName+"_command", workflowManager.getUserManager().getIsChRooted());
		String logFile = PipelineUtils.sanitizeFilePathWithTelda(workflowManager.getUserManager().getHostPathManager().getUserHomePath(), workflowFolder+"/"+workflowName+"_log", workflowManager.getUserManager().getIsChRooted());

		
		
		// The MAX_PROCESSES preference is the default limit. It is an empty string when unset and
		// is overridden below by the startup job's own value when that variable exists.
		String maxNumOfJobs = PreferenceManager.getInstance().get("MAX_PROCESSES", "");

		PreferenceManager.getInstance().get("ssh_user", "");

		
		// PATH is extended with the pipeline base path so the helper scripts sourced next can be
		// found by bare file name.
		command.append("export USER_HOME=$HOME\n");
		command.append("export PATH=$PATH:"+Constants.PIPELINE_BASE_PATH+";\n");
		
		command.append("source helper.v2.sh\n");
		command.append("source trackHelper.v2.sh\n");

		
		// Makes the project folder resolve under the base folder, then names it after the project.
		// With base "/data" and project "My Run", the folder is My_Run under /data. This must come
		// before the declarations and mkdir below that read these variables.
		startjob.getVariable("JOB_OUTPUT_FOLDER").setRelativeTo(startjob.getVariable("INPUT_OUTPUT_FOLDER"));

		String workflowFolderName = startjob.getValue("PROJECT_NAME");
		workflowFolderName = workflowFolderName.replace(" ", "_");
		startjob.setValue("JOB_OUTPUT_FOLDER", workflowFolderName);

		command.append(startjob.getVariable("INPUT_OUTPUT_FOLDER").getBashVarDecleration());
		command.append(startjob.getVariable("JOB_OUTPUT_FOLDER").getBashVarDecleration());
		command.append(startjob.getVariable("EMAIL_VAR").getBashVarDecleration());
		command.append("mkdir \""+startjob.getVariable("JOB_OUTPUT_FOLDER").$()+"\"\n");
		
		
		if(startjob.hasVariable("USER_MAX_NUM_SPAWN_PROCESSES"))
			maxNumOfJobs = startjob.getValue("USER_MAX_NUM_SPAWN_PROCESSES");
		command.append(BashHelper.USER_MAX_NUM_PROCESS_VAR+"=\""+maxNumOfJobs+"\"\n");


		
		
		
		command.append("mkdir \""+startjob.getVariable("JOB_OUTPUT_FOLDER").$()+"\"\n");
		command.append("##    submission history and tracking   \n");
		// The submission entry and trackStart are written before the opening brace, so their
		// output is not sent to the log file.
		command.append(Tracking.submitEntry(workflowManager.getUserManager(), commandFile, startjob.getVariable("INPUT_OUTPUT_FOLDER").$(), "w", workflowName,  getWorkflowId()));
		command.append(Tracking.trackStart(workflowName));

		
		// The brace group gathers every job's output. The closing line redirects both stdout and
		// stderr of the group into logFile.
		command.append("\n{   # Start of main pipeline script \n");

		// The startup job's command goes first, and its validity counts toward the return value.
		String jobCommand = startjob.getJobCommand();
		if(!startjob.isValid())
			isValidPipeline = false;
		command.append(jobCommand);
		
		// The local counter starts at 1 and rises only for jobs that have a JOB_OUTPUT_FOLDER. For
		// jobs A (folder), B (no folder) and C (folder), A gets "01_A", B's computed name is
		// discarded, and C gets "02_C".
		int nJobs = 1;
		for(WorkflowJob job: jobs){
			if(job==startjob) continue;
			command.append("\n");
			command.append("##  ==================================================================== \n");
			command.append("##  ==================================================================== \n");
			command.append("##                         "+ job.getFriendlyName()+"\n");
			command.append("##  ==================================================================== \n\n");
			String outputFolder = job.getJobDescID();

			if(nJobs<=9)
				outputFolder = "0"+nJobs+"_"+ outputFolder;
			else
				outputFolder = ""+nJobs+"_"+ outputFolder;


			// The folder is set before getJobCommand is called below, so any use of it while the
			// command is built sees the numbered value.
			if(job.hasVariable("JOB_OUTPUT_FOLDER")){
				
				job.setValue("JOB_OUTPUT_FOLDER",outputFolder);
				nJobs++;
				
			}

			
			command.append("echo \"================================================================\"\n");
			command.append("echo \"Starting  " + job.getFriendlyName() + "  \"\n");
			jobCommand = job.getJobCommand();
			if(!job.isValid())
				isValidPipeline = false;
			// Each job's folder is declared and created ahead of its command text.
			if(job.hasVariable("JOB_OUTPUT_FOLDER")){
				command.append(job.getVariable("JOB_OUTPUT_FOLDER").getBashVarDecleration()+"\n");
				command.append("mkdir \""+job.getVariable("JOB_OUTPUT_FOLDER").$()+"\"\n");
			}
			command.append(jobCommand);

			command.append("##  -------------------------------------------------------------------- \n");
			command.append("##                      END " + job.getFriendlyName() + "\n");
			command.append("##  -------------------------------------------------------------------- \n");
			command.append("##  -------------------------------------------------------------------- \n\n\n");
		}
		command.append("} &> "+logFile+"\n"); //end of pipeline Script
		String statusVar = "_g_status_fail_";
		String cmdCheck = "\n"+statusVar+"=false\n";
		// a job failed when the track file holds a failed processing or a Failed end of it
		cmdCheck += "grep -qE '\t(" + Tracking.TrackEventType.ProcessingFail + "\t|" + Tracking.TrackEndStatus.Failed + "(\t|$))' \"${" + Tracking.TRACK_LOG_FILE_NAME_VAR + "}\" && " + statusVar + "=true\n";
		
		// When the grep set the flag, the script logs a Failed event and exits with -1. Otherwise
		// it logs an Ended event for the workflow.
		cmdCheck += BashHelper.IF("${" + statusVar + "} = true",
				Tracking.trackLog(Tracking.TrackEventType.Failed, workflowName, "Job Fail .... terminate execution.")+"exit -1",
				Tracking.trackLog(Tracking.TrackEventType.Ended, workflowName));
		command.append(cmdCheck);
		
		// The builder already holds the full script here, so a false return still leaves the
		// caller the text to inspect.
		if(!isValidPipeline)
			return false;
		
		// A UTF-8 copy of the script is written to a local file. An IOException is only printed
		// and does not change the return value.
		try (Writer writer = new BufferedWriter(new OutputStreamWriter(
		          new FileOutputStream("/home/pipeuser/w_test_command.sh"), "utf-8"))) {
		    writer.write(command.toString());
		}
		catch(IOException ex){
			System.out.println(ex.getStackTrace());
		}

		
		
		return true;
	}	

	/**
	 * Builds the same script layout as getCommand, with these differences: it takes the process
	 * limit only from the MAX_PROCESSES preference and does not export USER_HOME. When all jobs
	 * are valid, it sends the script through runCommandWithHTTP together with the command file
	 * path.
	 */
	@Deprecated 
	protected boolean RunPipeline(IWorkflowManager workflowManager){
		String maxNumOfJobs = PreferenceManager.getInstance().get("MAX_PROCESSES", "");
		boolean isValidPipeline = true;
		
		String workflowFolder = startjob.getValue("INPUT_OUTPUT_FOLDER");
		String workflowName = getWorkflowName();
		workflowFolder.isEmpty();


		UserManager.RemotePathManager hostPathManager = workflowManager.getUserManager().getHostPathManager();
		String commandFile = hostPathManager.sanitizeFilePathWithTelda(workflowFolder+"/."+workflowName+"_command");
		String logFile = hostPathManager.sanitizeFilePathWithTelda(workflowFolder+"/"+workflowName+"_log");
		hostPathManager.sanitizeFilePathWithTelda(workflowFolder+"/"+workflowName+"_error");

		StringBuilder command = new StringBuilder();
		
		PreferenceManager.getInstance().get("ssh_user", "");

		
		command.append(BashHelper.USER_MAX_NUM_PROCESS_VAR+"=\""+maxNumOfJobs+"\"\n");

		command.append("export PATH=$PATH:"+Constants.PIPELINE_BASE_PATH+";\n");
		
		command.append("source helper.v2.sh\n");
		command.append("source trackHelper.v2.sh\n");

		
		startjob.getVariable("JOB_OUTPUT_FOLDER").setRelativeTo(startjob.getVariable("INPUT_OUTPUT_FOLDER"));

		String workflowFolderName = startjob.getValue("PROJECT_NAME");
		workflowFolderName = workflowFolderName.replace(" ", "_");
		startjob.setValue("JOB_OUTPUT_FOLDER", workflowFolderName);

		command.append(startjob.getVariable("INPUT_OUTPUT_FOLDER").getBashVarDecleration());
		command.append(startjob.getVariable("JOB_OUTPUT_FOLDER").getBashVarDecleration());
		command.append(startjob.getVariable("EMAIL_VAR").getBashVarDecleration());
		

		command.append("mkdir \""+startjob.getVariable("JOB_OUTPUT_FOLDER").$()+"\"\n");

		command.append("##    submission history and tracking   \n");
		command.append(Tracking.submitEntry(workflowManager.getUserManager(), commandFile, startjob.getVariable("INPUT_OUTPUT_FOLDER").$(), "w", workflowName,  getWorkflowId() ));
		command.append(Tracking.trackStart(workflowName));

		
		command.append("\n{   # Start of main pipeline script \n");

		String jobCommand = startjob.getJobCommand();
		if(!startjob.isValid())
			isValidPipeline = false;
		command.append(jobCommand);
		
		int nJobs = 1;
		for(WorkflowJob job: jobs){
			if(job==startjob) continue;
			command.append("\n");
			command.append("##  ==================================================================== \n");
			command.append("##  ==================================================================== \n");
			command.append("##                         "+ job.getFriendlyName()+"\n");
			command.append("##  ==================================================================== \n\n");
			String outputFolder = job.getJobDescID();

			if(nJobs<=9)
				outputFolder = "0"+nJobs+"_"+ outputFolder;
			else
				outputFolder = ""+nJobs+"_"+ outputFolder;


			if(job.hasVariable("JOB_OUTPUT_FOLDER")){
				
				job.setValue("JOB_OUTPUT_FOLDER",outputFolder);
				nJobs++;
				
			}

			
			command.append("echo \"================================================================\"\n");
			command.append("echo \"Starting  " + job.getFriendlyName() + "  \"\n");
			jobCommand = job.getJobCommand();
			if(!job.isValid())
				isValidPipeline = false;
			if(job.hasVariable("JOB_OUTPUT_FOLDER")){
				command.append(job.getVariable("JOB_OUTPUT_FOLDER").getBashVarDecleration()+"\n");
				command.append("mkdir \""+job.getVariable("JOB_OUTPUT_FOLDER").$()+"\"\n");
			}
			command.append(jobCommand);

			command.append("##  -------------------------------------------------------------------- \n");
			command.append("##                      END " + job.getFriendlyName() + "\n");
			command.append("##  -------------------------------------------------------------------- \n");
			command.append("##  -------------------------------------------------------------------- \n\n\n");
		}
		command.append("} &> "+logFile+"\n"); //end of pipeline Script
		String statusVar = "_g_status_fail_";
		String cmdCheck = "\n"+statusVar+"=false\n";
		// a job failed when the track file holds a failed processing or a Failed end of it
		cmdCheck += "grep -qE '\t(" + Tracking.TrackEventType.ProcessingFail + "\t|" + Tracking.TrackEndStatus.Failed + "(\t|$))' \"${" + Tracking.TRACK_LOG_FILE_NAME_VAR + "}\" && " + statusVar + "=true\n";
		
		cmdCheck += BashHelper.IF("${" + statusVar + "} = true",
				Tracking.trackLog(Tracking.TrackEventType.Failed, workflowName, "Job Fail .... terminate execution.")+"exit -1",
				Tracking.trackLog(Tracking.TrackEventType.Ended, workflowName));
		command.append(cmdCheck);
		
		// Returns false before sending anything when any job is invalid.
		if(!isValidPipeline)
			return false;
		
		try (Writer writer = new BufferedWriter(new OutputStreamWriter(
		          new FileOutputStream("/home/pipeuser/pipeline_command.sh"), "utf-8"))) {
		    writer.write(command.toString());
		}
		catch(IOException ex){
			System.out.println(ex.getStackTrace());
		}

		if (PipelineExecutor.runCommandWithHTTP(workflowManager.getUserManager(), command.toString(), "", "", commandFile)) {
			return true;
		}
		
		return false;
	}
	
	/**
	 * Returns whether the job was in the list. Unlinking, mapping removal and the notification run
	 * either way. Mappings are cleared in both directions: from this job to each pre-job, and from
	 * each post-job to this job. jobsIds is left as it was, so a later job with the same base ID
	 * still gets the next suffix.
	 */
	public boolean removeJob(WorkflowJob workflowJob){
		final boolean retValue = this.jobs.remove(workflowJob);
		workflowJob.unLink(this);
		final WorkflowJob[] preJobs = workflowJob.getPreJobs();
		final WorkflowJob[] postJobs = workflowJob.getPostJobs();
		for (final WorkflowJob preJob : preJobs) {
			workflowJob.removeMappingTo(preJob);
		}
		for (final WorkflowJob postJob : postJobs) {
			postJob.removeMappingTo(workflowJob);
		}
		this.notifyStructurechanged();
		return retValue;
	}
	
	/**
	 * Inserts at index + 1, after the job at index; index 0 places the job right after the startup
	 * job. Valid indexes run from -1 to size - 1, and anything else throws
	 * IndexOutOfBoundsException. Here INPUT_OUTPUT_FOLDER is linked to the startup job's
	 * INPUT_OUTPUT_FOLDER.
	 */
	public void addJob(WorkflowJob workflowJob, final int index) {
		if (!this.jobs.contains(workflowJob)) {
			this.jobs.add(index + 1, workflowJob);
			if (workflowJob.hasVariable("EMAIL_VAR")) {
				workflowJob.addVariableMap("EMAIL_VAR", this.startjob.getVariable("EMAIL_VAR"));
			}
			if (workflowJob.hasVariable("INPUT_OUTPUT_FOLDER")) {
				workflowJob.addVariableMap("INPUT_OUTPUT_FOLDER", this.startjob.getVariable("INPUT_OUTPUT_FOLDER"));
			}
		}
		this.notifyStructurechanged();
	}
	
	//outVar must be jobName:varName, inVar must be jobName:varName
	public void removeMapping(final String outVar, final String inVar) throws IllegalArgumentException, NoSuchElementException {
		// Both names must split into exactly two parts. "trim:OUT" is accepted, while "trim",
		// "a:b:c" and "trim:" (split drops the trailing empty part) throw. Both jobs must exist,
		// but only the input job's mapping for inVars[1] is removed.
		final String[] outVars = outVar.split(":");
		final String[] inVars = inVar.split(":");
		if (outVars.length != 2) {
			throw new IllegalArgumentException("Output Variable is not Valid, must be in the format jobName:varName");
		}
		if (inVars.length != 2) {
			throw new IllegalArgumentException("input Variable is not Valid, must be in the format jobName:varName");
		}
		final WorkflowJob outputtingJob = this.getJobById(outVars[0]);
		if (outputtingJob == null) {
			throw new NoSuchElementException("Output Job specified does not exist in the current workflow");
		}
		final WorkflowJob inputJob = this.getJobById(inVars[0]);
		if (inputJob == null) {
			throw new NoSuchElementException("Input Job specified does not exist in the current workflow");
		}
		inputJob.removeVariableMap(inVars[1]);
	}
	
	//outVar must be jobName:varName, inVar must be jobName:varName
	public void addMapping(final String outVar, final String inVar) throws IllegalArgumentException, NoSuchElementException {
		// Checks the same two-part format, then delegates to the ID-based overload, which performs
		// the job lookups.
		final String[] outVars = outVar.split(":");
		final String[] inVars = inVar.split(":");
		if (outVars.length != 2) {
			throw new IllegalArgumentException("Output Variable is not Valid, must be in the format jobName:varName");
		}
		if (inVars.length != 2) {
			throw new IllegalArgumentException("Input Variable is not Valid, must be in the format jobName:varName");
		}
		this.addMapping(outVars[0], outVars[1], inVars[0], inVars[1]);
	}
	
	//outVar must be workflowName.jobName.varName, inVar must be workflowName.jobName.varName
	public void addMappingFullName(final String outVar, final String inVar) throws IllegalArgumentException, NoSuchElementException {
		// split takes a regex, so the dot is escaped. "w.trim.OUT" maps to job "trim" and variable
		// "OUT". The workflow part is not compared with this workflow, and an ID or variable
		// containing a dot gives more than three parts and throws.
		final String[] outVars = outVar.split("\\.");
		final String[] inVars = inVar.split("\\.");
		if (outVars.length != 3) {
			throw new IllegalArgumentException("Output Variable is not Valid, must be in the format workflowName.jobName.varName");
		}
		if (inVars.length != 3) {
			throw new IllegalArgumentException("Input Variable is not Valid, must be in the format workflowName.jobName.varName");
		}
		this.addMapping(outVars[1], outVars[2], inVars[1], inVars[2]);
	}
	
	/**
	 * Exact match on the current job ID, first in list order. A renamed job is found as "align_1",
	 * not as "align".
	 */
	public WorkflowJob getJobById(final String jobId) {
		for (final WorkflowJob job : this.jobs) {
			if (job.getJobID().equals(jobId)) {
				return job;
			}
		}
		return null;
	}
	
	/**
	 * Several jobs can share a desc ID, and the first one in list order wins.
	 */
	public WorkflowJob getJobByType(final String descId) {
		for (final WorkflowJob job : this.jobs) {
			if (job.getJobDescID().equals(descId)) {
				return job;
			}
		}
		return null;
	}
	
	/**
	 * A failed lookup throws with the missing ID in the message. Otherwise the input variable is
	 * linked to the output job's variable object, and observers are notified.
	 */
	public void addMapping(final String outJobID, final String outVar, final String inJobID, final String inVar) throws NoSuchElementException {
		final WorkflowJob outputtingJob = this.getJobById(outJobID);
		if (outputtingJob == null) {
			throw new NoSuchElementException("Output Job specified does not exist in the current workflow : " + outJobID);
		}
		final WorkflowJob inputJob = this.getJobById(inJobID);
		if (inputJob == null) {
			throw new NoSuchElementException("Input Job specified does not exist in the current workflow : " + inJobID);
		}
		inputJob.addVariableMap(inVar, outputtingJob.getVariable(outVar));
		this.notifyStructurechanged();
	}
	
	/**
	 * A null job is reported as missing. The output variable must exist, and the error message
	 * names the job ID, its friendly name and the key.
	 */
	public void addMapping(final WorkflowJob outputtingJob, final String outVar, final WorkflowJob inputJob, final String inVar) throws NoSuchElementException {
		if (outputtingJob == null) {
			throw new NoSuchElementException("Output Job specified does not exist in the current workflow");
		}
		if (inputJob == null) {
			throw new NoSuchElementException("Input Job specified does not exist in the current workflow");
		}
		if (!outputtingJob.hasVariable(outVar)) {
			throw new NoSuchElementException("Output Job " + outputtingJob.getJobID() + ":" + outputtingJob.getFriendlyName() + " does not have variable with key:" + outVar);
		}
		inputJob.addVariableMap(inVar, outputtingJob.getVariable(outVar));
		this.notifyStructurechanged();
	}
	
	public boolean isValid() {
		// Every job is checked with no early exit, so each invalid job name is printed. Only the
		// first invalid job in list order sets the message, as "FriendlyName:message".
		this.firstErrorMsg = null;
		boolean valid = true;
		for (final WorkflowJob job : this.jobs) {
			if (!job.isValid()) {
				System.out.println(job.jobName + "  is not valid");
				valid = false;
				if (this.firstErrorMsg == null) {
					this.firstErrorMsg = job.getFriendlyName() + ":" + job.getFirstErrorMsg();
				}
			}
		}
		return valid;
	}
	
	public String getFirstErrorMsg() {
		return this.firstErrorMsg;
	}
	
	/**
	 * Returns one flat list in which each job's ID is followed by its messages. Valid jobs still
	 * contribute their ID.
	 */
	public ArrayList<String> getAllErrorMsgs() {
		final ArrayList<String> all = new ArrayList<String>();
		for (final WorkflowJob job : this.jobs) {
			all.add(job.getJobID());
			all.addAll(job.getAllErrorMsgs());
		}
		return all;
	}
	
	/**
	 * Returns null only when the list is empty, which after construction needs the startup job to
	 * have been removed.
	 */
	public WorkflowJob getLastJob() {
		if (this.jobs.isEmpty()) {
			return null;
		}
		return this.jobs.get(this.jobs.size() - 1);
	}
	
	/**
	 * Removes nextJob first and then looks up afterJob in the shorter list, so the index already
	 * reflects the shift. With [S,A,B,C], moving A after C gives [S,B,C] with C at 2, and A is
	 * inserted at 3. A missing nextJob makes remove(-1) throw. A missing afterJob gives index 0,
	 * so nextJob goes to the front. No notification is sent.
	 */
	public void rePosistionAfter(final WorkflowJob nextJob, final WorkflowJob afterJob) {
		final int indexOfNextJob = this.jobs.indexOf(nextJob);
		this.jobs.remove(indexOfNextJob);
		final int indexOfafterJob = this.jobs.indexOf(afterJob);
		this.jobs.add(indexOfafterJob + 1, nextJob);
	}
	
	@Override
	public String getFullKey() {
		return this.getWorkflowName();
	}
}
