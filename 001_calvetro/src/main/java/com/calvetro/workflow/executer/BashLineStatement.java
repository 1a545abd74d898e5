/*
 * A single line of script, emitted at its inherited indentation.
 */
package com.calvetro.workflow.executer;

public class BashLineStatement extends BashStatement{
	
	String statement;
	
	public BashLineStatement(String statement) {
		this.statement = statement;
	}

	@Override
	public void generate(StringBuilder builder) {
		// Surrounding whitespace is stripped so that only the computed indent applies.
		builder.append(getIndent()+statement.strip()+NEW_LINE);
		
	}

}
