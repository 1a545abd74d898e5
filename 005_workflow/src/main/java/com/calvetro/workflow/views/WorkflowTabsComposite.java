/*
 * Shows a whole workflow as a form whose toolbar holds Run and Help actions. Below it sit a
 * collapsible section with the pipeline description, a workflow diagram and the selected job's
 * description, and a tab folder with one WorkflowJobClassicComposite per job. The composite
 * observes the workflow: update turns each notification into an SWT.Modify event carrying the
 * event type in its detail, and the Modify listener relayouts the tabs on a layout change.
 * Selecting a tab replaces the job description part. Run validates the pipeline configuration,
 * submits it through the workflow manager, and pushes a per-job validity map to the diagram. All
 * job composites are kept in cjobs for help toggling, validation and disposal.
 */
package com.calvetro.workflow.views;

import com.calvetro.workflow.WorkflowConstants;
import com.calvetro.commons.SharedImages;
import com.calvetro.workflow.IValidationResult;
import com.calvetro.workflow.Workflow;
import com.calvetro.workflow.WorkflowJob;
import com.calvetro.workflow.WorkflowStartupJob;
import com.calvetro.workflow.configuration.IPipelineConfiguration;
import com.calvetro.workflow.manager.IWorkflowManager;
import com.calvetro.workflow.ui.widgets.WorkflowVis;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Observable;
import java.util.Observer;

import org.eclipse.e4.core.contexts.IEclipseContext;
import org.eclipse.jface.action.Action;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.SWTException;
import org.eclipse.swt.events.DisposeEvent;
import org.eclipse.swt.events.DisposeListener;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.graphics.FontData;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.TabFolder;
import org.eclipse.swt.widgets.TabItem;
import org.eclipse.ui.forms.IFormColors;
import org.eclipse.ui.forms.events.ExpansionAdapter;
import org.eclipse.ui.forms.events.ExpansionEvent;
import org.eclipse.ui.forms.events.HyperlinkAdapter;
import org.eclipse.ui.forms.widgets.Form;
import org.eclipse.ui.forms.widgets.FormText;
import org.eclipse.ui.forms.widgets.FormToolkit;
import org.eclipse.ui.forms.widgets.Section;

public class WorkflowTabsComposite extends Composite implements Observer {


	static final int hIndent = 25;
	FormToolkit toolkit;
	Workflow workflow;
	int style;
	Composite parent;
	TabFolder upperFolder;
	IPipelineConfiguration basicConfig;
	Form detailsForm;
	private Composite mainBody;
	WorkflowVis preWorkflowVis;
	IWorkflowManager workflowManager;

	IEclipseContext cntx;
	Section jobDescriptionSection;
	Composite jobDescPart;
	private static final int MIN_WIDTH = 800;
	protected static final int MAX_WIDTH = 1000;

