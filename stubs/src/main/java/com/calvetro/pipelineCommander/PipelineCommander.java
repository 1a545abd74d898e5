// Stand-in for the compute host's command server (pipelineCommander over HTTP): runs the posted bash
// script with local bash as the user, in the user's remote home (HostSettings.remoteHome, HOME set
// to it), with the host's scripts (resources gpro_bin/, installed into HostSettings.bin()) on PATH,
// and the stand-in for the host's tools (gpro_tool.sh) installed there under each tool's name.
package com.calvetro.pipelineCommander;

import java.io.File;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Writer;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.LinkOption;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;

import com.calvetro.stubs.HostSettings;
import com.calvetro.users.UserManager;

public class PipelineCommander {

	/** The host's scripts shipped in stubs/src/main/resources/gpro_bin/. */
	static final String[] SCRIPTS = { "helper.v2.sh", "trackHelper.v2.sh", "execPaths.v2.sh", "createReport",
			"gpro_JobControl.sh", "gpro_tool.sh" };

	/** The host's tools that the STATools jobs call, played by gpro_tool.sh where the host has none. */
	static final String[] TOOLS = { "gpro_anova.R", "gpro_summaries.R", "gpro_heatmap.R", "gpro_venn_diagram.R",
			"gpro_cluster_analysis.R", "gpro_pca.R", "gpro_chi_square.R", "gpro_snk.R", "gpro_tukey.R",
			"gpro_multiple_testing_correction.R", "gpro_fisher_exact.R", "gpro_boxplot.R", "gpro_time_series.R",
			"gpro_barplot.R", "gpro_scatterplot.R", "ktImportText", "gpro_diversity_indices.R", "gpro_unifrac.R",
			"00_CheckMetadata-RAVs-v1.17.R", "01_MiSeq_RAV_QA_Pipeline-v2.2.R", "02_VQS_Haplotyper.R" };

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
		for (String tool : TOOLS)
			if (!Files.exists(bin.toPath().resolve(tool), LinkOption.NOFOLLOW_LINKS))
				Files.createSymbolicLink(bin.toPath().resolve(tool), Path.of("gpro_tool.sh"));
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
