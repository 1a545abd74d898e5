/*
 * Base of the script tree. Each statement appends its text in generate, finds its indentation
 * through the parent chain, and gets small helpers for bash expansions and quoting.
 */
package com.calvetro.workflow.executer;

public abstract class BashStatement {
	
	protected static final String   NEW_LINE = "\n";
	BashStatement parent;
	
	public abstract void generate(StringBuilder builder);
	
	public void setParent(BashStatement parentStatment) { parent = parentStatment;}
	//functions to produce content
	
	public static String $(String varName) {
		// For example, $("x") gives ${x}, $("arr","3") gives ${arr[3]}, and I("s","2") gives the
		// assignable s[2].
		return String.format("${%s}", varName);
	}
	
	public String $(String varName,String index) {
		return String.format("${%s[%s]}", varName,index);
	}

	public String I(String varName,String index) {
		return String.format("%s[%s]", varName,index);
	}
	
	public static String st(String statment) {
		return statment + NEW_LINE;
	}
	
	public static String qt(String str) {
		return "\"" + str + "\"";
	}
	
	String INDENT = "  " ;
	int baseIndentLevel = 0;
	int internalIndetLevels = 0 ;
	
	protected String getIndent() {
		String indent = "";
		int indentLevel = getIndentLevel();
		for(int i =0 ;i < indentLevel;i++)
			indent += INDENT;
		return indent;
	}
	
	protected String getLocalIndent(int localLevel) {
		String indent = "";
		int indentLevel = localLevel;
		for(int i =0 ;i < indentLevel;i++)
			indent += INDENT;
		return indent;
	}
	
	protected int getIndentLevel()
	{
		// The level is the parent's level plus the parent's internalIndetLevels, and only a
		// parentless statement uses baseIndentLevel. So a child of a level-0 block with internal
		// level 1 gets two spaces.
		if(parent != null)
			return parent.getIndentLevel() + parent.internalIndetLevels;
		else
			return baseIndentLevel;
	}

	@Override
	public String toString() {
		StringBuilder builder = new StringBuilder();
		// Each call regenerates the text from the current state.
		generate(builder);
		return builder.toString();
	}
}
