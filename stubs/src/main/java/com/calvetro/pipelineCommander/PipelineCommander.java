// Stand-in for the compute host's command server (pipelineCommander over HTTP): runs the posted bash
// script with local bash as the user, in the user's remote home (HostSettings.remoteHome, HOME set
// to it), with the host's scripts (resources gpro_bin/, installed into HostSettings.bin()) on PATH.
package com.calvetro.pipelineCommander;

import java.io.File;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Writer;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;

import com.calvetro.stubs.HostSettings;
import com.calvetro.users.UserManager;

public class PipelineCommander {

	/** The host's scripts shipped in stubs/src/main/resources/gpro_bin/. */
	static final String[] SCRIPTS = { "helper.v2.sh", "trackHelper.v2.sh", "execPaths.v2.sh", "createReport",
			"gpro_JobControl.sh" };

	private String user;
	private String script;

	public PipelineCommander(String host, int httpPort, UserManager userManager) {
	}

	public PipelineCommander(String host, UserManager userManager) {
	}

	public void prepareCommandRequest(String user, String password, String script, boolean wait, String email,
			boolean emailOnCompletion) {
		this.user = user;
		this.script = script;
	}

	/** Runs the script to its end (what it starts with screen goes on) and writes its output to out. */
	public void postPipelineRequest(Writer out) throws Exception {
		File bin = new File(HostSettings.bin());
		bin.mkdirs();
		for (String name : SCRIPTS) {
			try (InputStream in = getClass().getResourceAsStream("/gpro_bin/" + name)) {
				Files.copy(in, new File(bin, name).toPath(), StandardCopyOption.REPLACE_EXISTING);
			}
			new File(bin, name).setExecutable(true);
		}
		File home = new File(HostSettings.remoteHome(user));
		home.mkdirs();
		Path file = Files.createTempFile("pipelineCommander", ".sh");
		Files.writeString(file, script);
		ProcessBuilder builder = new ProcessBuilder("bash", file.toString()).directory(home).redirectErrorStream(true);
		builder.environment().put("HOME", home.getPath());
		builder.environment().put("PATH", System.getenv("PATH") + File.pathSeparator + bin);
		Process process = builder.start();
		new InputStreamReader(process.getInputStream(), StandardCharsets.UTF_8).transferTo(out);
		process.waitFor();
		out.flush();
		Files.delete(file);
	}
}
