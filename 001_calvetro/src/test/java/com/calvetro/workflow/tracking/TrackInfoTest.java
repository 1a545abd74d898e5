package com.calvetro.workflow.tracking;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.junit.jupiter.params.ParameterizedTest;
import org.junit.jupiter.params.provider.CsvSource;

class TrackInfoTest {

	@TempDir
	Path dir;

	/** Track files as the generated scripts write them: time[$ppid$pid] TAB event TAB fields. */
	@ParameterizedTest
	@CsvSource(delimiter = '|', value = {
			// a job that ended normally
			"Ended\tanova_1\tFinished|Finished",
			// a job that ended with a failed status
			"Ended\tanova_1\tFailed\tJob Execution Failed|Failed",
			// a job whose filters gave a warning
			"Ended\tanova_1\tWarning\tJob Failed to pass some of the defined filters.|Warning",
			// a step failed while the job still runs
			"ProcessingFail\t/data/in.csv\tgpro_anova.R|Failed",
			// no end yet
			"Info\tInput\tanova_1.INPUT_FILES=/data/in.csv|Running" })
	void jobTrackFileGivesStatus(String lastLine, ExecStatus expected) throws IOException {
		File track = dir.resolve("anova_1_1700000000.track").toFile();
		Files.writeString(track.toPath(), "1700000000\tStarted\tanova_1\t4242\n"
				+ "1700000001$4242$4243\tProcessing\t/data/in.csv\tgpro_anova.R\n"
				+ "1700000009$4242$4243\t" + lastLine + "\n");

		TrackInfo info = TrackInfo.loadFromFile_nested(track);

		assertEquals(expected, info.getExecStatus());
		assertEquals("anova_1", info.getTaskName());
		assertEquals(4242, info.getScriptPID());
	}

	/** A pipeline: each job's Started..Ended block nests under the pipeline's own block. */
	@Test
	void pipelineWithFailedJobFails() throws IOException {
		File track = dir.resolve("MyProject_1700000000.track").toFile();
		Files.writeString(track.toPath(), "1700000000\tStarted\tMyProject\t4242\n"
				+ "1700000001$4242$4243\tStarted\tanova_1\n"
				+ "1700000005$4242$4243\tEnded\tanova_1\tFinished\n"
				+ "1700000006$4242$4243\tStarted\tpca_1\n"
				+ "1700000009$4242$4243\tEnded\tpca_1\tFailed\tJob Execution Failed .... See Log Errors\n");

		TrackInfo info = TrackInfo.loadFromFile_nested(track);

		assertEquals("MyProject", info.getTaskName());
		assertEquals(ExecStatus.Failed, info.getExecStatus());
		assertEquals(ExecStatus.Finished, info.getSubInfoByTaskName("anova_1").getExecStatus());
		assertEquals(ExecStatus.Failed, info.getSubInfoByTaskName("pca_1").getExecStatus());
	}
}
