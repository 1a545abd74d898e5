package com.calvetro.workflow.executer.cmds;

import com.calvetro.workflow.Tracking;
import com.calvetro.workflow.executer.CMLTemplate;

/**
 * Emits one guarded mv line. Both paths are double-quoted, so spaces stay inside one argument
 * while $ expansions still apply.
 */
public class MV extends CMLTemplate  {

	
	public MV() {
		batchMode=false;
		
	}

	String oldFileName;
	String newFileName;
	boolean withWarnning = true;
	public MV setWithWarning(boolean withWarning) {
		this.withWarnning = withWarning;
		return this;
	}
	
	public MV setSource(String  oldFileName) {
		this.oldFileName = oldFileName;
		return this;
	}
	
	public MV setDestination(String  newFileName) {
		this.newFileName = newFileName;
		return this;
	}
	
	@Override
    public void generate(StringBuilder builder) {		
		builder.append(getIndent());
		
		// The move runs only if the source is a regular file. The warning branch also runs when mv
		// itself fails.
		builder.append("[ -f \"" + oldFileName+ "\" ] && mv  \"" + oldFileName + "\"  \"" + newFileName + "\"");
		if(withWarnning) {
			builder.append(" || { "+Tracking.trackLogWarning(oldFileName+  "   Does not Exist"));
			builder.append("\n"+ getIndent()+"}");
		}
		builder.append("\n");
	}
}
