/*
 * Ordered container that renders each child statement in insertion order and adds no text of its
 * own.
 */
package com.calvetro.workflow.executer;

import java.util.ArrayList;

public class BashBlock extends BashBlockBase {

	ArrayList<BashStatement> statements = new ArrayList<BashStatement>();
	
	public BashBlock addStatment(String state){
		addStatment(new BashLineStatement(state));
		return this;
	}
	
	public BashBlock addStatment(BashStatement state){
		statements.add(state);
		// Parenting the child makes its indentation follow this block's level plus
		// internalIndetLevels.
		state.setParent(this);
		return this;
	}
	
	@Override
	public void generate(StringBuilder builder) {
		//LocalIndent level is zero because of indent will add in detail parts
		String indent = getIndent();
		for(BashStatement s : statements)
		{
			s.generate(builder);
		}
		
	}
	
	public boolean isEmpty() {
		return statements.isEmpty();
	}
	

}
