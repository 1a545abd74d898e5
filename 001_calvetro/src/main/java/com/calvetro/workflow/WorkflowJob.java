/*
 * Models one runnable job: its settings are held as variables built from a descriptor, and they
 * are turned into a bash script that runs on a remote host. Variables are stored in several
 * indexes: by key, by insertion order, by command switch, by sub-program and by group. Links
 * between jobs are made through variable mappings, which also keep the lists of jobs before and
 * after this one. getJobCommand copies mapped upstream values, validates, and then builds the
 * script body around subclass hooks. runJob wraps that body with folder setup, tracking, logging
 * and email, and hands it to PipelineExecutor. Variables must exist, through initJobFromDesc or
 * addVariable, before they can be looked up or mapped.
 */
package com.calvetro.workflow;

import com.calvetro.pipelinestools.utils.PipelineExecutor;
import com.calvetro.users.InvalidLoginInfoException;
import com.calvetro.users.UserManager;
import com.calvetro.utils.Constants;
import com.calvetro.utils.PreferenceManager;
import com.calvetro.utils.StringUtils;
import com.calvetro.workflow.descriptors.JobDescriptor;
import com.calvetro.workflow.descriptors.NumVariableDescriptor;
import com.calvetro.workflow.descriptors.VariableDescriptor;
import com.calvetro.workflow.descriptors.VariableDescriptor.VariableRole;
import com.calvetro.workflow.descriptors.VariableDescriptor.VariableType;
import com.calvetro.workflow.executer.BashConditions;
import com.calvetro.workflow.executer.BashHelper;
import com.calvetro.workflow.manager.IWorkflowManager;
import com.calvetro.workflow.variables.FileVariable;
import com.calvetro.workflow.variables.FolderVariable;
import com.calvetro.workflow.variables.JobVariable;
import com.calvetro.workflow.variables.SimpleVariable;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Objects;
import java.util.Set;

import org.apache.commons.io.FilenameUtils;
import org.apache.commons.io.IOUtils;

/**
 * Abstract base for concrete jobs. Subclasses supply the actual program call by overriding the
 * empty hooks generateCommandInit, generateCommandSetup, generateCommand, generateCommandWrapUp
 * and getFilterCheckCommand, which getJobCommand calls in that order.
 */
public abstract class WorkflowJob extends ITaskBindable implements ITaskExecutor {

	public static final String DOUBLE_QUATE="\"";
	public static final String OPTION_AUTO = "auto";
    public static final String NO_CMD_PROG = "_NO_CMD_";

	/**
	 * Holds the literal text outputFolder. getJobCommand assigns a bash variable of this name, and
	 * the generated tmpFolder line refers to it.
	 */
	protected static final String outputFolder="outputFolder";
	
	/**
	 * Stays null while the job is not part of a workflow. getParent returns this field, so null
	 * turns off the per-job Started event and the log grouping in getJobCommand, and it changes
	 * how getVariable treats dotted keys.
	 */
	private Workflow workflow=null;
	protected JobDescriptor jobDesc = null;
	protected String jobName;
	protected String jobId;

    @Override
    public String toString() {
        return "WorkflowJob [jobName=" + jobName + ", jobId=" + jobId + "]";
    }

    /**
     * A LinkedHashMap, so isValid visits the variables in the order they were added.
     */
    private HashMap<String, JobVariable> variables = new LinkedHashMap<String, JobVariable>();
	/**
	 * Keyed by the value of varCount at insertion time, so its values are all variables in add
	 * order. getAllVariables returns them, so every generated declaration follows that order.
	 */
	private HashMap<Integer, JobVariable> orderedVariables = new LinkedHashMap<Integer, JobVariable>();
	/**
	 * One switch can map to several variables, for example the same flag used by the main program
	 * and by a sub-program. The alternative switch of a variable is registered here as well.
	 */
	private  HashMap<String,List<JobVariable>> paramSwitchToVariables = new HashMap<String,List<JobVariable>>();
	/**
	 * Holds one variable per group name. A later variable in the same group replaces the earlier
	 * entry.
	 */
	private  HashMap<String,JobVariable> groupsToVariables = new LinkedHashMap<String,JobVariable>();
	/**
	 * Like groupsToVariables, this keeps only the last variable seen for each sub-program name.
	 */
	private  HashMap<String,JobVariable> subProgToVariables = new HashMap<String,JobVariable>();
	private  ArrayList<String> groupsName = new ArrayList<String>(); 
	/**
	 * Distinct sub-program names in first-seen order. getJobCommand declares one option array per
	 * name.
	 */
	private  ArrayList<String> subProgsName = new ArrayList<String>(); 
	/**
	 * Next insertion index for orderedVariables. It is increased only when a new variable is
	 * actually stored.
	 */
	private int varCount=0;

	protected IWorkflowManager workflowManager;
	
	/**
	 * Leaves jobDesc and jobId unset. A subclass using this constructor has to set them up itself
	 * before any variable is added.
	 */
	protected WorkflowJob() {
	};

	/**
	 * jobDesc is assigned before initJobFromDesc runs because addVariable consults jobDesc.hasVar.
	 */
	public WorkflowJob(JobDescriptor jobDesc) {
		this.jobDesc= jobDesc;
		initJobFromDesc(jobDesc);
		
	}

	/**
	 * Default setup: it creates the output folder, custom name and email variables, and it adds
	 * the parallel option only when isParallelJob is true.
	 */
	protected void initJobFromDesc(JobDescriptor jobDesc) {
		this.jobId = jobDesc.jobId;
		initJobFromDesc(jobDesc, true,true,isParallelJob);
		
	}

	/**
	 * Built-in descriptors are appended to jobDesc before the loop, so they become JobVariables
	 * together with the descriptor's own entries. Because addVariable skips keys it already has,
	 * running this twice creates no second JobVariable for a key. For jobId "align", the custom
	 * name help text ends with " Default align".
	 */
	protected void initJobFromDesc(JobDescriptor jobDesc, boolean createEmailVar,boolean createOutputFolderVar,boolean createParallelOption) {
		this.jobId = jobDesc.jobId;
		if(createOutputFolderVar){
			VariableDescriptor outputfolderVar = WorkflowJob.createInputOutputFolderVar();
			jobDesc.addVariable(outputfolderVar);
			VariableDescriptor outputfolderNameVar = WorkflowJob.createCustomOutputFolderNameVar();
			outputfolderNameVar.setHelpMsg(outputfolderNameVar.getHelpMsg()+ " Default "+jobId );
			jobDesc.addVariable(outputfolderNameVar);
		}
		if(createEmailVar){
			VariableDescriptor emailNotification = createNotificatinEmailVar(); 
			jobDesc.addVariable( emailNotification);
		}
		
		if(createParallelOption){
			jobDesc.addVariable(createUserMaxNumSpawnProcessesVar());
		}
		
		for(VariableDescriptor varDesc : jobDesc.getAllVariables()) {
			addVariable(varDesc);
		}
		
		// The custom name starts out as the descriptor ID. runJob and getJobCommand then use it as
		// the output folder name.
		if(createOutputFolderVar){
			getVariable("INPUT_CUSTOM_JOB_NAME").setValue(getJobDescID());
		}
		

	}

	/**
	 * Asks each variable, in insertion order, to apply its own rules.
	 */
	private void enforceRules() {
		for(JobVariable var: getAllVariables()){
			var.enforceRules();
		}		
	}

