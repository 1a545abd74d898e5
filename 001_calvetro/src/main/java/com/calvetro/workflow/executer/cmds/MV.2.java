package com.calvetro.workflow.executer.cmds;

import com.calvetro.workflow.Tracking;
import com.calvetro.workflow.executer.CMLTemplate;

public class MV extends CMLTemplate {
    public MV()
    {
        super.batchMode=false;
    }
    boolean withWarnning=true;
   public MV setWithWarning(boolean withWarnning)
   {
	   this.withWarnning=withWarnning;
	   return this;
   }
	String oldFileName;
	String newFileName;
	public MV setSource(String source)
	{
		this.oldFileName=source;
		return this;
	}
	public MV setDestination(String destination)
	{
		this.newFileName=destination;
		return this;
	}
	@Override
	public void generate(StringBuilder script) {
		   script.append(getIndent());
		    		// The mv runs only when the source exists as a regular file. The && stops the
		    		// chain otherwise, so no mv error is printed for a missing file.
		    		script.append("[ -f "+"\""+escapeInDoubleQuotes(oldFileName)+"\""+" ] && mv "+ " \""+escapeInDoubleQuotes(oldFileName)+"\" "+ " \""+escapeInDoubleQuotes(newFileName)+"\""+"");
		    	if(withWarnning) {
		    		script.append(" || { "+Tracking.trackLogWarning(oldFileName+"   Does not Exist"));
		    		// The closing brace goes on its own line so that a newline ends the brace
		    		// group, which the shell requires before }.
		    		script.append("\n"+getIndent()+"}");
		    	}
			script.append("\n");
	}

	/**
	 * Prefixes backslash, double quote, backtick, and a $ directly followed by ( with a backslash
	 * for use inside double quotes. For example a"b becomes a\"b. Null input returns null.
	 */
	private static String escapeInDoubleQuotes(String value) {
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
