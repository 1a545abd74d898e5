/*
 * Lets the user pick input FASTQ files and optional library names, and copies them into the
 * pipeline configuration. An InputFilesJobCollector holds the values and is shown through a
 * WorkflowJobPlainComposite; its observer notifications trigger validate(), which moves valid
 * values into the configuration. onPageDisplay runs the other way, loading the configuration's
 * files and names back into the collector's variables, so it needs onCreatePageControl to have run
 * first.
 */
package com.calvetro.workflow.wizards.pages;

import com.calvetro.commons.model.DropManager;
import com.calvetro.workflow.configuration.IConfigurationWithInputFileList;
import com.calvetro.workflow.variables.FileListVariable;
import com.calvetro.workflow.variables.StringsJobVariable;
import com.calvetro.workflow.views.WorkflowJobPlainComposite;

import java.util.Observable;
import java.util.Observer;

import org.eclipse.core.runtime.Assert;
import org.eclipse.e4.core.di.annotations.Creatable;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.List;

@Creatable
public class InputFilePage extends WorkflowFTPWizardPage {

	static final int LIST_WIDTH = 500;
	static final int LIST_HEIGHT = 200;
	static final int BTN_WIDTH = 150;
	List firstList;
	DropManager firstListDM;
	static final String TITLE = "Select All input Fastq Files";
	InputFilesJobCollector refJobCollector;

	public InputFilePage() {
		super(TITLE);
		setTitle(TITLE);
		setDescription(
				"Here you can select all your input files from the remote host. Later you can make more configration on the input file.");

	}

	@Override
	public void onCreatePageControl(Composite container) {
		Assert.isLegal(wfConfig instanceof IConfigurationWithInputFileList);
		IConfigurationWithInputFileList wfConfigWithInput = (IConfigurationWithInputFileList) wfConfig;

		Label infoLabel = new Label(container, SWT.NONE);
		infoLabel.setForeground(container.getDisplay().getSystemColor(SWT.COLOR_BLUE));
		infoLabel.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, false));

		refJobCollector = new InputFilesJobCollector((IConfigurationWithInputFileList) wfConfig, infoLabel, false);
		new WorkflowJobPlainComposite(workflowManager, refJobCollector, container, SWT.NONE);

		refJobCollector.addObserver(new Observer() {
			@Override
			public void update(Observable observable, Object data) {
				// Notifications whose data equals the Integer 400 are ignored; every other one
				// revalidates the page.
				if (data.equals(400)) {
					return;
				}
				validate();

			}

		});

	}

	@Override
	protected void validate() {
		setErrorMessage(null);
		// The page stays incomplete unless the collector is valid and every value below is stored.
		setPageComplete(false);
		IConfigurationWithInputFileList wfConfigWithInputFileList = (IConfigurationWithInputFileList) wfConfig;
		if (refJobCollector.isValid()) {
			// Column 0 holds the first-read files and column 1 the second-read files, one entry
			// per input line.
			String[][] filesValue = InputFilesJobCollector
					.getPairList(refJobCollector.getValue(InputFilesJobCollector.INPUT_FASTQ_FILE));
			// User may or may not give library name
			String[] library = InputFilesJobCollector
					.getList(refJobCollector.getValue(InputFilesJobCollector.INPUT_LIBRARY_NAMES));
			if (library.length == 0) {
				// Example: with single-end file "s1.fastq" and no names typed, the library name
				// becomes "s1".
				library = refJobCollector.getDefaulLibraryNames();
			}
			if (wfConfigWithInputFileList.isPairEnd()) {
				wfConfigWithInputFileList.setInputFiles(filesValue[0], new String[][] { filesValue[1] });
			} else {
				// Single-end data is stored with an empty second-file array.
				wfConfigWithInputFileList.setInputFiles(filesValue[0], new String[0][]);
			}
			wfConfigWithInputFileList.setLibrary(library);
			setPageComplete(true);

		} else {
			setErrorMessage(refJobCollector.getFirstErrorMsg());
		}

	}

	@Override
	public void onPageDisplay() {
		IConfigurationWithInputFileList wfConfigWithInputFileList = (IConfigurationWithInputFileList) wfConfig;
		StringsJobVariable libraryVariable = (StringsJobVariable) refJobCollector
				.getVariable(InputFilesJobCollector.INPUT_LIBRARY_NAMES);
		FileListVariable fileVariable = (FileListVariable) refJobCollector
				.getVariable(InputFilesJobCollector.INPUT_FASTQ_FILE);
		libraryVariable.setValue(wfConfigWithInputFileList.getLibrary());
		if (wfConfigWithInputFileList.isPairEnd()) {
			// Both lists are set for paired-end data so each line shows its pair again.
			fileVariable.setValue(wfConfigWithInputFileList.getInputFiles1(),
					wfConfigWithInputFileList.getInputFiles2());
		} else {
			fileVariable.setValue(wfConfigWithInputFileList.getInputFiles1());
		}

	}

}