	public JobDescriptor getJobDesc() {
		return jobDesc;
	}
	
	
    /**
     * Hook called with a proposed value. The default returns it unchanged, and a subclass may
     * return an adjusted value.
     */
    public String notifyVarValueChanging(String varKey,String newValue){
    	return newValue;
    }
    /**
     * Hook called after a value changes. The default always returns true.
     */
    public boolean notifyVarValueChanged(String varKey,String value){
    	return true;
    }  
	
	/**
	 * An unknown key creates a bare variable through JobVariable.createVariable and appends it to
	 * the ordered list. Such a variable gets no switch, group or sub-program entry and is not
	 * added to jobDesc.
	 */
	public void setValue(String key, String value) {
		if(variables.containsKey(key)) {
			JobVariable var = variables.get(key);
			var.setValue(value);
		}else {
			JobVariable var = JobVariable.createVariable(this,key);
			var.setValue(value);
			variables.put(var.getKey(), var);
			orderedVariables.put(varCount,var);
			varCount++;
		}
	}

	/**
	 * Does nothing when the switch is unknown or cannot be resolved to one variable.
	 */
	public void setValueByCMDSwitch(String cmdSwitch, String value) {
		JobVariable var = getVariableByCMDSwitch(cmdSwitch) ;
		if(var!=null){
			var.setValue(value);
		}
	}


	/**
	 * One registered variable is returned whatever its sub-program. With several, the first one
	 * with no sub-program wins, else null. Example: "-t" registered by the main program and by
	 * sub-program "sort" returns the main program's variable.
	 */
	public JobVariable getVariableByCMDSwitch(String cmdSwith) {
		if(paramSwitchToVariables.containsKey(cmdSwith)){
			List<JobVariable> vars = paramSwitchToVariables.get(cmdSwith);
			if(vars.size()==1){
				return vars.get(0);
			}
			for( JobVariable var : vars) {
				if(var.getSubProgName()==null){
					return var;
				}
			}
		}
		
		return null;
	}

	/**
	 * Objects.equals lets a null subProg pick the variable that belongs to no sub-program.
	 */
	public JobVariable getVariableByCMDSwitch(String cmdSwith, String subProg) {
		if(paramSwitchToVariables.containsKey(cmdSwith)){
			List<JobVariable> vars = paramSwitchToVariables.get(cmdSwith);
			for( JobVariable var : vars) {
				if(Objects.equals(var.getSubProgName(), subProg)){
					return var;
				}
			}
		}
		
		return null;
	}



	/**
	 * Booleans are stored as the text "true" or "false".
	 */
	public void setValue(String key, boolean value) {
		setValue(key,value?"true":"false");
	}

	/**
	 * A key that already exists is ignored completely, so the first descriptor for a key wins and
	 * varCount does not move.
	 */
	protected void addVariable(VariableDescriptor varDesc) {
		if(hasVariable(varDesc.getKey())){
			return;
		}
		
		JobVariable var = JobVariable.createVariable(this,varDesc);
		variables.put(var.getKey(), var);
		// Keeps jobDesc in step with the variables when a descriptor is added straight to the job
		// rather than through the descriptor.
		if(!jobDesc.hasVar(var.getKey())) {
			jobDesc.addVariable(varDesc);
		}
		orderedVariables.put(varCount,var);
		// Empty switches are not indexed, so getVariableByCMDSwitch never finds variables that
		// have no command-line flag.
		if(!var.getDescCommandParamater().isEmpty()){
            if(!paramSwitchToVariables.containsKey(var.getDescCommandParamater())){
                paramSwitchToVariables.put(var.getDescCommandParamater(), new ArrayList<JobVariable>());
            }
            paramSwitchToVariables.get(var.getDescCommandParamater()).add(var);
        }
        if(!var.getDescCommandParamaterAlt().isEmpty()) {
            if (!paramSwitchToVariables.containsKey(var.getDescCommandParamaterAlt())) {
                paramSwitchToVariables.put(var.getDescCommandParamaterAlt(), new ArrayList<JobVariable>());
            }
            paramSwitchToVariables.get(var.getDescCommandParamaterAlt()).add(var);
        }

		// Records sub-program membership. getJobCommand later declares one bash option array per
		// name in subProgsName.
		if(varDesc.isSubProg()){
			subProgToVariables.put(varDesc.getSubProgName(), var);
			if(!subProgsName.contains(varDesc.getSubProgName())) {
				subProgsName.add(varDesc.getSubProgName());
			}
		}
		
		
		if(varDesc.hasGroup()){
			groupsToVariables.put(varDesc.getVarGroup(), var);
			if(!groupsName.contains(varDesc.getVarGroup())){
				groupsName.add(varDesc.getVarGroup());
			}
		}
		
		varCount++;
	}

	/**
	 * Returns null for an unknown key, which callers can tell apart from an empty value.
	 */
	public String getValue(String key) {
		if(variables.containsKey(key)) {
			return variables.get(key).getValue();
		}
		return null;
	}


	public IWorkflowManager getWorkflowManager() {
		return workflowManager;
	}

	public void setWorkflowManager(IWorkflowManager workflowManager) {
		this.workflowManager = workflowManager;
	}

    /**
     * Needs setWorkflowManager to have been called first, otherwise this throws
     * NullPointerException.
     */
    public UserManager getUserManager(){
        return workflowManager.getUserManager();
    }

