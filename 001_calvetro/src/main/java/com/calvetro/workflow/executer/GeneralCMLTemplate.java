/*
 * Builds the bash text that runs one external command with progress tracking and status handling.
 * Callers set the command, subcommand, interpreter, arguments, tracked input and output
 * redirection through chained setters, then call generate. generate emits the before block, then
 * the command inside a braced group with tracking on success and failure, then the after block.
 * The command name and subcommand also give the status variable names reported by
 * getTaskStatusVarName and getFinalTaskStatusVarName.
 */
package com.calvetro.workflow.executer;

import com.calvetro.workflow.Tracking;
import com.calvetro.workflow.variables.FileVariable;
import com.calvetro.workflow.variables.FilesVariable;
import com.calvetro.workflow.variables.JobVariable;

import java.util.ArrayList;

public class GeneralCMLTemplate extends BashBlockBase  {
    
	BashBlock after;
    BashBlock before;
    private String interpreter;
    /**
     * Used only when an interpreter is set; without one, the base command is emitted as given.
     */
    private String binPath = "${gpro_bin}";
    String baseCommand;
    String subCommand;
    String CMLName;
    /**
     * Name of the bash variable that holds the tracked input; generate assigns it and passes a
     * reference to it to each tracking call.
     */
    String filesToTrackVarName = "__tempInFile";
    String processShmExitCodeVarName = "shm_process_code";
    
    ArrayList<Object> cmlArgs;
    protected boolean batchMode=false;
    
    public GeneralCMLTemplate() {
    	cmlArgs = new ArrayList<Object> ();
    	
    	after = new BashBlock();
    	before = new BashBlock();
    	after.setParent(this);
    	before.setParent(this);
    	
    	internalIndetLevels=1;    	
	}
    
    /**
     * Keeps the full command and derives CMLName from its last path segment, cut at the first dot:
     * "tools/align.sh" gives "align", and "a.b.c" gives "a".
     */
    public GeneralCMLTemplate setBaseCommand(String baseCommand) {
		this.baseCommand = baseCommand;
		String[] parts = baseCommand.split("/");
		
		this.CMLName = parts[parts.length-1];
		if(CMLName.contains(".")) {
			CMLName = CMLName.split("\\.")[0];
		}
		return this;
	}
    
    public GeneralCMLTemplate setSubCommand(String subCommand) {
		this.subCommand = subCommand;
		return this;
	}
    
    public GeneralCMLTemplate addArgs(String optionParamatersStrAs$) {
    	cmlArgs.add(optionParamatersStrAs$);
		return this;
	}
    
    public GeneralCMLTemplate addArgs(JobVariable variable) {
    	cmlArgs.add(variable);
		return this;
	}
    