	public WorkflowTabsComposite(IWorkflowManager workflowManager,IPipelineConfiguration basicConfig, IEclipseContext cntx,
			Composite parent, int style) {

		super(parent, style);
		// The workflow comes from the configuration, so the configuration and the displayed
		// workflow stay the same object pair for this composite's lifetime.
		this.workflow = basicConfig.getWorkflow();
		this.basicConfig = basicConfig;
		this.style = style;
		this.parent = parent;
		this.workflowManager = workflowManager;
		this.cntx = cntx;
		// The toolkit creates the form, section and child widgets, and is disposed with this
		// composite.
		toolkit = new FormToolkit(this.getDisplay());

		this.setLayout(new FillLayout());
		workflow.bind(this);
		
		// workflow updates arrive as SWT.Modify events with the event type in detail
		this.addListener(SWT.Modify, new Listener() {
			@Override
			public void handleEvent(Event event) {
				System.out.println(event.detail);
				int eventType = event.detail;
				// Only the selected tab's control is relaid out, along with the folder itself;
				// hidden tabs are left as they are.
				if (eventType == WorkflowConstants.EVENT_LAYOUT_CHANGED) {
					System.out.println("EVENT_LAYOUT_CHANGED ");
					upperFolder.layout(true);
					for (TabItem item:upperFolder.getSelection()){
						if (item.getControl() instanceof Composite){
							(((Composite)item.getControl())).layout(true);
						}
					}
				}
			}
		});
		
		// Must come before the tab folder is created, because the folder is a child of the form
		// body and the section must occupy the first cell of that body's two-column grid. It also
		// creates jobDescPart, which the selection listener replaces.
		this.createFormAndSection(this);
		// The form body's children in order are section, blank label, tab folder and blank label.
		// With two columns this puts the section and the folder in column 1, and a narrow spacer
		// beside each.
		upperFolder = new TabFolder(detailsForm.getBody(), SWT.NONE);
		upperFolder.setForeground(this.getDisplay().getSystemColor(
				SWT.COLOR_LIST_FOREGROUND));
		upperFolder.setBackground(this.getDisplay().getSystemColor(
				SWT.COLOR_LIST_BACKGROUND));
		GridData gd = new GridData(GridData.FILL_BOTH);
		gd = new GridData(SWT.FILL, SWT.FILL, true, true);
		gd.horizontalIndent = hIndent;
		upperFolder.setLayoutData(gd);

		// Needs the folder and toolkit created above; it fills cjobs and stores each job as its
		// tab's data.
		this.renderWorkflowTabs();
		upperFolder.addSelectionListener(new SelectionListener() {

			@Override
			public void widgetSelected(SelectionEvent e) {
				TabItem[] items = upperFolder.getSelection();
				if (items.length > 0) {
					// The tab data is the WorkflowJob stored by renderWorkflowTabs.
					WorkflowJob selectedJob = (WorkflowJob) items[0]
							.getData();

					// The previous description part is discarded and rebuilt for the newly
					// selected job inside the section's client.
					if (!jobDescPart.isDisposed())
						jobDescPart.dispose();

					jobDescPart = toolkit
							.createComposite(((Composite) jobDescriptionSection
									.getClient()));
					GridData layoutData = new GridData(SWT.FILL, SWT.BEGINNING, true, false);
					// A width hint of 0 keeps the text's preferred width from widening the grid
					// column, while FILL with horizontal grab still lets it take the space
					// available.
					layoutData.widthHint = 0;
					layoutData.horizontalIndent = hIndent;
					jobDescPart.setLayoutData(layoutData);
					jobDescPart.setLayout(new GridLayout(1, false));
					WorkflowJobBasicComposite.addDescText(selectedJob,
							jobDescPart, toolkit);
					jobDescPart.redraw();
					jobDescriptionSection.layout(true);
					detailsForm.layout(true);
				}
			}

			@Override
			public void widgetDefaultSelected(SelectionEvent e) {

			}
		});

		Label blankLabel = toolkit.createLabel(detailsForm.getBody(), "");
		gd = new GridData(SWT.FILL, SWT.BEGINNING, false, false, 1,
				1);
		gd.widthHint = hIndent;
		blankLabel.setLayoutData(gd);

		// Observer removal is tied to the parent's disposal here, and dispose() also removes it.
		parent.addDisposeListener(new DisposeListener() {
			@Override
			public void widgetDisposed(DisposeEvent e) {
				workflow.deleteObserver(WorkflowTabsComposite.this);
			}
		});

		this.addDisposeListener(new DisposeListener() {
			@Override
			public void widgetDisposed(DisposeEvent e) {
				// Releases the resources the toolkit allocated in the constructor.
				toolkit.dispose();
			}
		});

	}

	/**
	 * The form body gets a two-column grid whose columns are not forced to equal width. The
	 * toolbar's Run action calls runPipeline, and its Help action toggles help text in every job
	 * composite.
	 */
	private void createFormAndSection(Composite parent) {
		detailsForm = toolkit.createForm(parent);
		detailsForm.setText(workflow.getMetadata().getName());
		detailsForm.addMessageHyperlinkListener(new HyperlinkAdapter());
		toolkit.decorateFormHeading(detailsForm);
		GridLayout layout = new GridLayout();
		layout.makeColumnsEqualWidth = false;
		layout.numColumns = 2;
		detailsForm.getBody().setLayout(layout);

		detailsForm.setImage(SharedImages.ACCEPT);
		detailsForm.getToolBarManager().add(new Action("Run") {
			{
				setImageDescriptor(SharedImages.RUNNING_DESC);
			}

			@Override
			public void run() {
				runPipeline();
			}
		});

		detailsForm.getToolBarManager().add(new Action("Help") {
			{
				setImageDescriptor(SharedImages.RUNNING_DESC);
				setImageDescriptor(SharedImages.HELP_DESC);

				setToolTipText("Toggle Help/Manual");
			}

			@Override
			public void run() {
				toggleVarHelpMsg();
			}
		});
		// Forces the toolbar to show the actions just added.
		detailsForm.getToolBarManager().update(true);
		mainBody = detailsForm.getBody();

		// The section and the blank spacer label fill the two cells of the body's first grid row.
		this.createDescSection();
		Label blankLabel = toolkit.createLabel(detailsForm.getBody(), "");
		GridData gridData = new GridData(SWT.FILL,
				SWT.BEGINNING, false, false, 1, 1);
		gridData.widthHint = hIndent;
		blankLabel.setLayoutData(gridData);


	}

	
	protected void toggleVarHelpMsg() {
		// Delegates to every job composite, whether or not its tab is selected.
		for (WorkflowJobBasicComposite cjob : cjobs) {
			cjob.toggleVarHelpMsg();
		}
	}

