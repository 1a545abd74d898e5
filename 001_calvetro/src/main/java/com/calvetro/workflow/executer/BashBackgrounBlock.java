/*
 * Runs its child statements as a background bash group: s_wait_p runs first, the children's
 * combined output goes to a per-command log file, the log is printed and deleted through
 * BashHelper.mutex, and s_signal_v runs before the group closes with &.
 */
package com.calvetro.workflow.executer;

public class BashBackgrounBlock extends BashBlock {
	public String semaphoreVarName = "semaphoreVar" ;
	String commandIdVarName = "back_commandID";
	public BashBackgrounBlock() {
		// Child statements render one indent level deeper than this block's own lines.
		internalIndetLevels = 1;
	}
	
	public void setCommandIdVarName(String commandId)
	{
		commandIdVarName = commandId;
	}
	
	public String getCommandIdVarName()
	{
		return commandIdVarName ;
	}
	
	@Override
	public void generate(StringBuilder builder) {
		String indent = getIndent();
		String tmpFolder ="$HOME/.gpro/tmp/";
		// With the default name the log path is $HOME/.gpro/tmp/log_${back_commandID}, so each
		// command needs a distinct ID value to keep its own log.
		String tmpLog = tmpFolder + "log_${" + commandIdVarName + "}";
		builder.append(indent +"{ # Background Process START\n");
		builder.append(indent + "s_wait_p " + $(semaphoreVarName) + "\n");
		builder.append(indent + "{ \n");
		super.generate(builder);
		builder.append(indent +"} &> " + tmpLog + "\n");
		builder.append(BashHelper.addIndenet(
			BashHelper.mutex("cat " + tmpLog +" && rm " + tmpLog +" ",
				BashHelper.SCREEN_LOG_LOCK_HANDLER,
				BashHelper.SCREEN_LOG_LOCK_FILENAME
		)));
		builder.append(indent +"s_signal_v " + $( semaphoreVarName ) + "\n");
		builder.append(indent +"} & # Background Process END\n");
		
	}

}