    /**
     * Builds two script parts and hands both to PipelineExecutor: a preparation part that declares
     * and creates the folders, and the main part. Returns false without building anything when
     * validation fails, otherwise it returns the executor's result.
     */
    public boolean runJob() {
        String password = null;
        String userName = null;
        try {
            userName = this.workflowManager.getUserManager().getUserLoginInfo().getUserName();
            password = this.workflowManager.getUserManager().getUserLoginInfo().getPassword();
        } catch (InvalidLoginInfoException e) {
            e.printStackTrace();
        }
        String moduleId = this.workflowManager.getUserManager().getModuleId();

        if (!isValid()) {
            return false;
        }

        // Puts the job folder under the chosen output folder and names it after the custom job
        // name, or after the job ID when that name is empty. Example: empty name and jobId "j3"
        // give folder "j3", and the custom name is set to "j3" too. This assumes
        // INPUT_CUSTOM_JOB_NAME exists whenever JOB_OUTPUT_FOLDER does.
        if(hasVariable("JOB_OUTPUT_FOLDER"))
        {
            String outputFolder = getJobID();
            getVariable("JOB_OUTPUT_FOLDER").setRelativeTo(getVariable("INPUT_OUTPUT_FOLDER"));
            String folderName = getVariable("INPUT_CUSTOM_JOB_NAME").getValue();
            if(!folderName.isEmpty()){
                outputFolder = folderName;
            }
            else
            {
                setValue("INPUT_CUSTOM_JOB_NAME",outputFolder);
            }
            setValue("JOB_OUTPUT_FOLDER",outputFolder);
        }
        String command = getJobCommand();

        // Sanitize Output folder path
        String jobFolder = getValue("JOB_OUTPUT_FOLDER");
        // Fallback location used when the job has no JOB_OUTPUT_FOLDER variable.
        if(jobFolder==null){
            jobFolder = "/.gpro/jobs";
        }
        jobFolder.isEmpty();

        StringBuilder commandBuilder = new StringBuilder();

        UserManager.RemotePathManager hostPathManager = this.workflowManager.getUserManager().getHostPathManager();
        // Paths inside the job folder, named after the descriptor ID and passed through the host
        // path manager. For ID "trim", the command file is "<folder>/.trim_command", hidden by its
        // leading dot, and the log is "<folder>/trim_log".
        String commandFile = hostPathManager.sanitizeFilePathWithTelda(jobFolder +"/."+getJobDescID()+"_command");
        String logFile = hostPathManager.sanitizeFilePathWithTelda(jobFolder +"/"+getJobDescID()+"_log");
        String errorFile = hostPathManager.sanitizeFilePathWithTelda(jobFolder +"/"+getJobDescID()+"_error");
        // Start of the preparation part: it exports USER_HOME, declares the folder variables and
        // creates the job folder with mkdir -p.
        commandBuilder.append("export USER_HOME=$HOME\n");

        commandBuilder.append(getVariable("INPUT_OUTPUT_FOLDER").getBashVarDecleration()+"\n");

        if(hasVariable("JOB_OUTPUT_FOLDER"))
        {
            commandBuilder.append(getVariable("JOB_OUTPUT_FOLDER").getBashVarDecleration()+"\n");
            commandBuilder.append("mkdir -p " + getVariable("JOB_OUTPUT_FOLDER").$() + "\n");
        }

        // The preparation text is captured and the builder is reset. The main part therefore
        // declares INPUT_OUTPUT_FOLDER and JOB_OUTPUT_FOLDER again itself.
        String before = commandBuilder.toString();
        commandBuilder = new StringBuilder();

        if(hasVariable("USER_MAX_NUM_SPAWN_PROCESSES")){
            String maxNumOfJobs =getValue("USER_MAX_NUM_SPAWN_PROCESSES");
            // The user's limit is passed through singleQuote so that bash reads it literally.
            commandBuilder.append(BashHelper.USER_MAX_NUM_PROCESS_VAR+"="+singleQuote(maxNumOfJobs)+"\n");
        }

        // Setup Helpers
        commandBuilder.append("gpro_bin="+ Constants.PIPELINE_BASE_PATH+";\n");
        commandBuilder.append("export PATH=$PATH:"+Constants.PIPELINE_BASE_PATH+";\n");

        // The helper scripts are given by bare name, so bash finds them through the PATH that was
        // extended on the line above.
        commandBuilder.append("source " + "helper.v2.sh" + "\n");
        commandBuilder.append("source " + "trackHelper.v2.sh" + "\n");
        commandBuilder.append("source " + "execPaths.v2.sh" + "\n");
        commandBuilder.append(
                "job_subject=\"" + getJobDescID() + " Job\" ; \n"
        );
        commandBuilder.append(getVariable("INPUT_OUTPUT_FOLDER").getBashVarDecleration()+"\n");
        // A literal path by default. When JOB_OUTPUT_FOLDER exists, this becomes a reference to
        // the bash variable, so tracking and the report see the folder that was resolved at run
        // time.
        String jobOutputFolderRef = jobFolder;
        if(hasVariable("JOB_OUTPUT_FOLDER"))
        {
            commandBuilder.append(getVariable("JOB_OUTPUT_FOLDER").getBashVarDecleration()+"\n");
            jobOutputFolderRef = getVariable("JOB_OUTPUT_FOLDER").$();
        }

        // The email address is only set when the preference or user value is non-empty. The same
        // test decides the email body and the mail command further down.
        if(getValue("EMAIL_VAR")!=null && !getValue("EMAIL_VAR").isEmpty())
        {
            commandBuilder.append("user_email="+ singleQuote(getValue("EMAIL_VAR"))+" ; \n ");
        }
        // Add Track Functionality
        commandBuilder.append("##    submission history and tracking   \n");

            // The submission entry and the start event are written before the main command, so
            // tracking records the job even if it fails.
            commandBuilder.append(
                Tracking.submitEntry(this.workflowManager.getUserManager(), commandFile,jobOutputFolderRef,"j",getValue("INPUT_CUSTOM_JOB_NAME"), getJobDescID()));

        commandBuilder.append(
                Tracking.trackStart(getJobID()));
        // The generated command runs in a subshell with stdout and stderr both sent to the log.
        // Its exit status selects the "Finished" or "Failed" email body through the && / || chain.
        commandBuilder.append("# Start of Main Command\n( " + command + " \n) &> " + logFile);

        if (getValue("EMAIL_VAR")!=null && !getValue("EMAIL_VAR").isEmpty())
        {
            commandBuilder.append(" && ( echo \" Job Finished attached log file \") > .emailbody.txt || ( echo -e \" Job Failed \\n attached log file \") > .emailbody.txt \n");
        }
        else{
            commandBuilder.append("\n");
        }
        commandBuilder.append(Tracking.cacheLog(this.workflowManager.getUserManager(), logFile, getValue("INPUT_CUSTOM_JOB_NAME")) + "\n");

        // The report gets the folder reference, the instance job ID and the bash variable that
        // names the tracking log.
        commandBuilder.append(st("createReport --jobOutputFolder " + jobOutputFolderRef +
                " --jobId " + jobId + " --jobTrackFile " +
                BashHelper.$(Tracking.TRACK_LOG_FILE_NAME_VAR)));


        if (getValue("EMAIL_VAR")!=null && !getValue("EMAIL_VAR").isEmpty())
        {
            // Sends the log file as an attachment, using the subject and address variables set
            // earlier in the script.
            commandBuilder.append("mail -a " + logFile + " -s \"$job_subject\" $user_email < .emailbody.txt  ");
        }

        String commandItself = commandBuilder.toString();

        File userPath = new File(System.getProperty("user.home"));
        try (Writer writer = new BufferedWriter(new OutputStreamWriter(
                    new FileOutputStream(userPath +"/test_command.sh"), "utf-8"))) {
            writer.write("commandItself:\n");
            writer.write(commandItself.toString());
            writer.write("\n");
            writer.write("before:\n");
            writer.write(before+"\n");
        } catch (IOException ex) {
            System.out.println(ex.getStackTrace());
        }
        return PipelineExecutor.runCommandWithHTTP(this.workflowManager.getUserManager(), commandItself, before, "", commandFile);
    }

