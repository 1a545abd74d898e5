/*
 * Generates shell script text with the executer commands and BashHelper, then runs it with a real
 * bash in a temporary folder and checks the files or output it produces. The CMLTemplate test only
 * inspects the generated text, without running it.
 */
package com.calvetro.workflow.executer;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import com.calvetro.workflow.executer.cmds.CP;
import com.calvetro.workflow.executer.cmds.MV;

class BashCommandsTest {

	@TempDir
	Path dir;

	String bash(String script) throws IOException, InterruptedException {
		// Runs in the temporary folder so that any relative file the script creates (t1, t2)
		// appears there; stderr is merged so error text ends up in the returned output.
		Process p = new ProcessBuilder("bash", "-c", script).directory(dir.toFile()).redirectErrorStream(true).start();
		String out = new String(p.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
		// The output is read to its end before waiting, so a full pipe cannot block the child; the
		// exit code is ignored and the tests judge only by files and output.
		p.waitFor();
		return out;
	}

	@Test
	void mvKeepsOddFileNamesInOneQuotedArgument() throws Exception {
		// The name holds double quotes, backticks and a $( ) substitution; if the generated mv
		// left them unquoted, bash would run the touch commands and create t1 or t2.
		String name = "in put \"q\" `touch t1` $(touch t2).csv";
		Files.writeString(dir.resolve(name), "x");
		StringBuilder script = new StringBuilder();
		// The destination contains ${suffix}, and the test expects "out ok.csv", so this variable
		// is expanded while the source's substitutions stay literal.
		new MV().setWithWarning(false).setSource(dir + "/" + name).setDestination(dir + "/out ${suffix}.csv")
				.generate(script);

		// suffix must be defined before the generated line that uses it.
		bash("suffix=ok\n" + script);

		assertTrue(new File(dir.toFile(), "out ok.csv").exists());
		assertFalse(new File(dir.toFile(), name).exists());
		assertFalse(new File(dir.toFile(), "t1").exists());
		assertFalse(new File(dir.toFile(), "t2").exists());
	}

	@Test
	void cpCopiesAFileWhoseNameHoldsQuotes() throws Exception {
		Files.writeString(dir.resolve("say \"hi\".csv"), "x");
		StringBuilder script = new StringBuilder();
		new CP().setWithWarning(false).setSource(dir + "/say \"hi\".csv").setDestination(dir + "/copy.csv").generate(script);

		bash(script.toString());

		assertTrue(new File(dir.toFile(), "copy.csv").exists());
	}

	@Test
	void ifRunsTheBranchOfTheCondition() throws Exception {
		// A false condition runs the else branch; the one-branch form runs its command when the
		// test holds; forIndex to 3 prints 0 1 2, and the trailing echo adds the newline.
		assertEquals("no\n", bash(BashHelper.IF("1 -eq 2", "echo yes", "echo no")));
		assertEquals("yes\n", bash(BashHelper.IF("[ -d . ]", "echo yes")));
		assertEquals("0 1 2 \n", bash(BashHelper.forIndex("i", "3", "i++", "printf \"$i \"") + "echo"));
	}

	@Test
	void cmlTemplateBuildsTheCommandLineAndMarksFailure() {
		CMLTemplate cml = new CMLTemplate().setBaseCommand("gpro_anova.R").setSubCommand("run").addArgs("-i in.csv");
		cml.setInterpreter("Rscript");
		cml.setBatchMode(false);
		StringBuilder script = new StringBuilder();
		cml.forward("out.txt").generate(script);

		String generated = script.toString();
		// The echoed line puts the interpreter first and the script under ${gpro_bin}, followed by
		// the subcommand, the arguments and the forward to out.txt.
		assertTrue(generated.contains("echo \"Rscript ${gpro_bin}/gpro_anova.R run -i in.csv > out.txt\""), generated);
		assertTrue(generated.contains("Return $code ${gpro_anova_run_status}"), generated);
		assertTrue(generated.contains("_g_job_exec_status=\"Failed\""), generated);
		// The status variable name is derived from "gpro_anova.R" without its extension plus the
		// subcommand "run": gpro_anova_run_status.
		assertEquals("gpro_anova_run_status", cml.getFinalTaskStatusVarName());
	}
}
