/*
 * Writes one bash line that moves a file only when it exists as a regular file, and by default
 * logs a tracking warning otherwise. The setters chain and store the two paths. generate escapes
 * both paths with escapeInDoubleQuotes before quoting them.
 */
package com.calvetro.workflow.executer.cmds;

import com.calvetro.workflow.Tracking;
import com.calvetro.workflow.executer.CMLTemplate;

/**
 * Emits one guarded mv line. Both paths are double-quoted and escaped, so spaces stay inside one argument
 * and ${var} expansions still apply, while quotes, backticks and $( cannot break out.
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
		
		builder.append("[ -f \"" + escapeInDoubleQuotes(oldFileName)+ "\" ] && mv  \"" + escapeInDoubleQuotes(oldFileName) + "\"  \"" + escapeInDoubleQuotes(newFileName) + "\"");
		// The warning follows "||" after an "&&" chain, so it also runs when mv itself fails, not
		// only when the source is missing.
		if(withWarnning) {
			builder.append(" || { "+Tracking.trackLogWarning(oldFileName+  "   Does not Exist"));
			builder.append("\n"+ getIndent()+"}");
		}
		builder.append("\n");
	}

	/**
	 * Puts a backslash before each backslash, double quote and backtick, and before a $ that is
	 * followed by "(". So a"$(b) becomes a\"\$(b), while ${x} is left as it is. Null input returns
	 * null.
	 */
	static String escapeInDoubleQuotes(String value) {
		if (value == null)
			return null;
		StringBuilder sb = new StringBuilder(value.length());
		for (int i = 0; i < value.length(); i++) {
			char c = value.charAt(i);
			if (c == '\\' || c == '"' || c == '`'
					|| (c == '$' && i + 1 < value.length() && value.charAt(i + 1) == '('))
				sb.append('\\');
			sb.append(c);
		}
		return sb.toString();
	}
}
