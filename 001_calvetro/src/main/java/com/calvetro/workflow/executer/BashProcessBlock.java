/*
 * Renders a loop that launches one background command per input entry and then collects their exit
 * codes. Each iteration binds the input file variables, a command ID and an exit-code file path
 * under /dev/shm. It then emits the background block holding before, the command template and
 * after. Once the loop ends, the script waits for the jobs, folds each code into a status array
 * and an overall flag, and removes the shared-memory folder.
 */
package com.calvetro.workflow.executer;

import com.calvetro.workflow.Tracking;
import com.calvetro.workflow.variables.FileListVariable;
import com.calvetro.workflow.variables.FileVariable;
import com.calvetro.workflow.variables.FilesVariable;

public class BashProcessBlock extends BashBlock {
	
	 String iterVar = "_i";
	
	private FileVariable input;
	CMLTemplate cmdTemplate;
	
	BashBlock after;
	BashBlock before;
	
	private boolean isParallel = true;
	private boolean batchMode = true;
	/**
	 * Batch mode is set on the template here, so the command writes its exit code to the path
	 * variable this block assigns in each iteration.
	 */
	public BashProcessBlock(CMLTemplate cmdTemplate) {
		this.cmdTemplate = cmdTemplate;
		this.cmdTemplate.setBatchMode(batchMode);
		after = new BashBlock();
		before = new BashBlock();
		internalIndetLevels = 0;
	}
	
	public void addAfter(BashStatement command) {
		after.addStatment(command);
	}
	
	public void addBefore(String st) {
		before.addStatment(st);
	}
	
	
	public void setInputVariable(FileVariable input) {
		this.input = input;
	}
	
	public void setParallel(boolean b) { isParallel = b ;}
	
	@Override
	public void generate(StringBuilder builder) {
		String indent = getIndent();
		
		String inVar1 = "_inputFile1";
		String inVar2 = "_inputFile2" ;
		String inVar1BaseName = "inputFile1BaseName" ;
		String inVar2BaseName = "inputFile2BaseName";
		String  statusVar = cmdTemplate.getTaskStatusVarName();
		String shmFolder = String.format("/dev/shm/${%s}",Tracking.SCRIPT_ID_VARNAME);
		String shmPattern = String.format("%s/%s_%s",shmFolder  ,cmdTemplate.getTaskCleanName() , $( iterVar ) );
		// bg is rebuilt on every call. Adding before, cmdTemplate and after to it reparents them,
		// so their indentation follows bg.
		BashBackgrounBlock bg = new BashBackgrounBlock();
		bg.addStatment(st(String.format("trap \"ReturnStatus ${%s}\" EXIT",cmdTemplate.getProcessShmExitCodeVarName())));
		bg.addStatment(before);
		
		bg.addStatment(cmdTemplate);
		bg.addStatment(after);
		
		BashStatement innerLogic = bg;
		// When checkInput is on, bg runs only if ${_inputFile1} names an existing regular file.
		if(checkInput)
		{
			IFObject ifStatment = new IFObject( 
					BashConditions.fileExist($(inVar1) )
					);
			ifStatment.thenBlock.addStatment(bg);
			innerLogic = ifStatment;
		}
		//bindngs
		
		String initSts = "";
		if(input instanceof FilesVariable)
		{
			cmdTemplate.filesToTrackVarName = inVar1;
			// For a FilesVariable, the template tracks ${_inputFile1}, the entry at index $_i.
			initSts+= st(BashHelper.assign(inVar1, input.$("$_i"))) +
						st(BashHelper.assign(inVar1BaseName,BashHelper.getBaseName(inVar1))); 
		}
		
		if(input instanceof FileListVariable)
		{
			// A FileListVariable supplies two files per iteration, read with the indices 0,$_i and
			// 1,$_i.
			initSts+= st(BashHelper.assign(inVar1, input.$("0,$_i"))) +
						st(BashHelper.assign(inVar2,   input.$("1,$_i"))) +
						st(BashHelper.assign(inVar1BaseName,BashHelper.getBaseName(inVar1))) + 
						st(BashHelper.assign(inVar2BaseName,BashHelper.getBaseName(inVar2))) ; 
		}
		builder.append(  st("mkdir " + shmFolder)  );
		
		builder.append(  Tracking.trackProcessTrack( input)   );
		// For task name align and iteration 3, the command ID expands to <script id>_align_3 and
		// the exit-code path to /dev/shm/<script id>/align_3.
		builder.append(BashHelper.forIndex(
				iterVar, 
				input.getCountAsBashVarName(), 
				"_i++",
				
				
				initSts + 
				st(BashHelper.assign( bg.getCommandIdVarName() , String.format("%s_%s_%s" , 
						$(Tracking.SCRIPT_ID_VARNAME), cmdTemplate.getTaskCleanName(),$( iterVar) ))) +
				st(BashHelper.assign (cmdTemplate.getProcessShmExitCodeVarName() , shmPattern )) +
				"\n" +
				
				innerLogic.toString() + 
				
				"\n"
				) );
		
		// A bare wait blocks until every background job of the shell has finished, so the jobs are
		// done before their exit-code files are read.
		builder.append(st("wait"));
		if(batchMode) {
			builder.append(st(BashHelper.assign( cmdTemplate.getFinalTaskStatusVarName() , "true" )));
			
			// A missing code file leaves retVal at 0, so that iteration counts as a success. Any
			// non-zero code sets the overall flag to false.
			builder.append(	BashHelper.forIndex(iterVar, input.getCountAsBashVarName(), "_i++",	
							st(BashHelper.assign("retVal", "0")) +
							st("[ -f " + shmPattern + " ] && let retVal=$(<" + shmPattern +")")+
							st(BashHelper.assign(I(statusVar, $(iterVar)), $("retVal"))) +
							st( "[ $retVal -ne 0 ] &&  " +  BashHelper.assign(
									cmdTemplate.getFinalTaskStatusVarName(),
									
									"false" ) )
							));
			}
		builder.append(st("rm -r " + shmFolder));
		
	}
	
	String condtionalVar = null;
	public void conditionalOn( BashProcessBlock process) {
		condtionalVar = process.cmdTemplate.getFinalTaskStatusVarName();
	}
	
	boolean checkInput = false;
	boolean failOnCheckInput = false;
	public void checkInputExist(boolean checkInput) {
		this.checkInput = checkInput;
	}
	public void checkInputExist(boolean checkInput,boolean failOnCheckInput) {
		this.checkInput = checkInput;
		this.failOnCheckInput = failOnCheckInput;
	}


}
