/*
 * Builds one tool invocation as bash. It assembles the command line from the interpreter, bin
 * path, base command, subcommand and arguments. It then emits before, the tracking calls, the
 * echoed command, the trapped execution, success or failure tracking, and after. Batch mode picks
 * whether the exit code goes to the shared-memory file variable or the task status variable, and
 * which status name callers read.
 */
package com.calvetro.workflow.executer;

import com.calvetro.workflow.Tracking;
import com.calvetro.workflow.variables.FileVariable;
import com.calvetro.workflow.variables.FilesVariable;
import com.calvetro.workflow.variables.JobVariable;

import java.util.ArrayList;

public class CMLTemplate extends BashBlockBase {
	
	BashBlock after ;
	BashBlock before ;
	private String interpreter;
	private String binPath = "${gpro_bin}";
	String baseCommand;
	String subCommand;
	String CMLName;
	
	
	String filesToTrackVarName = "__tempInFile";
	String processShmExitCodeVarName = "shm_process_code";
	ArrayList<Object> cmlArgs = new ArrayList<>();
	protected boolean batchMode = true;
	public CMLTemplate() {
		super(); 
		after = new BashBlock();
		before = new BashBlock();
		after.setParent(this);
		before.setParent(this);
		internalIndetLevels = 1;
	}
	
	public CMLTemplate setBaseCommand(String baseCommand) {
		this.baseCommand = baseCommand;
		// The name is the last path segment cut at its first dot, so "tools/align.py" gives align.
		// A null argument throws NullPointerException.
		String parts[] = baseCommand.split("/");
		CMLName = parts[parts.length - 1];
		if(CMLName.contains("."))
			CMLName = CMLName.split("\\.")[0];
		return this;
	}
	
	public CMLTemplate setSubCommand(String subCommand) {
		this.subCommand = subCommand;
		return this;
	}
	
	
	public CMLTemplate addArgs(String optionParamatersStrAs$)
	{
		cmlArgs.add(optionParamatersStrAs$);
		return this;
	}
	
	public CMLTemplate addArgs(JobVariable var)
	{
		cmlArgs.add(var);
		return this;
	}
	
	
	
