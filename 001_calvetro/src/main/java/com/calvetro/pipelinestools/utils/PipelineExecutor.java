/*
 * Builds a shell script that runs a user command on the pipeline server and sends it as an HTTP
 * request through PipelineCommander. The overloads form a chain. The first reads the login info
 * from the UserManager. The second picks a run mode from the "PBS" setting. The seven-argument
 * method checks the credentials, assembles the script for that mode and posts it. A true result
 * means the request was posted without an exception. Missing credentials or any exception give
 * false, together with a dialog or a printed stack trace.
 */
package com.calvetro.pipelinestools.utils;

import com.calvetro.commons.model.UserLoginInfo;
import com.calvetro.pipelineCommander.PipelineCommander;
import com.calvetro.users.InvalidLoginInfoException;
import com.calvetro.users.UserManager;
import com.calvetro.utils.PreferenceManager;
import com.calvetro.utils.WorkspaceUtils;

import java.io.BufferedWriter;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.Writer;

import org.eclipse.jface.dialogs.MessageDialog;

public class PipelineExecutor {
	/**
	 * Mode codes for the seven-argument overload. Screen (0) is the fallback for any "PBS" value
	 * other than "QSUB" or "SLURM".
	 */
	final public static int RUN_MODE_SCREEN = 0;
	final public static int RUN_MODE_QSUB = 1;
	final public static int RUN_MODE_SLURM = 2;

