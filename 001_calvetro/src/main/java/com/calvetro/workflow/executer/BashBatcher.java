/*
 * Holds an input job variable and a logging flag, both set through chainable setters; its generate
 * appends nothing.
 */
package com.calvetro.workflow.executer;

import com.calvetro.workflow.variables.JobVariable;

public class BashBatcher extends BashStatement {
	JobVariable input;
	boolean logEnabled = true;
	public BashBatcher setLoging(boolean logging) { logEnabled = logging; return this;}
	public BashBatcher setVariable(JobVariable input) { this.input = input;;return this;}
	@Override
	public void generate(StringBuilder builder) {
	}
}
