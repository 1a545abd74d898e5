package com.calvetro.workflow.executer.cmds;

import com.calvetro.workflow.Tracking;
import com.calvetro.workflow.executer.CMLTemplate;

/**
 * Emits one guarded cp line. Both paths are double-quoted and escaped as in MV, so spaces stay inside
 * one argument and ${var} expansions still apply, while quotes, backticks and $( cannot break out.
 */
public class CP extends CMLTemplate  {

	
	public CP() {
		batchMode=false;
		
	}

	String sourceFileName ;
	String targetFileName;
	boolean withWarnning = true;
	public CP setWithWarning(boolean withWarning) {
		this.withWarnning = withWarning;
		return this;
	}
	
	public CP setSource(String  sourceFileName) {
		this.sourceFileName = sourceFileName;
		return this;
	}
	
	public CP setDestination(String  targetFileName) {
		this.targetFileName = targetFileName;
		return this;
	}
	
	@Override
    public void generate(StringBuilder builder) {		
		builder.append(getIndent());
		
		// The copy runs only if the source is a regular file. The warning branch also runs when cp
		// itself fails.
		builder.append("[ -f \"" + MV.escapeInDoubleQuotes(sourceFileName)+ "\" ] && cp  \"" + MV.escapeInDoubleQuotes(sourceFileName)+ "\"  \"" + MV.escapeInDoubleQuotes(targetFileName) + "\"");
		if(withWarnning) {
			builder.append(" || { "+Tracking.trackLogWarning(sourceFileName+  "   Does not Exist"));
			builder.append("\n"+ getIndent()+"}");
		}
		builder.append("\n");
	}
}