    /**
     * Returns the full bash body, or null when the job is invalid. Mapped inputs are refreshed
     * first so that validation sees upstream values. generateCommandInit runs after validation and
     * before any declaration, so adjustments it makes end up in the script.
     */
    public String getJobCommand() {

        autoConnentData();

        if (!isValid()) {
            return null;
        }

        generateCommandInit();

        FolderVariable jobOutputFolder = (FolderVariable) getVariable("JOB_OUTPUT_FOLDER");

        FolderVariable jobInputOutputFolder = (FolderVariable) getVariable("INPUT_OUTPUT_FOLDER");

        // Unlike runJob, this keeps a folder value that is already set and only fills in a name
        // when it is empty.
        if (jobOutputFolder != null) {

            String outputFolder = jobOutputFolder.getValue();
            jobOutputFolder.setRelativeTo(jobInputOutputFolder);
            if (outputFolder.isEmpty()) {
                outputFolder = getJobID();
                String folderName = getVariable("INPUT_CUSTOM_JOB_NAME").getValue();
                if (!folderName.isEmpty()) {
                    outputFolder = folderName;
                }
                else {
                    setValue("INPUT_CUSTOM_JOB_NAME", outputFolder);
                }
                jobOutputFolder.setValue(outputFolder);

            }

        }

        StringBuilder builder = new StringBuilder();
        builder.append("########################### Job Track Variables ################################## \n");
        // Status flags start as Finished and Pass. Output checks and filter checks may change
        // them, and the closing block reads them to decide the end status and exit code.
        builder.append(BashHelper.assign("_g_job_exec_status", Tracking.TrackEndStatus.Finished.toString())+"\n");
        builder.append(BashHelper.assign("_g_filter_status", Tracking.TrackCheckLevels.Pass.toString())+"\n");

        // The per-job Started event is only logged when the job belongs to a workflow.
        if( this.getParent()!=null) {
            builder.append(Tracking.trackLog(Tracking.TrackEventType.Started, getJobID()));
        }
        builder.append("############################################################################# \n");

        builder.append("##                             Input Variables\n");
        // Inputs are tracked only when both the value and the generated declaration are non-empty.
        for(JobVariable var : getInputVariables() ) {
            String declaration = var.getBashVarDecleration();
            builder.append(declaration);
            if(  !var.getValue().isEmpty() && !declaration.isEmpty())
            {
                builder.append( Tracking.TrackInfo(Tracking.TrackInfoType.Input, var));
            }
        }

        builder.append("############################################################################# \n");
        builder.append("##                             Output/Internal Variables\n");
        // Outputs are declared here without tracking. They are tracked as Output after the main
        // command has run.
        for(JobVariable var : getOutputVariables() ){
            builder.append(var.getBashVarDecleration());
        }

        // Internal variables are tracked with the Input info type.
        for(JobVariable var : getInternalVariables() ){
            String declaration = var.getBashVarDecleration();
            builder.append(declaration);
            if(  !var.getValue().isEmpty() && !declaration.isEmpty())
            {
                builder.append(Tracking.TrackInfo(Tracking.TrackInfoType.Input, var));
            }
        }

        builder.append("############################################################################# \n");
        builder.append("##                            Options Variables\n");
        // Options whose declaration is empty are left out of both the script and the tracking.
        for(JobVariable var : getOptionVariables() ) {
            String declaration = var.getBashVarDecleration();
            if(!declaration.isEmpty()) {
                builder.append(declaration);
                builder.append(Tracking.TrackInfo(Tracking.TrackInfoType.Parameter, var));
            }
        }

        builder.append("############################################################################# \n");
        builder.append("##                            CMD-Options Parameters\n");

        //declare Associative Array of options ( CMD option to value....)

        builder.append("declare -A "+getOptionsBashVarName()+"\n");

        for( String subProg : subProgsName){
            builder.append("declare -A "+getOptionsBashVarName(subProg)+"\n");
        }

        // Each variable emits its own command-option entry declaration, which may be empty.
        for(JobVariable var : getAllVariables() ) {
            builder.append(var.getCMDParamaterKeyValueDeclaration());
        }

        // Writes the concatenated option values as a bash comment, for someone reading the script.
        builder.append("\n## "+getOptionParamaters()+"\n");

        // Flattens each array into "<array>_all", the name used by getOptionParamatersStrAs$, so
        // that generateCommand can splice all options into one call.
        builder.append(optionalParametersBuilder(getOptionsBashVarName()));
        builder.append(Tracking.TrackInfo(Tracking.TrackInfoType.Parameter, getOptionsBashVarName(), getOptionsBashVarName()+"[@]"));

        for( String subProg : subProgsName){
            builder.append(optionalParametersBuilder(getOptionsBashVarName(subProg)));
            builder.append(Tracking.TrackInfo(Tracking.TrackInfoType.Parameter, getOptionsBashVarName(subProg), getOptionsBashVarName(subProg)+"[@]"));

        }

        builder.append("################################### CMD START ################################# \n");

        // Setup hook output comes before the outputFolder and tmpFolder lines.
        generateCommandSetup(builder);

        String jobLogFile="";

        // When the job is in a workflow and has a folder, everything from the opening brace to the
        // closing brace before the return is grouped and sent to "<folder>/<jobId>_log".
        if(hasVariable("JOB_OUTPUT_FOLDER"))
        {
            jobLogFile = getVariable("JOB_OUTPUT_FOLDER").$() + "/" + getJobID() + "_log";
            builder.append("outputFolder=\"" + getVariable("JOB_OUTPUT_FOLDER").$() + "\"\n");
        }
        if( this.getParent()!=null && !jobLogFile.isEmpty()) {
            builder.append("\n{\n");
        }
        // Refers to the shell variable outputFolder. It is only assigned just above when
        // JOB_OUTPUT_FOLDER exists.
        builder.append("tmpFolder=$outputFolder/tmp\n");
        builder.append("mkdir -p $tmpFolder\n\n");

        generateCommand(builder);

        builder.append("############################################################################# \n");
        builder.append("##                             Output Variables\n");
        // File-format variables for file outputs are declared first, then every output is tracked,
        // so the tracking follows the format declarations.
        for(JobVariable var : getOutputVariables() ) {
            if(var instanceof FileVariable){
                builder.append(((FileVariable)var).getFileFormatAsBashVar());
            }
            
        }
        for(JobVariable var : getOutputVariables() ) {
            builder.append(Tracking.TrackInfo(Tracking.TrackInfoType.Output, var));
        }
        generateCommandWrapUp(builder);

        // The output and filter checks run unless the DEMO_MODE preference equals the true
        // constant. The default is the false constant.
        if( !PreferenceManager.getInstance().get("DEMO_MODE", Constants.DEMO_MODE_FALSE).equals(Constants.DEMO_MODE_TRUE)) {
            builder.append(getCheckCommand());
            builder.append(getFilterCheckCommand());
        }
        // The temporary folder is removed before the final status is decided, so it is cleaned up
        // on both outcomes.
        builder.append("rm -r $tmpFolder\n\n");
        // Closing sequence: a Failed execution status ends the tracking as Failed and exits 1.
        // Otherwise a filter Fail ends as Failed and exits 1, a Warning ends as Warning, and
        // anything else ends as Finished.
        builder.append("[" + BashConditions.Equal("$_g_job_exec_status", Tracking.TrackEndStatus.Failed.toString()) +
        		"] && " + Tracking.trackEnd(getJobID(), Tracking.TrackEndStatus.Failed, "Job Execution Failed .... See Log Errors") +
        		"\n[" + BashConditions.Equal("$_g_job_exec_status", Tracking.TrackEndStatus.Failed.toString())+ "] && exit 1 \n" +
        		BashHelper.IF(BashConditions.Equal("$_g_filter_status", Tracking.TrackCheckLevels.Fail.toString()),Tracking.trackEnd(getJobID(), Tracking.TrackEndStatus.Failed, "Job Failed to pass one or more of the defined filters.") +"exit 1", 
        				BashHelper.IF(BashConditions.Equal("$_g_filter_status", Tracking.TrackCheckLevels.Warning.toString()),Tracking.trackEnd(getJobID(),Tracking.TrackEndStatus.Warning,"Job Failed to pass some of the defined filters."),Tracking.trackEnd(getJobID(), Tracking.TrackEndStatus.Finished, ""))));
        if( this.getParent()!=null && !jobLogFile.isEmpty()) {
            builder.append("\n} &> "+jobLogFile+"\n");
        }
        return builder.toString();
    }

    /**
     * Standard bash quoting: each ' becomes '\'' (close the quote, add an escaped quote, reopen).
     * Example: O'Neil becomes 'O'\''Neil'. null becomes an empty quoted string.
     */
    private static String singleQuote(String value) {
        if (value == null) {
            return "''";
        }
        return "'" + value.replace("'", "'\\''") + "'";
    }

    /**
     * For "j1_oa" this emits j1_oa_all="" and then a loop that appends each array value after
     * three spaces. Bash gives no fixed order for the values of an associative array.
     */
    private String optionalParametersBuilder(String oa) {
        String oaAll = oa+"_all";
        String res = oaAll + "=\"\"\n";
        res += BashHelper.forEachValue("_key_v", "${"+oa+"[@]}", oaAll+"=\"${"+oaAll+"}   ${_key_v}\"");
        return res;
    }


