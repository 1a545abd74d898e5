/*
 * Three rows are built from the configuration: a read-only pipeline description, an editable name
 * and a read-only folder with a browse button. Editing the name and choosing a folder both call
 * validate. onPageDisplay reloads both values from the configuration, and setWorkflowConfiguration
 * must supply that configuration before the controls are built.
 */
package com.calvetro.workflow.wizards.pages;

import com.calvetro.ui.v2.ftpexplorer.FTPSelectDialog;
import com.calvetro.workflow.WorkflowConstants;
import com.calvetro.workflow.configuration.IPipelineConfiguration;

import org.eclipse.e4.core.contexts.ContextInjectionFactory;
import org.eclipse.e4.core.contexts.EclipseContextFactory;
import org.eclipse.e4.core.contexts.IEclipseContext;
import org.eclipse.e4.core.di.annotations.Creatable;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.Text;

/**
 * First wizard page, where the user sets the project name and the remote output folder. Both are
 * held in wfName and wfPath and checked by validate; a chosen folder is also set in the pipeline.
 */
@Creatable
public class WelcomePage extends WorkflowWizardPage {

	/**
	 * Hold the current values that validate checks, kept apart from the text fields, so a
	 * cancelled or empty folder choice shows up as null.
	 */
	String wfName = null;
	String wfPath = null;
	private Composite container;
	private Text inputWfNameField;
	private Text inputWfPathField;

	public WelcomePage() {
		super("Basic Pipeline configration");
		setTitle("Basic Pipeline Configration");
		setDescription("Setup Pipeline name and location");
	}

	@Override
	public void onCreatePageControl(Composite container) {
		Composite row = createRow(container);
		Label inputFieldLabel = new Label(row, SWT.NONE);
		GridData layoutData = new GridData(SWT.FILL, SWT.BEGINNING, false, false, 3, 1);
		layoutData.widthHint = 500;
		inputFieldLabel.setLayoutData(layoutData);
		inputFieldLabel.setFont(boldFont11);
		inputFieldLabel.setText("Selected Pipeline/workflow Description:");

		Text selectedPipelineInfo = new Text(row, SWT.BORDER | SWT.WRAP | SWT.READ_ONLY);
		layoutData = new GridData(SWT.FILL, SWT.BEGINNING, true, false, 3, 1);
		layoutData.horizontalIndent = 50;
		layoutData.widthHint = 500;
		selectedPipelineInfo.setLayoutData(layoutData);
		selectedPipelineInfo.setText(wfConfig.getWorkflowDesc());

		Composite row1 = createRow(container);
		Label inputFieldLabel1 = new Label(row1, SWT.NONE);
		GridData layoutData1 = new GridData(SWT.FILL, SWT.BEGINNING, false, false, 3, 1);
		layoutData1.widthHint = 500;
		inputFieldLabel1.setLayoutData(layoutData1);
		inputFieldLabel1.setText("Pipeline/Workflow name : ");
		inputFieldLabel1.setFont(boldFont11);
		inputFieldLabel1.setToolTipText("Give a custom name to your Pipeline/Workflow.");

		inputWfNameField = new Text(row1, SWT.BORDER | SWT.SINGLE);
		layoutData1 = new GridData(SWT.FILL, SWT.BEGINNING, false, false, 2, 1);
		layoutData1.widthHint = 500;
		layoutData1.horizontalIndent = 50;
		inputWfNameField.setLayoutData(layoutData1);
		wfName = wfConfig.getPojectName();
		inputWfNameField.setMessage("Give a custom name to your Pipeline/Workflow.");
		inputWfNameField.setToolTipText("Give a custom name to your Pipeline/Workflow.");

		// Filled before the Modify listener is added, so the initial text does not trigger
		// validation.
		inputWfNameField.setText(wfName);
		inputWfNameField.addListener(SWT.Modify, new Listener() {
			long lastTimeUpdate = 0;

			@Override
			public void handleEvent(Event event) {
				// Each keystroke copies the text and revalidates, which also writes the name into
				// the configuration.
				wfName = inputWfNameField.getText();
				validate();

			}
		});

		Composite row2 = createRow(container);
		Label inputFieldLabel2 = new Label(row2, SWT.NONE);
		GridData layoutData2 = new GridData(SWT.FILL, SWT.BEGINNING, false, false, 3, 1);
		layoutData2.widthHint = 500;
		inputFieldLabel2.setLayoutData(layoutData2);
		inputFieldLabel2.setText("Select Output Folder ");
		inputFieldLabel2.setFont(boldFont11);
		inputFieldLabel2.setToolTipText("Folder where Pipeline/Workflow outputs are stored in remote server.");

		inputWfPathField = new Text(row2,  SWT.BORDER | SWT.SINGLE | SWT.READ_ONLY );
		layoutData2 = new GridData(SWT.FILL, SWT.CENTER, false, false, 2, 1);
		layoutData2.widthHint = 500;
		layoutData2.horizontalIndent = 50;
		inputWfPathField.setLayoutData(layoutData2);
		inputWfPathField.setMessage("Select Folder");
		inputWfPathField.setToolTipText("Select Folder.");
		wfPath = wfConfig.getProjectFolder();
		inputWfPathField.setText(wfPath);

		Button selectPipeline = new Button(row2, SWT.PUSH);
		selectPipeline.setText("Browse/Select");
		selectPipeline.setLayoutData(new GridData(SWT.LEFT, SWT.CENTER, false, false));
		selectPipeline.addSelectionListener(new SelectionListener() {

			@Override
			public void widgetSelected(SelectionEvent e) {
				// The dialog gets a child context whose parent is the page's context, so injection
				// can resolve from it; the child context is disposed once the selection has been
				// read.
				IEclipseContext dialogContext = EclipseContextFactory.create(FTPSelectDialog.class.getName());
				dialogContext.setParent(cntx);
				FTPSelectDialog dialog = ContextInjectionFactory.make(FTPSelectDialog.class, dialogContext);
				dialog.open();
				wfPath = dialog.getSelectedFile();
				// When no folder is chosen, wfPath stays null, the field is cleared and validate
				// reports the missing folder. The startup job's output folder is left as it was.
				if (wfPath == null) {
					inputWfPathField.setText("");
				} else {
					inputWfPathField.setText(wfPath);
					// the chosen folder becomes the pipeline's output folder, which feedWorkflow reads
					wfConfig.getWorkflow().getStartupJob().setValue(WorkflowConstants.INPUT_OUTPUT_FOLDER, wfPath);
				}
				dialogContext.dispose();
				validate();

			}

			@Override
			public void widgetDefaultSelected(SelectionEvent e) {

			}
		});

	}