	/**
	 * The section client uses two columns: the description text goes in column 1 and the diagram
	 * in column 2, spanning two rows. jobDescPart then lands in column 1 of the second row, under
	 * the text.
	 */
	private void createDescSection() {

		jobDescriptionSection = toolkit.createSection(mainBody,
				Section.TITLE_BAR | Section.TWISTIE);
		jobDescriptionSection.setActiveToggleColor(toolkit.getHyperlinkGroup()
				.getActiveForeground());
		jobDescriptionSection.setToggleColor(toolkit.getColors().getColor(
				IFormColors.SEPARATOR));
		toolkit.createCompositeSeparator(jobDescriptionSection);

		jobDescriptionSection.setText("Overview");

		jobDescriptionSection.setExpanded(true);
		
		jobDescriptionSection.addExpansionListener(new ExpansionAdapter() {
			public void expansionStateChanged(ExpansionEvent e) {
			}
			
		});

		GridData gd = new GridData(GridData.FILL_BOTH);
		gd = new GridData(SWT.FILL, SWT.CENTER, true, false);
		gd.horizontalIndent = hIndent;
		jobDescriptionSection.setLayoutData(gd);

		Composite client = (Composite) jobDescriptionSection.getClient();
		
		// Any client already set on the section is disposed before a new one is built. An
		// SWTException raised during that disposal is printed and construction goes on.
		try {
			if (client != null && !client.isDisposed()) {
				client.dispose();
			}
		} catch (SWTException swtEx) {
			swtEx.printStackTrace();
		}

		client = toolkit.createComposite(jobDescriptionSection, SWT.NONE);
		GridLayout layout = new GridLayout();
		layout.numColumns = 2;
		client.setLayout(layout);

		// The description is plain text, so its markup characters are escaped to be shown as they are.
		String txt = String.valueOf(workflow.getMetadata().getDesc()).replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
		FormText ft = toolkit.createFormText(client, false);
		GridData layoutData = new GridData(SWT.FILL, SWT.BEGINNING, true, false);
		layoutData.widthHint = 0;
		layoutData.horizontalIndent = hIndent;
		ft.setLayoutData(layoutData);
		// With parseTags true, the escaped description is parsed as markup together with the
		// surrounding tags.
		ft.setText(
				"<form><p><b>Pipeline Description :</b><br></br>   "+txt + "</p></form>", true, false);
		FontData fontdata = ft.getFont().getFontData()[0];
		// The 12-point font is a new resource, so it is disposed together with the FormText.
		fontdata.setHeight(12);
		final Font font = new Font(this.getDisplay(), fontdata);
		ft.setFont(font);
		ft.addDisposeListener(new DisposeListener() {
			@Override
			public void widgetDisposed(DisposeEvent e) {
				font.dispose();
			}
		});
		
		preWorkflowVis = new WorkflowVis(client, SWT.BORDER,workflowManager);
		// A vertical span of 2 lets the 350 by 250 diagram sit beside both the pipeline
		// description and the job description part.
		layoutData = new GridData(SWT.FILL, SWT.BEGINNING, false, false, 1, 2);
		layoutData.widthHint = 350;
		layoutData.heightHint = 250;
		
		layoutData.horizontalIndent = hIndent;
		preWorkflowVis.setLayoutData(layoutData);

		jobDescriptionSection.setClient(client);
		jobDescriptionSection.layout(true);
		// The workflow is handed to the diagram only after the client has been set on the section
		// and laid out.
		preWorkflowVis.setWorkflow(workflow,false);

		preWorkflowVis.addSelectionListener(new SelectionListener() {

			@Override
			public void widgetSelected(SelectionEvent e) {
			};

			@Override
			public void widgetDefaultSelected(SelectionEvent e) {
			}
		});

		// Starts empty; the tab selection listener disposes it and builds a new one for the
		// selected job.
		jobDescPart = toolkit.createComposite(client);
		layoutData = new GridData(SWT.FILL, SWT.BEGINNING, true, false);
		layoutData.widthHint = 0;
		layoutData.horizontalIndent = hIndent;
		jobDescPart.setLayoutData(layoutData);
		jobDescPart.setLayout(new GridLayout(1, false));

	}

