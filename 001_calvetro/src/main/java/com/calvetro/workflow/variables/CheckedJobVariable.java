/*
 * Renders a checked variable into bash text: onGetBashVarDecleration writes a plain assignment
 * when the value counts as checked, and getCMDParamaterKeyValueDeclaration adds an option-array
 * entry with the command parameter when the value is exactly "true".
 */
package com.calvetro.workflow.variables;

import com.calvetro.workflow.WorkflowJob;
import com.calvetro.workflow.descriptors.CheckedVariableDescriptor;
import com.calvetro.workflow.descriptors.VariableDescriptor;
import com.calvetro.workflow.descriptors.VariableDescriptor.VariableType;

public class CheckedJobVariable extends JobVariable {
	CheckedVariableDescriptor desc;

	protected CheckedJobVariable(WorkflowJob containerJob, VariableDescriptor varDesc) {
		super(containerJob, varDesc);
		// The cast throws ClassCastException unless varDesc is a CheckedVariableDescriptor.
		desc = (CheckedVariableDescriptor) varDesc;
	}	

	@Override
	protected String onGetBashVarDecleration() {		
		// Anything but empty or "false" counts as checked, so a value of "yes" also emits
		// NAME="yes".
		if (desc.getVarType() == VariableType.Checked && !getValue().isEmpty() && !getValue().equals("false")) 
		{			
			return  this.getBashVarName() + "=\"" + value + "\" \n\n";
		}		
		return "";		
	}
	
	@Override
	public String getCMDParamaterKeyValueDeclaration(){
		String cmdParamterValue = "";
		// A disabled variable, a value other than exactly "true", or an empty command parameter
		// each yield an empty string.
		if(this.isEnabled){
			if(this.value.equals("true") && !desc.getCommandParamater().isEmpty()){ 
				cmdParamterValue = "# " + desc.getCommandParamater() + " \n";
				String varArrayValue = optionArray_cmd();
				if(desc.isSubProg()) { 
					varArrayValue = optionArray_cmd(desc.getSubProgName()); 
				}					
				cmdParamterValue += varArrayValue + "=\"" +  desc.getCommandParamater() + desc.getCommandParamaterSep()+ desc.getTruePostFix() + "\"\n"; 			 
			}			
		}	
		return cmdParamterValue;
	}


	@Override
	public String get_cmdValue() {
		return " ";
	}

}