    /**
     * Default emits nothing. A concrete job writes its program call here.
     */
    protected void generateCommand(StringBuilder builder) {
	}
	/**
	 * Default adds only blank lines, leaving _g_filter_status at Pass.
	 */
	protected String getFilterCheckCommand() {
		return "\n\n";
	}

	/*
	* It is used for adjusting variable values based on each other 
	* can be over RIDDEN by Job implementation  for specific adjustment 
	*/
    protected void generateCommandInit() {

    }

    protected void generateCommandSetup(StringBuilder builder) {

	}
	protected void generateCommandWrapUp(StringBuilder builder) {

	}

	/**
	 * Joins the option text of every variable in insertion order. getJobCommand uses this only for
	 * a comment line.
	 */
	protected String getOptionParamaters() {
		StringBuilder builder = new StringBuilder();
		for(JobVariable var : getAllVariables() ) {
			builder.append(var.getCMDParamaterValue());
		}
		return builder.toString();
	}
	
	/**
	 * Same as getOptionParamaters, but limited to variables whose key starts with prefix.
	 */
	protected String getOptionParameters(String prefix) {
		StringBuilder builder = new StringBuilder();
		for(JobVariable var : getAllVariables() ) {
			if(var.getKey().startsWith(prefix))
			builder.append(var.getCMDParamaterValue());
		}
		return builder.toString();
	}

    /**
     * The descriptor ID names the command, log and report files. getJobID is the instance ID,
     * which setJobId may change, and it names the tracking entries and option arrays.
     */
    public String getJobDescID() {
        if(jobDesc!=null){
            return jobDesc.jobId;
        }
        return jobId;
    }
    
	public String getJobID() {
		return jobId;
	}

	/**
	 * Returns the map's live values view in insertion order, not a copy.
	 */
	public Collection<JobVariable> getAllVariables() {
		return orderedVariables.values();
	}

	/**
	 * When the job is standalone, "jobId.key" resolves only if the prefix is this job's ID.
	 * Example: in job "j2", "j2.reads" gives variable "reads" and "j1.reads" gives null. Inside a
	 * workflow, a dotted key is looked up as the whole literal key.
	 */
	public JobVariable getVariable(String varKey) {
		// keys may be given as jobId.varKey
		if(varKey.contains(".")){
			String[] varKeys = varKey.split("\\.");
			if(workflow ==null){
                String jobId =varKeys[0];
				varKey =varKeys[1];
				if(!jobId.equals(getJobID())){
					return null;
				}
				if(jobId.equals(getJobID())){
					if(variables.containsKey(varKey)) {
						return variables.get(varKey);
					}
				}
			}	
		}		
		if(variables.containsKey(varKey)) {
			return variables.get(varKey);
		}
		
		return null;
	}
	public String getFriendlyName() {
		return jobName;
	}

	public void setFriendlyName(String name) {
		this.jobName=name; 
	}


	public boolean hasVariable(String key) {
		if(variables.containsKey(key)) {
			return true;
		}
		
		return false;
	}



	public void unLink(Workflow workflow) {
	}

	/**
	 * Order follows the HashMap and is not stable.
	 */
	public WorkflowJob[] getPreJobs() {
		return this.preJobs.values().toArray(new WorkflowJob[this.preJobs.values().size()]);
	}
	public WorkflowJob[] getPostJobs() {
		return this.postJobs.values().toArray(new WorkflowJob[this.postJobs.values().size()]);
	}	

	/**
	 * Maps an input key of this job to the upstream variable that supplies its value.
	 */
	private HashMap<String, JobVariable> variablesMap = new HashMap<String, JobVariable>();

	public HashMap<String, JobVariable> getVariablesMap() {
		return variablesMap;
	}

	/**
	 * Throws NullPointerException with a message when the source is null or the input key is
	 * unknown. Otherwise it links both directions and records the source's job as a pre-job.
	 * Mapping from its own variable adds no dependency, because addDependency ignores this.
	 */
	public void addVariableMap(String inputVar,JobVariable outputVarPerJobName) {
		if(outputVarPerJobName==null){
			throw new NullPointerException("outputVarPerJobName can not be null : in "+this.getJobID()+":"+this.getFriendlyName());
		}else if(!hasVariable(inputVar)) {
			throw new NullPointerException("Input Job "+this.getJobID()+":"+this.getFriendlyName()+" does not have variable with key:"+inputVar);
		}else {			 
			this.variablesMap.put(inputVar, outputVarPerJobName);
			outputVarPerJobName.addVarMap(getVariable(inputVar));
			WorkflowJob varjob = outputVarPerJobName.getJob();
			this.addDependency(varjob);
			
			return;
		}
		
	}

	/**
	 * Undoes addVariableMap: the input goes back to its default, the source drops its link, and
	 * the dependency on the source job is removed.
	 */
	public void removeVariableMap(String inputVar) {
		if(variablesMap.containsKey(inputVar)) {
			JobVariable outputVarPerJobName = variablesMap.get(inputVar);
			variablesMap.remove(inputVar);
			this.variables.get(inputVar).setDefualt();
			outputVarPerJobName.removeVarMap(this.getVariable(inputVar));
			WorkflowJob varjob = outputVarPerJobName.getJob();
			this.removeDependency(varjob);			
		}
	}
	
	protected HashMap<String, WorkflowJob> preJobs = new HashMap<String, WorkflowJob>();
	protected HashMap<String, WorkflowJob> postJobs = new HashMap<String, WorkflowJob>();

	/**
	 * Both lists are keyed by jobId, so two jobs with the same ID occupy one slot. Each call
	 * updates both sides of the link.
	 */
	protected void addDependency(WorkflowJob preJob){
		if(preJob==this){
			return;
		}
		this.preJobs.put(preJob.jobId,preJob);
		preJob.postJobs.put(this.jobId,this);
	}	
	protected void removeDependency(WorkflowJob preJob){
		preJobs.remove(preJob.jobId);
		preJob.postJobs.remove(this.jobId);
	}

	/**
	 * Keys are collected first because removeVariableMap removes entries from variablesMap.
	 * Changing it inside the keySet loop would throw ConcurrentModificationException. The
	 * dependency is dropped even when no mapping matched.
	 */
	public  void removeMappingTo(WorkflowJob preJob){
		ArrayList <String> mappingList = new ArrayList<String>();
		for(String key: variablesMap.keySet()){
			if(variablesMap.get(key).getJob()==preJob){
				mappingList.add(key);
			}
		}
		for(String key: mappingList){
			removeVariableMap(key);
		}
		preJobs.remove(preJob.jobId);
		preJob.postJobs.remove(this.jobId);
	}
	
	
	/**
	 * Copies each upstream value into its mapped input. getJobCommand calls this before
	 * validating.
	 */
	protected void autoConnentData() {
		for(String varInput : variablesMap.keySet()) {
			setValue(varInput, variablesMap.get(varInput).getValue());						
		}
	}

