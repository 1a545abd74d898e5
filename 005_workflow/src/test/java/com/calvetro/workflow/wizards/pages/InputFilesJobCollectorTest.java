/*
 * Tests how InputFilesJobCollector derives library names from its input file list and how it
 * rejects bad name lists. The configuration is a proxy that only reports whether the input is
 * paired.
 */
package com.calvetro.workflow.wizards.pages;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;

import com.calvetro.workflow.configuration.IConfigurationWithInputFileList;

import java.lang.reflect.Proxy;

import org.junit.jupiter.api.Test;

class InputFilesJobCollectorTest {

	/** The wizard's configuration, asked here only whether the input is paired. */
	static IConfigurationWithInputFileList config(boolean pairEnd) {
		// Any method other than isPairEnd returns null, so a call to one returning a primitive
		// would throw.
		return (IConfigurationWithInputFileList) Proxy.newProxyInstance(InputFilesJobCollectorTest.class.getClassLoader(),
				new Class<?>[] { IConfigurationWithInputFileList.class },
				(proxy, method, args) -> method.getName().equals("isPairEnd") ? pairEnd : null);
	}

	@Test
	void generateNamesGivesOneNamePerReadPair() {
		// The collector works without a second argument here; null is passed there and it is not
		// touched by these calls.
		InputFilesJobCollector job = new InputFilesJobCollector(config(true), null, false);
		// Pair-end input has one line per pair, holding two comma-separated paths.
		job.setValue(InputFilesJobCollector.INPUT_FASTQ_FILE,
				"/data/1NCELL_R1.large_intersect.fastq,/data/1NCELL_R2.large_intersect.fastq\n"
						+ "/data/2NCELL_R1.large_intersect.fastq,/data/2NCELL_R2.large_intersect.fastq\n"
						+ "/data/1TCELL_R1.large_intersect.fastq,/data/1TCELL_R2.large_intersect.fastq");

		job.generateNames();

		// Each pair gives one name, in input order; for example,
		// /data/1NCELL_R1.large_intersect.fastq gives 1NCELL.
		assertEquals("1NCELL\n2NCELL\n1TCELL", job.getValue(InputFilesJobCollector.INPUT_LIBRARY_NAMES));
	}

	@Test
	void generateNamesGivesBaseNamesForSingleReads() {
		InputFilesJobCollector job = new InputFilesJobCollector(config(false), null, false);
		job.setValue(InputFilesJobCollector.INPUT_FASTQ_FILE, "/data/liver_a.fastq\n/data/liver_b.fq");

		job.generateNames();

		// Single reads give each file's base name, with both .fastq and .fq removed.
		assertEquals("liver_a\nliver_b", job.getValue(InputFilesJobCollector.INPUT_LIBRARY_NAMES));
	}

	@Test
	void duplicateOrMissingLibraryNamesAreInvalid() {
		InputFilesJobCollector job = new InputFilesJobCollector(config(false), null, false);
		job.setValue(InputFilesJobCollector.INPUT_FASTQ_FILE, "/data/a.fastq\n/data/b.fastq");

		// The same name is used for two files.
		job.setValue(InputFilesJobCollector.INPUT_LIBRARY_NAMES, "liver\nliver");
		assertFalse(job.isValid());
		// One name is given for two files.
		job.setValue(InputFilesJobCollector.INPUT_LIBRARY_NAMES, "liver");
		assertFalse(job.isValid());
	}
}
