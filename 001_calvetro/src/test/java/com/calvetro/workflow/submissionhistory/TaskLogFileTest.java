package com.calvetro.workflow.submissionhistory;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardOpenOption;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class TaskLogFileTest {

	@TempDir
	Path dir;

	/** A job log ending with its closing marker line: the task's block holds its output. */
	@Test
	void closingMarkerOnTheLastLineEndsTheTaskBlock() throws IOException {
		Path log = dir.resolve("anova_1_1700000000.log");
		Files.writeString(log, "##[1700000001]##Processing##[/data/a.csv]\ngpro_anova.R: command not found\n"
				+ "##[1700000001]##ProcessingFail##[/data/a.csv]\n");
		TaskLogFile taskLog = new TaskLogFile(null, null, log.toFile());

		taskLog.read();

		assertEquals("gpro_anova.R: command not found\n",
				taskLog.processBlocks.get("##[1700000001]##Processing##[/data/a.csv]").getLogMsg());
	}

	/** A running job's log, read again by each history refresh as it grows: the open block shows all of it. */
	@Test
	void runningTaskShowsItsLogAsItGrows() throws IOException {
		Path log = dir.resolve("anova_1_1700000000.log");
		String start = "##[1700000001]##Processing##[/data/a.csv]";
		Files.writeString(log, start + "\nstep 1\n");
		TaskLogFile taskLog = new TaskLogFile(null, null, log.toFile());

		taskLog.read();
		assertEquals("step 1\n", taskLog.processBlocks.get(start).getLogMsg());

		Files.writeString(log, "step 2\n", StandardOpenOption.APPEND);
		taskLog.read();
		assertEquals("step 1\nstep 2\n", taskLog.processBlocks.get(start).getLogMsg());
	}
}