	/**
	 * Cleared at the start of every isValid. The pairwise validators and addExternalErrMsg append
	 * to it afterwards.
	 */
	protected ArrayList<String> allErrorsMsg = new ArrayList<String>();
	public boolean isValid() {
		return isValid(false);
	}
	/**
	 * Last validation result. It starts false, so the first passing validation fires
	 * notifyValidationchanged and a first failure does not.
	 */
	boolean validation_before = false;
    /**
     * Checks every variable and collects all messages instead of stopping at the first. With
     * ignoreMapping, mapped inputs are skipped, since their values only arrive through
     * autoConnentData.
     */
    public boolean isValid(boolean ignoreMapping){
    	boolean isValid = true;
    	allErrorsMsg.clear();
    	JobVariable var; 
    	String varError;
    	for( String varKey : variables.keySet()){
    		if(ignoreMapping && variablesMap.containsKey(varKey)){
    			continue;
    		}
    		var = this.variables.get(varKey);
    		var.validate();
    		if(!var.isValid()){
    			varError = var.getErrorMsg();
    			allErrorsMsg.add(varError);
    			isValid=false;
    		}
    	}
    	if(validation_before!=isValid){
    		validation_before =isValid;
    		notifyValidationchanged();
    	}
    	return isValid;
	}
	public String getFirstErrorMsg() {
		if(allErrorsMsg.size()>0){
			return allErrorsMsg.get(0);
		}
		return null;
	}
	public ArrayList<String> getAllErrorMsgs() {
		return allErrorsMsg;
	}
	/**
	 * Shorthand for a minimum of 0, so any difference in counts fails as long as the second list
	 * is non-empty.
	 */
	protected boolean validateEqualNumberOfFiles(String firstVarKey,
			String secondVarKey) {
		return validateEqualNumberOfFiles(firstVarKey, secondVarKey,0);
	}

	/**
	 * Counts non-empty lines in both values and only checks when the second is non-empty. It fails
	 * when the counts differ and the second count is above minNumberForMatching. Example: 3 files
	 * against 2 fails with minimum 0 but passes with minimum 2. Both keys must hold non-null
	 * values, and it should run after isValid, which clears the message list.
	 */
	protected boolean validateEqualNumberOfFiles(String firstVarKey,
			String secondVarKey,int minNumberForMatching) {
        boolean valid = true;

		String inputFile1sString = "";
		String inputFiles2String = "";
		inputFile1sString = this.getValue(firstVarKey).trim();
		inputFiles2String = this.getValue(secondVarKey).trim();
		if (!inputFiles2String.isEmpty()) {
			ArrayList<String> acceptedInput = getListOfStrings(inputFile1sString);
			ArrayList<String> acceptedInput_OptionalInput = getListOfStrings(inputFiles2String);
			if (acceptedInput.size() != acceptedInput_OptionalInput.size()) {
				if(acceptedInput_OptionalInput.size()>minNumberForMatching){
					valid = false;
					this.getVariable(secondVarKey).setExternalErrMsg(
							this.getVariable(secondVarKey).getDescFriendlyName()
									+ " : Number of items does not match " +this.getVariable(firstVarKey).getDescFriendlyName());
					this.allErrorsMsg.add(this.getVariable(secondVarKey).getDescFriendlyName()
							+ " : Number of items does not match " +this.getVariable(firstVarKey).getDescFriendlyName());							
				}
			}
		}
        return valid;
	}
	/**
	 * Splits on newlines, keeping empty interior lines, and compares the count with the number of
	 * distinct entries. Example: "a\nb\na" gives 2 distinct out of 3 and fails. Two empty interior
	 * lines also count as a duplicate.
	 */
	protected boolean validateNoDuplicates(String varKey) {

        boolean valid = true;
		String[] names = getList(getValue(varKey));
		if(names.length==0){
			return valid;
		}
		Set<String> strSet = new HashSet<String>();
	      for(String n:names){
	          strSet.add(n);
	      }
	      if(strSet.size() != names.length){
	    	  valid= false;
				this.getVariable(varKey).setExternalErrMsg(
						this.getVariable(varKey).getDescFriendlyName()
								+ " must be unique items ( no duplicate )." );
				this.allErrorsMsg.add(this.getVariable(varKey).getDescFriendlyName()
						+ " must be unique items ( no duplicate )." );							
	      }
		return valid;
	}

	/**
	 * Writes one base name per line, removing the folder and only the last extension. Example:
	 * "/d/a.fastq\n/d/b.fq.gz" gives "a\nb.fq\n". The target is left unchanged when the source is
	 * empty.
	 */
	public void assginBaseName(String sourceVar, String targetVar) {
		String inputFilesString = "";
		String basenameFilesString = "";
		inputFilesString = getValue(sourceVar).trim(); 
		if(!inputFilesString.isEmpty()){
			ArrayList <String>fileList =getListOfStrings(inputFilesString);
			for(String fileName: fileList) {
				basenameFilesString+=FilenameUtils.getBaseName(fileName)+"\n";	
			}
			setValue(targetVar, basenameFilesString);
		}
	}

	@Override
	public Object getParent() {
		return getWorkflow();
	}

	final boolean __DEBUG__= true;

	/**
	 * Prints the key and value of every variable with the given role to standard output.
	 */
	protected void dumpVar(VariableRole role){
		System.out.println(role+" vars for "+getJobDescID()+"\n");
		for(JobVariable var : getAllVariables() ) {
			if(var.getDescVarRole()==role){
				System.out.println(var.getKey()+":\n"+var.getValue()+"\n====\n");	
			}	
		}
		System.out.println("\n********************************\n");
	}	

	/**
	 * Required input folder that holds the job folder, shown in the Output group.
	 */
	public static VariableDescriptor createInputOutputFolderVar() {
		VariableDescriptor var = VariableDescriptor.Folder("INPUT_OUTPUT_FOLDER", VariableRole.Input);
		var.setVariableName("Output Folder");
		var.isRequired=true;
		var.setVariableGroup("Output");
		var.setShortHelpMsg("Drag here the output folder from your user account.");
		var.setHelpMsg("After launching the job; a folder with the Custom Folder Name or default name provided will be created inside the selected Folder here.");
		return var;
	}	
	
	/**
	 * Flagged as a file name because runJob and getJobCommand use its value as the job folder
	 * name.
	 */
	public static VariableDescriptor createCustomOutputFolderNameVar() {
		VariableDescriptor var = VariableDescriptor.String("INPUT_CUSTOM_JOB_NAME", VariableRole.Input);
		var.setVariableName("Job/Folder Name");
		var.setIsFileName(true);
		var.setVariableGroup("Output");
		var.setHelpMsg("Custom Job Name. Will be used to rename the Output folder of jobs.");
		return var;
	}	
	
	/**
	 * Adds three Internal variables and makes the custom name read-only. This needs
	 * INPUT_CUSTOM_JOB_NAME to exist already, otherwise the last line throws NullPointerException.
	 */
	public static void createPrevoiusJobNameVar(WorkflowJob job) {
		VariableDescriptor var = VariableDescriptor.String("PREVIOUS_JOB_NAME", VariableRole.Internal);
		var.setVariableName("Prevoius Job");
		var.setIsFileName(true);
		var.setVariableGroup("Output");
		job.addVariable(var);
		job.jobDesc.addVariable(var);
		
		
		var = VariableDescriptor.Int("PREVIOUS_JOB_RESTART", VariableRole.Internal);
		var.setVariableName("N restarts");
		var.setVariableGroup("Output");
		job.addVariable(var);
		job.jobDesc.addVariable(var);
		
		
		var = VariableDescriptor.String("PREVIOUS_JOB_TIMESTAMP", VariableRole.Internal);
		var.setVariableName("Prevoius Job timestamp");
		var.setVariableGroup("Output");
		job.addVariable(var);
		job.jobDesc.addVariable(var);
		

		job.getVariable("INPUT_CUSTOM_JOB_NAME").setReadOnly(true);
	}	
	/**
	 * Newline-separated list with empty items dropped. Example: "a\n\nb\n" gives [a, b].
	 */
	public static ArrayList<String> getListOfStrings(String inputFilesString) {
		return getListOfStrings(inputFilesString, "\n");
	}

