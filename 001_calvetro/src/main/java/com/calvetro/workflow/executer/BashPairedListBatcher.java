/*
 * Collects four template blocks (general, single, pair and end). When logging is off, it passes
 * their rendered text and the input variable to BashHelper.Batcher_noLog.
 */
package com.calvetro.workflow.executer;

import com.calvetro.workflow.variables.FileListVariable;

public class BashPairedListBatcher extends BashBatcher{
	
	private BashBlock generalTemplate = new BashBlock(); 
	private BashBlock customTemplate1 = new BashBlock(); 
	private BashBlock customTemplate2 = new BashBlock(); 
	private BashBlock customTemplateEnd = new BashBlock();
	private boolean silent; 
	
	/**
	 * Parenting each template to this batcher makes their rendered lines indent from its level.
	 */
	public BashPairedListBatcher() {
		super();
		generalTemplate.setParent(this);
		customTemplate1.setParent(this);
		customTemplate2.setParent(this);
		customTemplateEnd.setParent(this);
		
	}
	
	
	public BashPairedListBatcher addGeneralTemplate(String template) {
		generalTemplate.addStatment(template);
		return this;
	}
	
	public BashPairedListBatcher addPairTemplate(String template) {
		customTemplate2.addStatment(template);
		return this;
	}
	
	public BashPairedListBatcher addSingleTemplate(String template) {
		customTemplate1.addStatment(template);
		return this;
	}
	
	public BashBlock getEndBlock() { return customTemplateEnd; }
	public BashBlock getGeneralTemplateBlock() { return generalTemplate;}
	
	public void setSilent(boolean silent) { this.silent = silent; }
	
	@Override
	public void generate(StringBuilder builder) {
		super.generate( builder  );
		// With logging enabled, nothing is appended beyond the parent's empty output. A non-null
		// input that is not a FileListVariable makes the cast throw ClassCastException.
		if(!logEnabled)
			builder.append( BashHelper.Batcher_noLog(
					(FileListVariable) input, 
					generalTemplate.toString(), 
					customTemplate1.toString(), 
					customTemplate2.toString(), 
					customTemplateEnd.toString(),
					
					silent));
	}
	
}
