/*
 * Writes a single folder path into bash as a scalar assignment, either relative to a parent
 * variable's expansion or sanitized with the user's home and chroot settings, and returns its own
 * expansion as the command value.
 */
package com.calvetro.workflow.variables;

import com.calvetro.pipelinestools.utils.PipelineUtils;
import com.calvetro.workflow.WorkflowJob;
import com.calvetro.workflow.descriptors.VariableDescriptor;
import com.calvetro.workflow.descriptors.VariableDescriptor.VariableType;

public class FolderVariable extends JobVariable {
	public FolderVariable(WorkflowJob containerJob, VariableDescriptor varDesc)	{
		super(containerJob, varDesc);
		
	}	
	
	@Override
	protected String onGetBashVarDecleration() {
		String varName = this.getBashVarName();
		String str ="";		
		if (desc.getVarType() == VariableType.Folder ) {
			String path = "";
			if(parentVar != null)
				path = parentVar.$() + "/" + escapeForDoubleQuotes(value);
			else
			{
				if(value.isEmpty())
					path = "";
				else 
					path = PipelineUtils.sanitizeFilePathWithTelda(this.containerJob.getWorkflowManager().getUserManager().getHostPathManager().getUserHomePath(),value, this.containerJob.getWorkflowManager().getUserManager().getIsChRooted());
			}
			str+= varName + "=\"" + path + "\" \n\n";
			return str;
		}
		return "";
	}
	
	
	/**
	 * Backslashes are doubled first so the backslashes added for ", $ and ` are not doubled again;
	 * a"b$c becomes a\"b\$c, which stays literal inside the surrounding double quotes.
	 */
	private static String escapeForDoubleQuotes(String s) {
		return s.replace("\\", "\\\\").replace("\"", "\\\"").replace("$", "\\$").replace("`", "\\`");
	}
	
	@Override
	public String get_cmdValue() {
		return $();
	}

}
