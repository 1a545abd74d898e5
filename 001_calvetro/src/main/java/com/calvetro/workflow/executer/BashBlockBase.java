/*
 * Statement type whose generate appends nothing; subclasses supply the output.
 */
package com.calvetro.workflow.executer;

public class BashBlockBase extends BashStatement {

	@Override
	public void generate(StringBuilder builder) {

	}

}
