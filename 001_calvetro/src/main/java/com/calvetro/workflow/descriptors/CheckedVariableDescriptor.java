/*
 * Describes a Checked (boolean) variable. A boolean default is stored as the text "true" or
 * "false", and a chosen postfix style sets the pair of strings for the true and false states. The
 * setters return this so calls can be chained.
 */
package com.calvetro.workflow.descriptors;

public class CheckedVariableDescriptor extends VariableDescriptor {
	public static final String YES_NO = "yes_no";
	public static final String T_F = "T_F";
	public static final String on_off = "on_off";
	public static String true_false = "true_false";
	public static String p_0_1 = "p_0_1";

	
	/**
	 * Only stored by setExplicitMode.
	 */
	private boolean explicitMode = false; 
	
	public CheckedVariableDescriptor(String key, VariableRole varRole) {
		super(key, varRole);
		varType = VariableType.Checked;
	}
	

	public CheckedVariableDescriptor setDefaultValue(boolean value)
	{
		if(value == true)
			setDefaultValue("true");
		else
			setDefaultValue("false");
		
		return this;
	}
	
	
	public  CheckedVariableDescriptor setExplicitMode(boolean mode){
		this.explicitMode = mode;
		return this;
	}


	/**
	 * Empty until setCommandPostfix gets a known style. An unknown style leaves the current pair
	 * as it is. For example, YES_NO gives "yes" and "no", and p_0_1 gives "1" and "0".
	 */
	String true_postfix="";
	String false_postfix="";
	/**
	 * 
	 * @param postFix: CheckedVariableDescriptor.YES_NO, CheckedVariableDescriptor.T_F, CheckedVariableDescriptor.on_off, CheckedVariableDescriptor.true_false, CheckedVariableDescriptor.p_0_1 
	 */
	public CheckedVariableDescriptor setCommandPostfix(String postFix)
	{
		if (YES_NO.equals(postFix)) {
			true_postfix = "yes";
			false_postfix = "no";
		} else if (T_F.equals(postFix)) {
			true_postfix = "T";
			false_postfix = "F";
		} else if (on_off.equals(postFix)) {
			true_postfix = "on";
			false_postfix = "off";
		} else if (true_false.equals(postFix)) {
			true_postfix = "true";
			false_postfix = "false";
		} else if (p_0_1.equals(postFix)) {
			true_postfix = "1";
			false_postfix = "0";			
		}
		return this;
	}
	
	/**
	 * Returns the true-state string, which is empty if no known style was set.
	 */
	public String getTruePostFix(){
		return true_postfix;		
	}
	
	

}
