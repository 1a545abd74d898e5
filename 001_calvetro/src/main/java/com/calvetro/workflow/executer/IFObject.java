/*
 * Emits a bash if/then/else block from a condition string and two child blocks. Then and Else add
 * statements to those blocks. generate writes the condition and the then block, and writes the
 * else part only when its block holds statements.
 */
package com.calvetro.workflow.executer;

public class IFObject extends BashStatement {
	String cond ="";
	BashBlock thenBlock ;
	BashBlock elseBlock;
	
	String body ="";
	String elseBody ="";
	public IFObject(String cond) {
		this.cond = cond;
		thenBlock = new BashBlock();
		elseBlock = new BashBlock();
		thenBlock.setParent(this);
		elseBlock.setParent(this);
		internalIndetLevels=1;
	}
	
	 
	public IFObject Then (String ifBody ) {
		body = ifBody;
		thenBlock.addStatment(ifBody);
		return this;
	}
	 
	/**
	 * The nested if is added as its toString text, as one statement in the then block.
	 */
	public IFObject Then (IFObject nestedIf  ) {
		return Then (nestedIf.toString());
	}
	
	public IFObject Else (String elseBody ) {
		this.elseBody = elseBody;
		elseBlock.addStatment(elseBody);
		return this;
	}
	
	public IFObject Else (IFObject nestedIf ) {
		return Else (nestedIf.toString());
	}
	
	public BashBlock getThenBlock() {
		return thenBlock;
	}

	public BashBlock getElseBlock() {
		return elseBlock;
	}

	@Override
	public void generate(StringBuilder builder) {

		String indent = getIndent();
		cond = cond.trim();
		
		// a condition already in brackets ("[ ... ]") gets no extra spacing
		String sperator  =" ";
		// An empty or blank condition makes charAt(0) throw. Condition "-f x" becomes "if [ -f x
		// ];", while "[ -f x ]" becomes "if [[ -f x ]];".
		if(cond.charAt(0)=='[') {
			sperator = "";
		}
		
		builder.append("\n");
		builder.append(indent + "if [" + sperator +  cond +sperator +"];");
		builder.append("\n" + indent +"then\n" );
		thenBlock.generate(builder);
		if(!elseBlock.isEmpty()) {
			builder.append("\n" + indent +"else\n" );		
			elseBlock.generate(builder);
		}
		builder.append(indent +"\nfi\n");		
	}
	
	 
}