    @Override
	public void generate(StringBuilder builder) {
		String indent = getIndent();
		String indentL1 = indent + getLocalIndent(1);
		
		
		String commandLineStr = baseCommand +" ";
		
		// With interpreter "python", the default binPath and baseCommand "run.py", this gives
		// "python ${gpro_bin}/run.py "; a null binPath drops the directory.
		if(interpreter!=null) {
			commandLineStr = interpreter;
			if(getBinPath()!=null) {
				commandLineStr = interpreter + " " + getBinPath()+"/"+baseCommand +" ";
			}
			else {				
				commandLineStr = interpreter + " " + baseCommand +" ";
			}
			
		}
		
		// Names the program for tracking without interpreter or arguments, for example "align
		// index ".
		String subProg= baseCommand +" ";
		if(subCommand!=null&&!subCommand.isEmpty()) {
			commandLineStr += subCommand +" ";
			subProg  +=  subCommand +" ";
		}
		
		// Arguments keep the order they were added in; strings go in as given and variables as
		// their $() expansion.
		for (Object arg : cmlArgs) {
			if(arg instanceof String ) {
				
				commandLineStr +=  arg.toString()+" " ;
			}
			
			

			if(arg instanceof JobVariable) {
				 
				if(arg instanceof FilesVariable) {
					// file lists are indexed by the loop variable _i
					commandLineStr += ((JobVariable) arg).$("${_i}") + " ";
				}
				 
				else if(arg instanceof FileVariable) {
					commandLineStr += ((JobVariable) arg).$() + " ";
				}  
				else 
					commandLineStr += ((JobVariable) arg).$() + " ";
			}
			
		
		}
		// Removes the trailing space left by the last appended part before any redirection is
		// added.
		commandLineStr = commandLineStr.strip();
		
		
		if(stdForward!=null) {
			commandLineStr = commandLineStr + " > " + stdForward;
		}

			    before.generate(builder);
 

			    // The reference is built even when no tracked input is set, and then no assignment
			    // to it is emitted.
			    String filesToTrack = $(filesToTrackVarName);
			    if(trackedInputVariable!=null) {

				    // FilesVariable is tested first, so such an input is assigned as a
				    // comma-joined list rather than a single expansion.
				    if(trackedInputVariable instanceof FilesVariable) {		  
				    	builder.append(indent + st(BashHelper.assign (filesToTrackVarName, BashHelper.hlpArrAppend((JobVariable) trackedInputVariable,","))));				    	
				    }			    
				    else if(trackedInputVariable instanceof JobVariable) {		  
				    	builder.append(indent + st(BashHelper.assign (filesToTrackVarName, ((JobVariable)trackedInputVariable).$())));				    	
				    }
				    else if(trackedInputVariable instanceof String) {		  
				    	builder.append(indent + st(BashHelper.assign (filesToTrackVarName, (String)trackedInputVariable)));				    	
				    }
			    }
			    
			    builder.append(indent +Tracking.trackProcessing(filesToTrack,subProg));
			    builder.append(indent +"{\n");
			    
				builder.append(indent + st("echo \"################### Executing CMD #####################\" ") );
				builder.append(indent + st("echo \"" + commandLineStr + "\" ") );
				builder.append(indent + st("echo \"#######################################################\"") );	
				
			    builder.append(BashHelper.injectTraping(commandLineStr, indentL1, "${"+getTaskStatusVarName()+"}")+"\n");
			    // With "&&" and "||", the processed tracking runs only when the group succeeds.
			    // The failure tracking and the Failed status in _g_job_exec_status run when the
			    // group or the processed tracking fails.
			    builder.append("\n"+indent +"} && ( ");
			    
			    
				builder.append(Tracking.trackProcessed(filesToTrack,subProg));
			    builder.append(indent +") || { \n"+Tracking.trackProcessedFail(filesToTrack,subProg) +"\n"+ BashHelper.assign ("_g_job_exec_status", Tracking.TrackEndStatus.Failed.toString()));
			    builder.append("\n"+indent +"}\n");

			    after.generate(builder);

	}

	/**
	 * For CMLName "align" and subCommand "index" this gives "align_index_status"; in batch mode
	 * the final name adds "_all".
	 */
	public String getTaskStatusVarName() {
		return getTaskCleanName() + "_status";
	}
	public String getFinalTaskStatusVarName() {
		if(batchMode) {
			return getTaskStatusVarName() + "_all";
		}
		return getTaskStatusVarName();
	}

	/**
	 * Only null is checked here, unlike generate, so an empty subCommand still gives "align_".
	 */
	public String getTaskCleanName() {
		String name = CMLName;
		if (subCommand !=null) {
			name = CMLName +"_"+subCommand;
		}
		return name;
	}

	public void setBatchMode(boolean batchMode) {
		this.batchMode = batchMode;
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
	
	public GeneralCMLTemplate setTrackInput(JobVariable inputVariable) {
		trackedInputVariable = inputVariable;
		return this;
	}
	
	public GeneralCMLTemplate setTrackInput(String var_str) {
		trackedInputVariable = var_str;
		return this;
	}
	
	String stdForward = null;
	
	public GeneralCMLTemplate setStdForward(String stdForward) {
		this.stdForward = stdForward;
		return this;
	}
	
}
