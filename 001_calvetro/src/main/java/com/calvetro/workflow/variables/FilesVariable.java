/*
 * Holds files or folders one per line and writes them into bash as an indexed array. get_cmdValue
 * turns that array, or the array of the variable it is mapped to, into command-line text according
 * to the descriptor's list merge strategy.
 */
package com.calvetro.workflow.variables;

import com.calvetro.pipelinestools.utils.PipelineUtils;
import com.calvetro.workflow.CmdListMergeStrategy;
import com.calvetro.workflow.IListVariableDescriptor;
import com.calvetro.workflow.WorkflowJob;
import com.calvetro.workflow.descriptors.VariableDescriptor;
import com.calvetro.workflow.descriptors.VariableDescriptor.VariableType;
import com.calvetro.workflow.executer.BashHelper;

import java.util.List;

public class FilesVariable extends FileVariable {
	
	public FilesVariable(WorkflowJob containerJob, VariableDescriptor varDesc)
	{
		super(containerJob, varDesc);
		
	}	
	
	@Override
	protected String onGetBashVarDecleration()
	{		
		String varName = this.getBashVarName();
		String str ="";
				
		if ((desc.getVarType() == VariableType.Files) || (desc.getVarType() == VariableType.Folders) )
		{
			String[] lines = value.split("\n");
			int counter =0;
			str += "# which is an array of Files/Folders \n";
			
			// counter rises only on non-empty lines, so "a\n\nb" yields NAME[0] and NAME[1] with
			// no gap.
			for ( String line : lines )
			{
				if(!line.isEmpty())
				{
					str += varName + "["+ counter +"]=\"" + PipelineUtils.sanitizeFilePathWithTelda(this.containerJob.getWorkflowManager().getUserManager().getHostPathManager().getUserHomePath(),line,this.containerJob.getWorkflowManager().getUserManager().getIsChRooted()) + "\" \n";	
					counter ++;
				}	
			}
			return str;
		}	
		return "";
	}	
	
	@Override
	protected String get_cmdValuePrefix() { return " "; }
	 
	@Override
	public String get_cmdValue() { 
		if(!this.value.isEmpty() ||  this.hasMapping()){
			JobVariable refVar = this;
			if(this.hasMapping())
				refVar = (JobVariable)(this.mappedToVar);
			// desc must implement IListVariableDescriptor. Once writes the parameter a single time
			// followed by hlpArrAppend's output for the merger separator, and Repeat hands the
			// parameter and its separator to hlpCmdSwitchAppend.
			if(((IListVariableDescriptor)desc).getCmdListMergeStrategy() == CmdListMergeStrategy.Indexed) {
				throw new IllegalArgumentException("CmdListMergeStrategy.Indexed not implemented");
			}
			else if(((IListVariableDescriptor)desc).getCmdListMergeStrategy() == CmdListMergeStrategy.Once) {
				return desc.getCommandParamater() + desc.getCommandParamaterSep() + BashHelper.hlpArrAppend(refVar, ((IListVariableDescriptor)desc).getCmdListMergerSep());
			}
			else if(((IListVariableDescriptor)desc).getCmdListMergeStrategy() == CmdListMergeStrategy.Repeat) {
				return BashHelper.hlpCmdSwitchAppend(refVar, desc.getCommandParamater(), desc.getCommandParamaterSep());			
			}
		}
		// null results when the value is empty and unmapped, or when the strategy matches no
		// branch, so callers must handle it.
		return null; 
	}
			
	public void setValue(List<String> files)
	{
		 String valueStr = "";		
		 for ( String file : files)
		 {
			 // Each entry gets a newline, matching the one-per-line text that the other methods
			 // split.
			 valueStr += file + "\n"; 
		 }		 
		 setValue(valueStr);
	}	
}
