/*
 * Lists and kills the configured user's processes on the pipeline server. queryServer posts a form
 * to a PHP endpoint chosen by the "PBS" setting, then parses each reply line into a ProcessModel
 * and drops shell and service noise. killProcess sends "kill -9" through PipelineCommander.
 * PipelineProcessQuery polls queryServer() on a timer.
 */
package com.calvetro.pipelinestools.utils;

import com.calvetro.pipelineCommander.PipelineCommander;
import com.calvetro.users.UserManager;

import java.io.BufferedReader;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

public class ProcessQuery {
	public final String PROCESS_URL;
	public final String PROCESS_URL_SLURM;
	private String errorMessage = null;
	private static ProcessQuery processQuery = null;
	/**
	 * Each entry is a substring tested against the command column. The list covers the FTP and SSH
	 * daemons, login shells, htop, screen and the "sh .command" job that PipelineExecutor starts.
	 */
	private final String[] excludeProcesses = {"vsftpd", "sshd:", "-bash", "htop", "SCREEN", "sh .command", "/bin/bash"};
	UserManager userManager;
  
  
	private ProcessQuery(UserManager userManager) {
		this.userManager = userManager;
		PROCESS_URL = "http://" + userManager.get("ssh_host", "") + "/gpro/pipelineCommander/queryProcess2.php";
		PROCESS_URL_SLURM = "http://" + userManager.get("ssh_host", "") + "/gpro/pipelineCommander/queryProcessSlurm.php";
	}

	@Deprecated
	public static ProcessQuery getInstance(UserManager userManager) {
		if (processQuery == null) {
			processQuery = new ProcessQuery(userManager);
		}
		return processQuery;
	}
	
	
	/**
	 * True only means the kill request was posted without an exception, not that the process
	 * ended; every failure becomes false.
	 */
	public boolean killProcess(int pid) {
		try {
			//Users username and password
			String username = userManager.get("ssh_user", "");
			String password = userManager.get("ssh_password", "");
			String emailAddress = userManager.get("email", "");
			
			PipelineCommander pc = new PipelineCommander(userManager.get("ssh_host", ""), userManager);
			Writer output = new OutputStreamWriter(System.out);
			pc.prepareCommandRequest(username, password, "kill -9 " + pid, true, emailAddress, false);
			pc.postPipelineRequest(output);
			return true;
		} catch (Exception e) {
			return false;
		}
	}
	
	public List<ProcessModel> queryServer() throws IOException {
		// The SSH user name doubles as the programName filter.
		return queryServer(userManager.get("ssh_user", ""));
	}
	
	public List<ProcessModel> queryServer(String processName) throws IOException {
		
		List<ProcessModel> listProcess = new ArrayList<ProcessModel>();
		String sshUser = userManager.get("ssh_user", "");
		
		// Without an SSH user, no request is made and an empty list is returned.
		if (sshUser == null || sshUser.length() == 0) {
			return listProcess;
		}
		
		URL queryUrl = new URL(PROCESS_URL);
		
		String queue = userManager.get("PBS", "NO");
		if (queue.equals("SLURM")) {
			queryUrl = new URL(PROCESS_URL_SLURM);
		}
		
		URLConnection connection = queryUrl.openConnection();
		
		connection.setDoInput(true);
		connection.setDoOutput(true);
		connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
		
		DataOutputStream outputStream = new DataOutputStream(connection.getOutputStream());
		// With user u and name u, the body is "userName=u&programName=u&action=query". The
		// programName part is left out for a null or empty name.
		String content = "userName=" + URLEncoder.encode(sshUser, "UTF-8");

		if (processName != null && processName.length() > 0) {
			content += "&programName=" + URLEncoder.encode(processName, "UTF-8");
		}
		content += "&action=" + URLEncoder.encode("query", "UTF-8");
		
		outputStream.writeBytes(content);
		outputStream.flush();
		outputStream.close();

		DataInputStream inputStream = new DataInputStream(connection.getInputStream());
		BufferedReader reader = new BufferedReader(new InputStreamReader(inputStream));
		try {
		
		String response;
		while ((response = reader.readLine()) != null) {
			if (!response.isEmpty()) {
				response = response.trim();
				try {
					// For non-SLURM replies there are at most three columns, so "123 00:05 bash
					// run.sh x" gives id "123", time "00:05" and command "bash run.sh x". SLURM
					// replies split on every space: the id is column 0, the name column 2 and the
					// time column 5.
					String cols[] = response.trim().split("\\s+", 3);
					if (queue.equals("SLURM")) {
						cols = response.trim().split("\\s+");
					}
					
					boolean includeProcess = true;
					for (String ep : excludeProcesses) {
						// A single matching exclusion entry is enough to drop the row.
						if (cols[2].contains(ep)) {
							includeProcess = false;
						}
					}
					if (includeProcess) {
						if (queue.equals("SLURM")) {
							listProcess.add(new ProcessModel(cols[0].trim(), cols[5].trim(), cols[2].trim()));
						} else {
							listProcess.add(new ProcessModel(cols[0].trim(), cols[1].trim(), cols[2].trim()));
						}
					}
				} catch (Exception ex) {
					// lines without the expected columns are skipped
				}
		}
	}
		} finally {
			// Closing the reader in finally releases the connection's input even when parsing
			// throws.
			reader.close();
		}

		return listProcess;
}

	public String getErrorMessage() {
		return errorMessage;
	}
}