	/**
	 * An InvalidLoginInfoException from the login lookup becomes an information dialog pointing to
	 * the preferences page, and the method returns false without building any command.
	 */
	public static boolean runCommandWithHTTP(UserManager userManager, String command, 
			String beforeCommand, String afterCommand, String outputCommandFile) {

		try {
			return PipelineExecutor.runCommandWithHTTP(userManager, command, beforeCommand, afterCommand, outputCommandFile, 
					userManager.getUserLoginInfo());
		} catch (InvalidLoginInfoException e) {
			MessageDialog.openInformation(WorkspaceUtils.getShell(), "Server credentials not set", "Please, go to \"Preferences -> Pipeline connection settings\"");
			e.printStackTrace();
			return false;
		}
	}
	public static boolean runCommandWithHTTP(UserManager userManager, String command, 
			String beforeCommand, String afterCommand, String outputCommandFile, UserLoginInfo uLoginInfo) {
		
		// The match is exact and case-sensitive. "QSUB" selects 1 and "SLURM" selects 2; the
		// default "NO", "qsub" or any other value keeps screen mode.
		String queue = userManager.get("PBS", "NO");
		int runMode = RUN_MODE_SCREEN;
		if (queue.equals("QSUB")) {
			runMode = RUN_MODE_QSUB;
		} else if (queue.equals("SLURM")) {
			runMode = RUN_MODE_SLURM;
		}
		
		return runCommandWithHTTP(userManager, runMode, command, beforeCommand, afterCommand, outputCommandFile, uLoginInfo);
	}
	public static boolean runCommandWithHTTP(UserManager userManager, int runMode, String command, 
											 String beforeCommand, String afterCommand, String outputCommandFile, UserLoginInfo uLoginInfo) {
		
		//Getting connection info and username/password
		String username = uLoginInfo.getUserName();
		String password = uLoginInfo.getPassword();
		String host = uLoginInfo.getHostInfo().getServerURL();
		int httpPort = uLoginInfo.getHostInfo().getHttpPort();
		
		// Returns false before any server contact when the user name, password or host is empty.
		// The host from the login info is only checked here; the request itself goes to the
		// "ssh_host" setting.
		if (username.isEmpty() || password.isEmpty() || host.isEmpty()) {
			MessageDialog.openInformation(WorkspaceUtils.getShell(), "Server credentials not set", "Please, go to \"Preferences -> Pipeline connection settings\"");
			return false;
		}
		
		// The e-mail address feeds both the SLURM --mail-user header and the e-mail-on-completion
		// flag. With the home prefix default "home", user u's jobs start in /home/u.
		String emailAddress = userManager.get("email", "");
		String homePrefix = userManager.get("ssh_home_prefix", "home");
		// The ".command" default is the file the job script runs with "sh". ProcessQuery excludes
		// "sh .command" from its process list for this reason.
		if (outputCommandFile.isEmpty()) {
			outputCommandFile = ".command";
		}

		StringBuilder builderCommand = new StringBuilder();
		// The result has four parts: the beforeCommand line, an echo that writes the PBS job
		// script to gpro.qsub, an echo that writes the user command into outputCommandFile, and
		// then qsub. The && chain submits only if both files were written.
		if (runMode == RUN_MODE_QSUB) {//qsub mode
			System.out.println("Running QSUB");
			
			builderCommand.append(beforeCommand + "\n");
			
			builderCommand.append("echo '");
			builderCommand.append("#!/bin/bash\n");
			// The job name is "<user>_GPRO_<current millis>", so repeated submissions by the same
			// user get distinct names.
			builderCommand.append("#PBS -N " + username + "_GPRO_" + System.currentTimeMillis() + "\n");
			builderCommand.append("cd /" + homePrefix + "/" + username + "\n");
			builderCommand.append("sh " + outputCommandFile + "\n");
			// afterCommand is placed inside the job script, so the batch system runs it after the
			// user's command has finished.
			builderCommand.append(afterCommand + "\n");
			builderCommand.append("' > gpro.qsub");
		
			builderCommand.append(" && ");
		
			builderCommand.append("echo '");
			builderCommand.append(command);
			builderCommand.append("' > " + outputCommandFile);
		
			builderCommand.append(" && ");
			builderCommand.append("qsub gpro.qsub");
			
		} else if (runMode == RUN_MODE_SLURM) {//slurm mode
			System.out.println("Running SLURM");
			
			builderCommand.append(beforeCommand + "\n");
			
			builderCommand.append("echo '");
			builderCommand.append("#!/bin/bash\n");
			builderCommand.append("#SBATCH -p batch\n");
			builderCommand.append("#SBATCH --account=" + PreferenceManager.getInstance().get("ssh_user", "") + "\n");
			builderCommand.append("#SBATCH -o slurm.%N.%j.out\n");
			builderCommand.append("#SBATCH -e slurm.%N.%j.err\n");
			builderCommand.append("#SBATCH --mail-type=END,FAIL\n");
			builderCommand.append("#SBATCH --mail-user=" + emailAddress + "\n");
			builderCommand.append("cd /" + homePrefix + "/" + username + "\n");
			builderCommand.append("sh " + outputCommandFile + "\n");
			builderCommand.append(afterCommand + "\n");
			builderCommand.append("' > gpro_slurm.sh");
		
			builderCommand.append(" && ");
		
			builderCommand.append("echo '");
			builderCommand.append(command);
			builderCommand.append("' > " + outputCommandFile);
		
			builderCommand.append(" && ");

			builderCommand.append("sbatch gpro_slurm.sh");
			
		} else {//screen mode
			
			System.out.println("Running SCREEN");
			
			builderCommand.append(beforeCommand + "\n");
			
			// The quoted '_EOM_' delimiter makes the shell write the command text literally, so $
			// variables expand only when the file runs. The file starts with "screen -wipe" to
			// clear dead sessions.
			builderCommand.append("cat <<'_EOM_' > " + outputCommandFile);
			builderCommand.append("\nscreen -wipe;\n");
			builderCommand.append(command);
			builderCommand.append("\n_EOM_\n");
		
			// The file is made executable and started in a detached screen only when the heredoc
			// write succeeded. afterCommand follows outside this group, so it runs right away in
			// the submitting shell rather than after the job.
			builderCommand.append("[ $? -eq 0 ] && ( chmod 755 " + outputCommandFile);
			builderCommand.append(" && screen -d -m bash " + outputCommandFile + " )\n");
			builderCommand.append(afterCommand);
		}
		
		try (Writer writer = new BufferedWriter(new OutputStreamWriter(
                      new FileOutputStream("/home/jsmith/test_command.sh"), "utf-8"))) {
			writer.write(builderCommand.toString());
		} catch (IOException ex) {
			System.out.println(ex.getStackTrace());
		}
	

		try {
			// Completion e-mail is requested only for a non-empty address. The server's response
			// is written to standard output, and any exception here turns into a false result.
			PipelineCommander pc = new PipelineCommander(userManager.get("ssh_host", ""), httpPort, userManager);
			boolean  emailOnCompletition = true;
			if (emailAddress == null || emailAddress.isEmpty()) {
				emailOnCompletition = false;
			}
			pc.prepareCommandRequest(username, password, builderCommand.toString(), 
										true, emailAddress, emailOnCompletition);
			Writer output = new OutputStreamWriter(System.out);
			pc.postPipelineRequest(output);
			return true;
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		}		
	}
}
