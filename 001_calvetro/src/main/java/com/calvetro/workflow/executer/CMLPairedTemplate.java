/*
 * Command template that wraps two inner templates and chooses between them when the script runs.
 * If ${_inputFile2} is non-empty, it sets both basenames, sets __tempInFile to both paths and runs
 * the pair template. Otherwise it uses the first file and the single template. The overridden
 * setters forward each value to both inner templates and to itself.
 */
package com.calvetro.workflow.executer;

public class CMLPairedTemplate extends CMLTemplate {
	String inVar1 = "_inputFile1";
	String inVar2 = "_inputFile2";
	String inVar1BaseName = "inputFile1BaseName";
	String inVar2BaseName = "inputFile2BaseName";
	
	CMLTemplate template1, template2;
	IFObject ifMutualBlock;
	
	/**
	 * Both inner templates are parented here, so their indentation starts from this template.
	 */
	public CMLPairedTemplate() {
		super();
		template1 = new CMLTemplate(); 
		template2 = new CMLTemplate();
		template1.setParent(this);
		template2.setParent(this);
		internalIndetLevels = 0;
	}
	
	public CMLTemplate get1Template()
	{
		return template1;
	}
	
	public CMLTemplate get2Template()
	{
		return template2;
	}
	
	
	@Override
	public CMLTemplate setBaseCommand(String baseCommand) {
		template1.setBaseCommand(baseCommand);
		template2.setBaseCommand(baseCommand);
		return super.setBaseCommand(baseCommand);
	}
	
	@Override
	public void setBinPath(String binPath) {
		template1.setBinPath(binPath);
		template2.setBinPath(binPath);
		super.setBinPath(binPath);
	}
	
	@Override
	public void setInterpreter(String interpreter) {
		template1.setInterpreter(interpreter);
		template2.setInterpreter(interpreter);
		super.setInterpreter(interpreter);
	}
	
	@Override
	public CMLTemplate setSubCommand(String subCommand) {
		template1.setSubCommand(subCommand);
		template2.setSubCommand(subCommand);
		return super.setSubCommand(subCommand);
	}
	
	
	
	@Override
	public void generate(StringBuilder builder) {
		getIndentLevel();
		
		IFObject ifMutualBlock = new IFObject( BashConditions.notEmptyStr($(inVar2)));
		
		
		ifMutualBlock.thenBlock.addStatment(st(BashHelper.assign(inVar1BaseName,BashHelper.getBaseName(inVar1))));
		ifMutualBlock.thenBlock.addStatment(st(BashHelper.assign(inVar2BaseName,BashHelper.getBaseName(inVar2))));
		// __tempInFile is the default tracking variable name of CMLTemplate, so unless it is
		// changed the inner templates track these paths.
		ifMutualBlock.thenBlock.addStatment(st(BashHelper.assign("__tempInFile",$(inVar1) + " , " + $(inVar2))));
		ifMutualBlock.thenBlock.addStatment(template2);
		ifMutualBlock.elseBlock.addStatment(st(BashHelper.assign(inVar1BaseName,BashHelper.getBaseName(inVar1))));
		ifMutualBlock.elseBlock.addStatment(st(BashHelper.assign("__tempInFile",$(inVar1) )));
		ifMutualBlock.elseBlock.addStatment(template1);
		
		
		ifMutualBlock.setParent(this);
		
		before.generate(builder);
		// Only the if block goes through BashHelper.addIndenet; before and after render at their
		// own levels.
		builder.append(BashHelper.addIndenet(ifMutualBlock.toString()));
		after.generate(builder);
		
	}
	
	@Override
	public void setBatchMode(boolean b) {
		// The inner templates' batch mode decides which exit-code variable their commands report
		// to.
		batchMode = b;
		template1.setBatchMode(b);
		template2.setBatchMode(b);
	}
	
	@Override
	public CMLTemplate addArgs(String optionParamatersStrAs$) {
		template1.addArgs(optionParamatersStrAs$);
		template2.addArgs(optionParamatersStrAs$);
		return super.addArgs(optionParamatersStrAs$);
	}
	
}