	@Override
	public void generate(StringBuilder builder) {
		String indent = getIndent();
		String indentL1 = indent + getLocalIndent(1);
		
		String commandLineStr = baseCommand + " ";
		
		// Without an interpreter, the command runs as given. With one, binPath (default
		// ${gpro_bin}) is prefixed unless it is null, giving for example python
		// ${gpro_bin}/align.py.
		if(interpreter != null)
		{
			commandLineStr = interpreter;
			if(getBinPath() != null)
				commandLineStr =  interpreter + " " + getBinPath()+ "/"+baseCommand + " ";
			else
				commandLineStr =  interpreter + " " + baseCommand + " ";
		}
		
		// subProg holds the base command plus any subcommand, and it is what the tracking calls
		// receive.
		String subProg = baseCommand+ " ";
		if(subCommand != null && !subCommand.isEmpty())
		{
			commandLineStr += subCommand+ " ";
			subProg +=subCommand + " ";
		}
		
		for(Object arg : cmlArgs) {
			if(arg instanceof String)
				commandLineStr += arg.toString() + " ";
			if(arg instanceof JobVariable) {
				
				// A FilesVariable argument is indexed by ${_i}, so it relies on the loop counter
				// that the process loop sets; other variables expand whole.
				if(arg instanceof FilesVariable)
					commandLineStr += ((JobVariable)arg).$("${_i}") + " ";
				else if(arg instanceof FileVariable )
					commandLineStr += ((JobVariable)arg).$()+ " ";
				else
					commandLineStr += ((JobVariable)arg).$() + " ";
					
			}
		}
		// Stripping removes the trailing space left by the last argument before any > redirection
		// is added.
		commandLineStr = commandLineStr.strip();
		if(stdForward != null)
			commandLineStr+= " > " + stdForward;

		// if something before add it
		before.generate(builder);
		
		String filesToTrack = $(filesToTrackVarName);
		// An assignment is emitted only when a tracked input was set; otherwise the tracking
		// variable keeps whatever value it already has.
		if(trackedInputVariable != null) {
			if (trackedInputVariable instanceof FilesVariable )
				builder.append(indent + st(BashHelper.assign( filesToTrackVarName, BashHelper.hlpArrAppend( (JobVariable)trackedInputVariable,",") )));
			else if (trackedInputVariable instanceof JobVariable )
				builder.append(indent + st(BashHelper.assign( filesToTrackVarName, (  (JobVariable)trackedInputVariable).$()  )));
			else if (trackedInputVariable instanceof String )
				builder.append(indent + st(BashHelper.assign( filesToTrackVarName, trackedInputVariable.toString()  )));
				
		}
		
		builder.append(indent + Tracking.trackProcessing(filesToTrack, subProg ));
		builder.append(indent + "{\n");
		builder.append(indent + st("echo \"################### Executing CMD #####################\" "));
		builder.append(indent + st("echo \"" + commandLineStr + "\" "));
		builder.append(indent + st("echo \"#######################################################\""));
		if(batchMode)
			builder.append(BashHelper.injectTraping(commandLineStr,indentL1, "${"+getProcessShmExitCodeVarName()+"}") + NEW_LINE);
		else
			builder.append(BashHelper.injectTraping(commandLineStr,indentL1, "${"+getTaskStatusVarName()+"}") + NEW_LINE);
		
		// In A && B || C, C runs when either the command group or the success tracking fails.
		builder.append(NEW_LINE + indent + "} && ( ");
		builder.append(Tracking.trackProcessed(filesToTrack, subProg));
		if(batchMode)
		{
			builder.append(indent + ") || ( " + Tracking.trackProcessedFail(filesToTrack)    );
			builder.append(indent + ")\n" );	
		}
		else
		{
			// The non-batch failure branch uses a brace group, so the assignment to
			// _g_job_exec_status stays in the current shell rather than a subshell.
			builder.append(indent + ") || { \n" + Tracking.trackProcessedFail(filesToTrack, subProg ) + "\n" +
					BashHelper.assign("_g_job_exec_status" , Tracking.TrackEndStatus.Failed.toString() )  
					);
			
			builder.append( "\n" + indent + "}\n");
		}
		after.generate(builder);
	
	}

	public String getTaskStatusVarName() {
		return getTaskCleanName() + "_status";
	}
	
	public String getFinalTaskStatusVarName() {
		// With base align and subcommand index, non-batch mode gives align_index_status and batch
		// mode gives align_index_status_all.
		if(!batchMode)
			return getTaskStatusVarName();
			
		return getTaskStatusVarName() + "_all";
	}
	
	public String getTaskCleanName() {
		String name  = CMLName;
		// A non-null but empty subcommand still adds an underscore, giving align_.
		if(subCommand != null)
			name = CMLName + "_" + subCommand; 
		return name;
	}
	
	
	
	public void setBatchMode(boolean b) {
		batchMode = b;
	}
	
	public String getProcessShmExitCodeVarName() {
		return processShmExitCodeVarName;
	}
	
	public BashBlock getAfter() {
		return after;
	}

	public BashBlock getBefore() {
		return before;
	}

	public String getInterpreter() {
		return interpreter;
	}

	public void setInterpreter(String interpreter) {
		this.interpreter = interpreter;
	}

	public String getBinPath() {
		return binPath;
	}

	public void setBinPath(String binPath) {
		this.binPath = binPath;
	}

	Object trackedInputVariable;
	/**
	 * The JobVariable overload renames the tracking variable to that variable's bash name. The
	 * String overload stores a value that is assigned before tracking.
	 */
	public CMLTemplate setTrackInput(JobVariable  variable) { filesToTrackVarName = variable.getBashVarName();  return this;}
	public CMLTemplate setTrackInput(String  var_str) { trackedInputVariable = var_str;  return this;}
	

	String stdForward = null;
	public CMLTemplate forward(String stdForward) {
		this.stdForward = stdForward;	
		return this;
	}

}
