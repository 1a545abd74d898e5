/*
 * Contract for a variable descriptor: a key, readable command-parameter strings, and setters for
 * name, help, group, sub-program and recommendation that return the descriptor for chaining.
 */
package com.calvetro.workflow;

public interface IVariableDescriptor
{
	public String getKey();

	public void setKey(String key);

	IVariableDescriptor setVariableName(String variableName);

	IVariableDescriptor setShortHelpMsg(String shortHelpMsg);

	String getCommandParamaterSep();

	IVariableDescriptor setVariableGroup(String string);

	String getCommandParamater();

	String getCommandParamaterAlt();

	IVariableDescriptor setSubProgName(String string);

	IVariableDescriptor setRecommendedValue(String value);

	IVariableDescriptor setRecommendationDesc(String string);

}
