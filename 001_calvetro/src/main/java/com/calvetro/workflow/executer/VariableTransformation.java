/*
 * Holds an input variable, an intermediate variable, output variables and name templates, and
 * writes bash for the input's paired list. generate builds a BashPairedListBatcher over the input,
 * with logging off and silent output, and appends what it emits. The intermediate, the outputs and
 * the templates stored here are not read by generate.
 */
package com.calvetro.workflow.executer;

import com.calvetro.workflow.variables.JobVariable;

import java.util.HashMap;

public class VariableTransformation {

	JobVariable input;
	JobVariable intermediate;
	JobVariable[] transoformedOutput;
	
	String template1;
	String template2;
	
	String template1Alt;
	String template2Alt;
	
	HashMap<String, String> prefixs;
	HashMap<String, String> postfixs;
	HashMap<String, String> templates = new HashMap<String, String>();
	
	public VariableTransformation( JobVariable input ,  JobVariable intermediate , JobVariable []transoformedOutput ) {
		
		this.input = input;
		this.intermediate = intermediate;
		this.transoformedOutput = transoformedOutput;
		
	}
	
	public void baseNameTemplatePairEnd(String template) {
		this.template2 = template;
	}
	
	public void baseNameTemplatePairEndIfEmptyAlt(String template) {
		this.template2Alt = template;
	}
	
	public void baseNameTemplate(String template) {
		this.template1 = template;
	}
	
	public void baseNameTemplateIfEmptyAlt(String template) {
		this.template1Alt = template;
	}
	
	public void mapParentPath(String  outputLibraryNames ,String value) {
		
	}
	
	public void mapPrefix(String  outputLibraryNames ,String value) {
		
	}
	
	public void mapPostFix(String  outputLibraryNames ,String value) {
		
	}
	
	public void mapExt(String  outputLibraryNames ,String value) {
		
	}
	
	/**
	 * Each call builds a new batcher, so repeated calls append separate output to the builder.
	 */
	public void generate(StringBuilder builder) {
		

		BashPairedListBatcher batcher = new BashPairedListBatcher();		
		batcher.setLoging(false).setVariable(input);
		batcher.setSilent(true);
		batcher.generate(builder);
		
	}

	/**
	 * A later template for the same key replaces the earlier one.
	 */
	public void setTemplate(String varKey, String template) {
		templates.put(varKey, template);
		
	}
	
}
