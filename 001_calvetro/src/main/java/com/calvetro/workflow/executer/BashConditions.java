/*
 * Static builders that return bash test expressions as strings for generated if and loop
 * conditions; nothing is evaluated in Java.
 */
package com.calvetro.workflow.executer;

import com.calvetro.workflow.descriptors.VariableDescriptor;
import com.calvetro.workflow.variables.JobVariable;


public class BashConditions {

	public static String Equal(String lhsStr, String rhsStr) {
		return "[ \"" + lhsStr + "\" = \"" + rhsStr + "\" ]";
	}
	
	public static String notEqual(String lhsStr, String rhsStr) {
		return "[ ! \"" + lhsStr + "\" = \"" + rhsStr + "\" ]";
	}
	
	
	public static String Equal(JobVariable lhSVariable, String rhsStr) {
		// Checked variables compare as booleans: "true" yields the True test and any other text
		// yields False, which also passes when the variable is empty or unset.
		if(lhSVariable.getDescVarType() == VariableDescriptor.VariableType.Checked)
		{
			if(rhsStr.equals("true"))
				return True(lhSVariable);
			else
				return False(lhSVariable);
		}
		return "[ \"" +lhSVariable.$()+ "\" = \"" + rhsStr + "\" ]";
	}
	
	public static String True(JobVariable lhSVariable) {
		return "[ \"" +lhSVariable.$()+ "\" = \"true\" ]";
	}
	
	public static String False(JobVariable lhSVariable) {
		return "[ \"" +lhSVariable.$()+ "\" != \"true\" ]";
	}
	
	public static String notEmptyStr(JobVariable jobVariable) {
		return "[ -n \"" + jobVariable.$() + "\" ]";
	}
	
	/**
	 * The String overloads of notEmptyStr and emptyStr insert their text as given, so callers pass
	 * an expansion such as ${x}, not a bare name.
	 */
	public static String notEmptyStr(String varName) {
		return "[ -n \"" + varName + "\" ]";
	}
	
	public static String emptyStr(JobVariable jobVariable) {
		return "[ -z \"" + jobVariable.$() + "\" ]";
	}
	
	public static String emptyStr(String varName) {
		return "[ -z \"" + varName + "\" ]";
	}
	
	public static String emptyList(JobVariable jobVariable) {
		
		return "[ ${#" + jobVariable.getBashVarName() + "[@]} == 0 ]";
	}
	
	/**
	 * Here the argument is a bare array name, because it goes inside ${#...[@]}; for arr this
	 * gives [ ${#arr[@]} == 0 ].
	 */
	public static String emptyList(String varName) {
		
		return "[ ${#" + varName+ "[@]} == 0 ]";
	}
	
	/**
	 * The path is quoted, so a name containing spaces stays a single argument to -f.
	 */
	public static String fileExist(String varFileName) {
		return "[ -f \"" + varFileName +"\" ]";
	}
	
	public static String fileNotExist(String varFileName) {
		return "[ ! -f \"" + varFileName +"\" ]";
	}
	
	public static String fileNotExist(JobVariable variable) {
		return "[ ! -f \"" + variable.$() +"\" ]";
	}
	
	
	/**
	 * Both conditions are kept as complete tests and joined with the shell || operator in a group.
	 * For example, [ -f "a" ] and [ -f "b" ] become { [ -f "a" ] || [ -f "b" ]; }.
	 */
	public static String or(String cond1 , String cond2){
		 return "{ " + cond1 + " || " + cond2 +"; }";
	}
	
}
