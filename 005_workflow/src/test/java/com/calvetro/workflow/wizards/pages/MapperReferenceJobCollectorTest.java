package com.calvetro.workflow.wizards.pages;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.calvetro.workflow.RapUiSession;
import com.calvetro.workflow.Workflow;
import com.calvetro.workflow.configuration.IConfigurationWithReference;

import java.lang.reflect.Proxy;
import java.nio.file.Path;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;
import org.junit.jupiter.api.io.TempDir;
import org.junit.jupiter.params.ParameterizedTest;
import org.junit.jupiter.params.provider.CsvSource;

class MapperReferenceJobCollectorTest {

	/** The collector writes to an SWT label, so each case runs in a RAP UI session of its own. */
	@TempDir
	Path webContext;

	@ParameterizedTest
	@CsvSource({
			// Bowtie2 index files carry two suffixes over the index base
			"/data/ref/genome.1.bt2, /data/ref/genome, Bowtie2",
			// Hisat2 reverse files carry a third one
			"/data/ref/genome.rev.1.ht2, /data/ref/genome, hisat2",
			// BWA files carry one
			"/data/ref/genome.fa.amb, /data/ref/genome.fa, bwa",
			// anything else is kept as it is, with no mapper
			"/data/ref/genome.fa, /data/ref/genome.fa, ''" })
	void indexFileGivesTheBaseOfItsIndexSetAndTheMapper(String file, String base, String mapper) throws Throwable {
		Workflow workflow = new Workflow();
		IConfigurationWithReference config = (IConfigurationWithReference) Proxy.newProxyInstance(
				getClass().getClassLoader(), new Class<?>[] { IConfigurationWithReference.class },
				(proxy, method, args) -> method.getName().equals("getWorkflow") ? workflow
						: method.getReturnType() == boolean.class ? false : null);
		RapUiSession.run(webContext, () -> {
			Label infoLabel = new Label(Display.getCurrent().getShells()[0], SWT.NONE);
			MapperReferenceJobCollector job = new MapperReferenceJobCollector(config, infoLabel, null);

			assertEquals(base, job.notifyVarValueChanging(MapperReferenceJobCollector.INPUT_INDEX_FILE, file));
			assertEquals(mapper, job.getValue(MapperReferenceJobCollector.INPUT_INDEX_MAPPER));
		});
	}
}