	/**
	 * del is used as a regular expression by String.split, so characters such as "." or "|" have
	 * to be escaped.
	 */
	public static ArrayList<String> getListOfStrings(String inputFilesString,
			String del) {
		String[] inputList = inputFilesString.split(del);
		ArrayList<String> acceptedInput = new ArrayList<String>();
		for (int i = 0; i < inputList.length; i++) {
			if (!inputList[i].isEmpty()) {
				acceptedInput.add(inputList[i]);
			}
		}
		return acceptedInput;
	}

	/**
	 * initJobFromDesc does not create this variable. runJob and getJobCommand check for it with
	 * hasVariable and fall back when it is missing.
	 */
	public static VariableDescriptor createJobOutputFolderVar() {
		VariableDescriptor varOutputFolder = VariableDescriptor.Folder("JOB_OUTPUT_FOLDER", VariableRole.Output);
		varOutputFolder.setVariableName("Job Output Folder");
		return varOutputFolder;
	}		

	public static VariableDescriptor createNotificatinEmailVar() {
		VariableDescriptor emailNotification = VariableDescriptor.String("EMAIL_VAR", VariableRole.Input); 
		emailNotification.setVariableGroup("Output");
		emailNotification.setVariableName("Email");
		emailNotification.setHelpMsg("You can close your PC after launching the job. Enter Your Email address here to receive email notification after finishing the job.");
		return emailNotification;
	}	
	
	/**
	 * Read by the one-argument initJobFromDesc to decide whether USER_MAX_NUM_SPAWN_PROCESSES is
	 * created.
	 */
	protected boolean isParallelJob = true;
	/**
	 * Range 1 to 4 with default 2. commonVarInit later replaces the maximum and the value with
	 * preference values.
	 */
	public static VariableDescriptor createUserMaxNumSpawnProcessesVar() {
			NumVariableDescriptor userMaxNumSpawnProcessesVar= VariableDescriptor.Range("USER_MAX_NUM_SPAWN_PROCESSES", VariableRole.Input );
			userMaxNumSpawnProcessesVar.setMaxValue(4d);
			userMaxNumSpawnProcessesVar.setMinValue(1d);
			userMaxNumSpawnProcessesVar.setDefaultValue("2");
			userMaxNumSpawnProcessesVar.setVariableGroup("Output");
			userMaxNumSpawnProcessesVar.setVariableName("Number of simultaneous Tasks/Processes");
			userMaxNumSpawnProcessesVar.setHelpMsg(
					"Number of sub-processes/tasks this job can run simultaneously." +
					" Please note that this will be subject to the avialabilty of the server processing resources" +
					" and user configuration imposed by the system administrator");
		return userMaxNumSpawnProcessesVar;
	}

	/*
	 * 	Get All List Getters	
	 * */
	public void setJobId(String newId) {
		// Changes the ID used by tracking, option array names and getFullKey. The descriptor ID
		// stays the same.
		this.jobId = newId;		
	}	
	
	/**
	 * The four role filters return new lists in insertion order. Changing a list does not affect
	 * the job.
	 */
	public Collection<JobVariable> getInputVariables(){
		ArrayList<JobVariable> selectedVars = new ArrayList<JobVariable>(); 
		Collection<JobVariable> vars = getAllVariables();
		for( JobVariable var : vars){
			if( var.getDescVarRole() == VariableRole.Input)
				selectedVars.add(var);
		}
		return selectedVars;
	}
    public Collection<JobVariable> getOutputVariables(){
		ArrayList<JobVariable> selectedVars = new ArrayList<JobVariable>(); 
		Collection<JobVariable> vars = getAllVariables();
		for( JobVariable var : vars){
			if( var.getDescVarRole() == VariableRole.Output)
				selectedVars.add(var);
		}
		return selectedVars;
	}
    public Collection<JobVariable> getInternalVariables(){
		ArrayList<JobVariable> selectedVars = new ArrayList<JobVariable>(); 
		Collection<JobVariable> vars = getAllVariables();
		for( JobVariable var : vars){
			if( var.getDescVarRole() == VariableRole.Internal)
				selectedVars.add(var);
		}
		return selectedVars;
	}
	public  Collection<JobVariable> getOptionVariables(){
		ArrayList<JobVariable> selectedVars = new ArrayList<JobVariable>(); 
		Collection<JobVariable> vars = getAllVariables();
		for( JobVariable var : vars){
			if( var.getDescVarRole() == VariableRole.Option)
				selectedVars.add(var);
		}
		return selectedVars;
	}

    /**
     * Selects inputs that are visible and have no enable actions on their descriptor.
     */
    public Collection<JobVariable> getAllRequiredInputVariables() {
        ArrayList<JobVariable> selectedVars = new ArrayList<JobVariable>();
        Collection<JobVariable> vars = getAllVariables();
        for( JobVariable var : vars) {
            if (var.getDescVarRole() == VariableRole.Input &&
                !var.descHasEnableActions() && var.isVisable()
                    )
                selectedVars.add(var);
        }
        return selectedVars;
    }
	
	/**
	 * The job ID becomes part of a bash variable name, so it must only contain characters bash
	 * allows in names.
	 */
	public String getOptionsBashVarName(){
		String str = jobId+"_oa";
		return str;
	}

	public String getOptionsBashVarName(String subProg ){
		subProg=subProg.replace(" ", "_");
		String str = jobId+"_oa_"+subProg;
		return str;
	}

	/**
	 * Expands to the flattened option string that optionalParametersBuilder creates for
	 * "<jobId>_oa".
	 */
	protected String getOptionParamatersStrAs$(){
		return " ${"+this.jobId+"_oa_all} ";
	}
	protected String getOptionParamatersStrAs$(String subProg ){
		subProg=subProg.replace(" ", "_");
		return " ${"+this.jobId+"_oa_"+subProg+"_all} ";
	}
	/**
	 * For required file outputs, deletes any file that exists but is empty, then does the same for
	 * each file of a required list output. getCheckCommand runs this first, so an empty required
	 * file is then reported Missing.
	 */
	public String getCleanCommand() {
		String cmdCheck = "\n";
		for (JobVariable var : getOutputVariables()) {
			if (var.getDescIsRequired() && var.getDescVarType() == VariableType.File)
				cmdCheck += BashHelper.IF(" -f   \"" + var.$() + "\""
						, "[ -s  \"" + var.$() + "\" ] || rm \"" + var.$() + "\"");

			if (var.getDescIsRequired() && (var.getDescVarType() == VariableType.FileList || var.getDescVarType() == VariableType.Files))
				cmdCheck += BashHelper.forEachValue("_File", var.$("@"),
						BashHelper.IF(" -f   \"${_File}\"",
										"[ -s  \"${_File}\" ] || rm \"${_File}\""));
		}
		cmdCheck += "\n";
		return cmdCheck;
	}


    /**
     * A variable is selected when its role is in varRoles and its type is in variableTypes. An
     * empty array matches nothing.
     */
    public ArrayList<JobVariable> selectVariables(VariableRole[] varRoles,VariableType[] variableTypes) {
        ArrayList<JobVariable> selectedOutputVars = new ArrayList<JobVariable>();
        for( JobVariable var : getAllVariables()){
            if( varSatisfyAny(var,varRoles)&& varSatisfyAny(var,variableTypes))
                selectedOutputVars.add(var);
        }
        return selectedOutputVars;
    }
	public ArrayList<JobVariable> selectVariables(VariableRole varRole,VariableType[] variableTypes) {		
		return selectVariables(new VariableRole[]{varRole}, variableTypes);
	}	
	public ArrayList<JobVariable> selectVariables(VariableRole varRole,VariableType variableType) {		
		return selectVariables(new VariableRole[]{varRole}, new VariableType[]{variableType});
	}	