	@Override
	protected void validate() {
		setErrorMessage(null);
		boolean isValid = true;
		String validMsg;
		if (wfName == null || wfName.isEmpty()) {
			validMsg = "Pipeline Name is missing";
			setErrorMessage(validMsg);
			isValid = false;
		}  else {
			// The name is stored in the configuration before the catalog check, so the check sees
			// the new name. The name stays stored even when it is rejected as a duplicate.
			wfConfig.setProjectName(wfName);
			if (!workflowManager.getWorkflowCatalog().checkExperimentConfigurationName(wfConfig)) {
				isValid = false;
				validMsg = "There is a project with the same name , Please change the name.";
				setErrorMessage(validMsg);

			}
		}
		if (wfPath == null || wfPath.isEmpty()) {
			validMsg = "Pipeline Folder is missing";
			setErrorMessage(validMsg);
			isValid = false;
		}
		if (isValid) {
			setPageComplete(true);
		} else {
			setPageComplete(false);
		}
	}

	/**
	 * Must be called before onCreatePageControl, which reads wfConfig to fill the description,
	 * name and folder.
	 */
	public void setWorkflowConfiguration(IPipelineConfiguration workflowConfiguretion) {
		this.wfConfig = workflowConfiguretion;
	}

	@Override
	public void onPageDisplay() {
		wfName = wfConfig.getPojectName();
		wfPath = wfConfig.getProjectFolder();
		// setText on the name field fires its Modify listener, so showing the page also runs
		// validate.
		inputWfNameField.setText(wfName);
		inputWfPathField.setText(wfPath);
	}

}
