// Placeholder for the compute host's command server stand-in (written by the "host" helper, who
// replaces this file): only the members 001 calls, so that 001 compiles.
package com.calvetro.pipelineCommander;

import java.io.Writer;

import com.calvetro.users.UserManager;

public class PipelineCommander {

	public PipelineCommander(String host, int httpPort, UserManager userManager) {
	}

	public PipelineCommander(String host, UserManager userManager) {
	}

	public void prepareCommandRequest(String user, String password, String script, boolean wait, String email,
			boolean emailOnCompletion) {
		throw new UnsupportedOperationException("placeholder, replaced by the compute-host stand-in");
	}

	public void postPipelineRequest(Writer out) throws Exception {
		throw new UnsupportedOperationException("placeholder, replaced by the compute-host stand-in");
	}
}