    private static boolean varSatisfyAny(JobVariable var, VariableType[] variableTypes) {
		for( VariableType type : variableTypes){
			if(var.getDescVarType()==type){
				return true;
			}
		}		
		return false;
	}

	private static boolean varSatisfyAny(JobVariable var, VariableRole[] varRoles) {
		for( VariableRole role : varRoles){
			if(var.getDescVarRole()==role){
				return true;
			}
		}		
		return false;
	}

	/**
	 * Example: workflow key "wf" and job "j2" give "wf.j2". A standalone job returns just its ID.
	 */
	public String getFullKey() {
		if(this.getWorkflow()!=null){
			return this.getWorkflow().getFullKey()+ "."+getJobID();
		}
		return getJobID();
	}

	/**
	 * Lists mapped inputs whose source job has the given descriptor ID, one "input <- output" line
	 * each.
	 */
	public String getMappingSummary(String jobId) {
		String summary = "Mapping : \n";
		for(String key: variablesMap.keySet()){
			String varInInfo =this.getVariable(key).getDescFriendlyName();  
			String varOutInfo = variablesMap.get(key).getDescFriendlyName();
			if(jobId.equals(variablesMap.get(key).getJob().getJobDescID())){
				summary+=varInInfo+" <- "+varOutInfo+".\n";
			}
		}
		return summary;
	}

	public String getJobTags() {
		return "";
	}	
	
	public String getJobChars() {
		return "";
	}
	/**
	 * The message survives only until the next isValid call clears the list.
	 */
	public void addExternalErrMsg(String errorMsg) {
		this.allErrorsMsg.add(errorMsg);
	}	

	/**
	 * Reads job_resources/<jobname>/<res_name> through this class's loader. On any failure,
	 * including a missing resource, it prints the stack trace and returns null.
	 */
	protected List<String> loadJobResource(String jobname, String res_name) {
		String resourceFolder = "job_resources";
		ClassLoader classLoader = getClass().getClassLoader();
		String resourceName = resourceFolder +"/"+jobname+"/"+res_name;
		InputStream file =classLoader.getResourceAsStream(resourceName);
		List<String> fileText = null;
		try {
			fileText = IOUtils.readLines(file);
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			IOUtils.closeQuietly(file);
		}
		return fileText;
	}
	/**
	 * Static form of loadJobResource for callers that supply their own class loader.
	 */
	public static List<String> loadJobResource(String jobname, String res_name,ClassLoader classLoader) {
		String resourceFolder = "job_resources";
		String resourceName = resourceFolder +"/"+jobname+"/"+res_name;
		InputStream file =classLoader.getResourceAsStream(resourceName);
		List<String> fileText = null;
		try {
			fileText = IOUtils.readLines(file);
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			IOUtils.closeQuietly(file);
		}
		return fileText;
	}
	/**
	 * Ends a bash statement with a newline.
	 */
	public static String st(String statment) {
		return statment+"\n";
	}
	/**
	 * Wraps the text in double quotes without escaping any quotes or $ inside it.
	 */
	public static String qt(String str) {
		return DOUBLE_QUATE+str+DOUBLE_QUATE;
	}
	/**
	 * Same name runJob uses for the command file inside the job folder.
	 */
	public String getGeneratedBashScriptFileName() {
		return "."+this.getJobDescID()+"_command";
	}

	/**
	 * Copies the saved email address, which may be empty, into EMAIL_VAR. The spawn limit gets
	 * minimum 1, a maximum from MAX_PROCESSES (default "32") and a value from
	 * DEFAULT_NUMBER_PROCESSES (default "4"). A preference that is not numeric throws
	 * NumberFormatException.
	 */
	public static void commonVarInit( WorkflowJob job) {
		

		String emailAddress = PreferenceManager.getInstance().get("email", "");
		JobVariable emailNotification = job.getVariable("EMAIL_VAR"); 
		if( emailNotification!=null){
			emailNotification.setValue(emailAddress);
		}
		SimpleVariable userMaxNumSpawnProcessesVar = (SimpleVariable) job.getVariable("USER_MAX_NUM_SPAWN_PROCESSES");
		if(userMaxNumSpawnProcessesVar!=null){
			String maxValue = PreferenceManager.getInstance().get("MAX_PROCESSES", "32");
			String defaultValue = PreferenceManager.getInstance().get("DEFAULT_NUMBER_PROCESSES", "4");
			userMaxNumSpawnProcessesVar.setMaxValue(Double.parseDouble(maxValue));
			userMaxNumSpawnProcessesVar.setMinValue(1);
			userMaxNumSpawnProcessesVar.setValue(defaultValue);
		}
		
	}

	public Workflow getWorkflow() {
		return workflow;
	}

	protected void setWorkflow(Workflow workflow) {
		this.workflow = workflow;
	}
	
	/**
	 * Starts from getCleanCommand, then checks that each output file exists unless the variable
	 * opts out, logging Pass or Fail per file. Any missing file sets the flag, and at the end the
	 * flag turns _g_job_exec_status into Failed. That leads getJobCommand's closing block to exit
	 * 1.
	 */
	public String getCheckCommand() {
		String cmdCheck = getCleanCommand();
		String statusVar = "_g_output_fail_";
		cmdCheck += "\n" + statusVar + "=false\n";
		for (JobVariable var : getOutputVariables()) {
			if(var.skipOutputCkeck() ){
				continue;
			}
			if (var.getDescVarType() == VariableType.File){
				cmdCheck += BashHelper.IF(" -f   \"" + var.$() + "\"",
						Tracking.trackLogCheck(var.$(), "Exist",  Tracking.TrackCheckType.Output, Tracking.TrackCheckLevels.Pass, "Ok"), 
						Tracking.trackLogCheck(var.$(), "Exist",  Tracking.TrackCheckType.Output, Tracking.TrackCheckLevels.Fail, "Missing")+ statusVar+"=true\n");
			}
			
			if (var.getDescVarType() == VariableType.FileList ||var.getDescVarType() == VariableType.Files  )
				cmdCheck += BashHelper.forEachValue("_File", var.$("@"),
						BashHelper.IF(" -f   \"${_File}\"",
										Tracking.trackLogCheck("${_File}", "Exist",  Tracking.TrackCheckType.Output, Tracking.TrackCheckLevels.Pass, "Ok"), 
										Tracking.trackLogCheck("${_File}", "Exist",  Tracking.TrackCheckType.Output, Tracking.TrackCheckLevels.Fail, "Missing")+ statusVar+"=true\n"));
		}
		
		cmdCheck += BashHelper.IF("${"+statusVar+"} = true", BashHelper.assign("_g_job_exec_status", Tracking.TrackEndStatus.Failed.toString()));
		return cmdCheck;
	}
	
	/**
	 * Splits the value by lines and returns an array of file names.
	 * @return Array containing split file names
	 */
	public static String[] getList(String value) {
		// Returns an empty array when StringUtils.isEmpty reports the value empty. Unlike
		// getListOfStrings, empty interior lines are kept.
		if (StringUtils.isEmpty(value)) {
			return new String[0];
		}

		String[] files = value.split("\n");
		return files;
	}
	
}