	/**
	 * Populated once by renderWorkflowTabs, in the same order as the workflow's jobs and tabs.
	 */
	List<WorkflowJobBasicComposite> cjobs = new ArrayList<>();
	private void renderWorkflowTabs() {
		List<WorkflowJob> jobs = workflow.getAllJobs();
		for (WorkflowJob job : jobs) {
			TabItem item1 = new TabItem(upperFolder, SWT.NONE);
			// The startup job gets a fixed tab title and tooltip; every other job is labelled with
			// its friendly name.
			if (job instanceof WorkflowStartupJob) {
				item1.setText("Pipeline Configuration");
				item1.setToolTipText("Configure and edit most of the required input and optional parameters of the pipeline.");
			} else {
				item1.setText(job.getFriendlyName());
				item1.setToolTipText("Configure and edit specific input and optional parameters to "
						+ job.getFriendlyName() + " job.");
			}
			WorkflowJobBasicComposite jobComposite = new WorkflowJobClassicComposite(workflowManager, job, upperFolder, SWT.NONE,
					toolkit, false,false);
			cjobs.add(jobComposite);
			item1.setData(job);
			item1.setControl(jobComposite);
		}

	}
	
	/**
	 * A disposed composite removes itself from the observable and ignores the notification.
	 * Otherwise arg must be an Integer; it is forwarded as the detail of a Modify event, which the
	 * constructor's listener handles.
	 */
	@Override
	public void update(Observable o, Object arg) {
		System.out.print("update in WorkflowTabsComposite");
		if (this.isDisposed()) {
			System.out.print("update isDisposed in WorkflowTabsComposite");
			o.deleteObserver(this);
			return;
		} 
		Event e  = new Event();
		e.detail = ((Integer) arg);
		this.notifyListeners(SWT.Modify, e );
	}
	
	@Override
	public void dispose() {
		System.out.print("dispose in WorkflowTabsComposite");
		// The job composites are children of the folder, so they are normally already disposed by
		// this point, and the isDisposed check skips them.
		this.upperFolder.dispose();
		for (WorkflowJobBasicComposite cjob : cjobs) {
			if (!cjob.isDisposed())
				cjob.dispose();
		}
		workflow.deleteObserver(this);
		super.dispose();
	}
	
	/**
	 * Local validation runs first, and submission is attempted only when it passes. Each branch
	 * then sends the diagram a map from job to validity; because the map is passed after each
	 * entry is added, the last call carries every job.
	 */
	public  void runPipeline() {
		HashMap<WorkflowJob, Boolean> valids = new HashMap<WorkflowJob, Boolean>();
		if (!this.validate()) {
			MessageDialog.openWarning(parent.getShell(),
					"Invalid Configuration", validMsg);
			for (WorkflowJobBasicComposite cjob : cjobs) {
				boolean isValid = cjob.checkValidation();
				valids.put(cjob.getWorkflowJob(), isValid);
				this.preWorkflowVis.setValidationStatus(valids);
			}
			return;
		}

		IValidationResult result = workflowManager.submitPipeline(basicConfig);
		if (result.isOK()) {
			for (WorkflowJobBasicComposite cjob : cjobs) {
				boolean isValid = true;
				// A successful submission marks every job valid without running its own check.
				valids.put(cjob.getWorkflowJob(), isValid);
				this.preWorkflowVis.setValidationStatus(valids);
			}
			MessageDialog
					.openInformation(
							parent.getShell(),
							"Submission Successful.",
							"Pipeline has been submitted to the server. You Can track it's progress from the Sumbission History.");
		} else {
			MessageDialog.openWarning(this.parent.getShell(),
					"Configuration  Error.",
					"Please revise your configuration. " + result.getMessage());

			// On a submission failure each job composite is re-checked, so the diagram shows which
			// jobs fail.
			for (WorkflowJobBasicComposite cjob : cjobs) {
				boolean isValid = cjob.checkValidation();
				valids.put(cjob.getWorkflowJob(), isValid);
				this.preWorkflowVis.setValidationStatus(valids);
			}
		}
	}
	
	/**
	 * Written by validate and read by runPipeline, which shows validMsg in its warning dialog.
	 */
	boolean isValid = true;
	String validMsg = "";

	/**
	 * feedWorkflow is always called before the configuration is validated. The flag is reset to
	 * true just beforehand, so the validation always runs, and validMsg is left empty when the
	 * result is OK.
	 */
	protected boolean validate() {
		basicConfig.feedWorkflow();
		isValid = true;
		validMsg = "";
		if (isValid) {
			IValidationResult validationResult = basicConfig.validate();
			if (!validationResult.isOK()) {
				isValid = false;
				validMsg = validationResult.getMessage();
			}
		}

		return isValid;
	}
}
