/*
 * Builds a form-based editor for one workflow job: a vertical sash holds a help viewer, a
 * search-result viewer and a scrolled form, and a toggleable quick-search bar sits below the sash.
 * The form shows collapsible Overview, Inputs and Options sections plus reference and link groups,
 * and each variable is rendered by a VariableComposite. setupVariables sorts the job's variables
 * into basic and grouped collections once, and createInputGroup and createOptionsGroup turn them
 * into widgets. The composite observes the WorkflowJob, rebuilding inputs or refreshing the scroll
 * size on job events, and its Run action submits the job through the IWorkflowManager and reports
 * the validation result in the form header and dialogs.
 */
package com.calvetro.workflow.views;

import com.calvetro.workflow.WorkflowConstants;
import com.calvetro.commons.SharedImages;
import com.calvetro.users.UserManager;
import com.calvetro.utils.StringUtils;
import com.calvetro.workflow.IValidationResult;
import com.calvetro.workflow.IWorkflowJobComposite;
import com.calvetro.workflow.VariableControl;
import com.calvetro.workflow.WorkflowJob;
import com.calvetro.workflow.descriptors.JobLink;
import com.calvetro.workflow.descriptors.Publication;
import com.calvetro.workflow.descriptors.VariableDescriptor;
import com.calvetro.workflow.descriptors.VariableDescriptor.VariableRole;
import com.calvetro.workflow.manager.IWorkflowManager;
import com.calvetro.workflow.ui.variables.VariableComposite;
import com.calvetro.workflow.variables.JobVariable;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Observable;
import java.util.Observer;

import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.MultiStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.jface.action.Action;
import org.eclipse.jface.dialogs.ErrorDialog;
import org.eclipse.jface.dialogs.IMessageProvider;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.rap.rwt.RWT;
import org.eclipse.rap.rwt.client.service.UrlLauncher;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.SashForm;
import org.eclipse.swt.custom.ScrolledComposite;
import org.eclipse.swt.events.DisposeEvent;
import org.eclipse.swt.events.DisposeListener;
import org.eclipse.swt.events.ExpandEvent;
import org.eclipse.swt.events.ExpandListener;
import org.eclipse.swt.events.FocusEvent;
import org.eclipse.swt.events.FocusListener;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.graphics.FontData;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Link;
import org.eclipse.swt.widgets.Text;
import org.eclipse.swt.widgets.ToolBar;
import org.eclipse.ui.forms.IFormColors;
import org.eclipse.ui.forms.events.ExpansionAdapter;
import org.eclipse.ui.forms.events.ExpansionEvent;
import org.eclipse.ui.forms.events.HyperlinkAdapter;
import org.eclipse.ui.forms.widgets.Form;
import org.eclipse.ui.forms.widgets.FormToolkit;
import org.eclipse.ui.forms.widgets.Section;

/**
 * Acts as both the job view and the IWorkflowJobComposite that each VariableComposite is created
 * with, so variable controls can register themselves, ask for help and read the job through this
 * instance.
 */
public class WorkflowJobBasicComposite extends Composite implements IWorkflowJobComposite {

	/**
	 * Either supplied by the caller or created in the constructor; only a toolkit created here is
	 * disposed with this composite.
	 */
	FormToolkit toolkit;
	
	/**
	 * Used as the minimum width of the description label and of the reference and link groups.
	 */
	private static final int MIN_WIDTH = 600;
	protected static final int MAX_WIDTH = 800;
	
	static final int hIndent = 25;
	static final int vIndent = 10;
		
	
	WorkflowJob workflowJob;
	ScrolledComposite jobScrolledComposite;
	
	Form detailsForm;
	Label jobDesclabel = null;
	ExpandListener exListener;
	/**
	 * Read once in the constructor, so it must already be false when the constructor runs to hide
	 * the search bar; subclass field initializers only run after this constructor returns.
	 */
	protected boolean SHOW_SEARCH = true;
	private SashForm topForm;
	
	Composite searchInerControls;
	/**
	 * Requested by the caller, but forced to false in createDetailsViewFormControls when the job
	 * description is empty, and later code relies on that adjusted value.
	 */
	boolean createdesc=true;
	/**
	 * When false, the form header gets no Run or Help toolbar actions, so running the job and
	 * toggling help are left to the caller.
	 */
	boolean addToolbar=true;

	IWorkflowManager workflowManager;
	
	Composite mainBody;
	
	/**
	 * The Options section exists only when the job descriptor reports options, and the description
	 * section only when createdesc stays true.
	 */
	Section jobDescriptionSection; 
	Section jobInputSection;
	Section jobOptionSection;
	
	/**
	 * Build order matters: the job must be bound before the form is created because section titles
	 * and contents read it, and Init needs the section clients that createDetailsViewFormControls
	 * builds.
	 */
	public WorkflowJobBasicComposite(IWorkflowManager workflowManager, WorkflowJob job, Composite parent, int style, FormToolkit toolkit, boolean createdesc, boolean addToolbar) { 
		super(parent, style);	
		// A toolkit created here is owned by this composite and disposed with it; a passed-in
		// toolkit stays the caller's to dispose.
		if (toolkit == null) {
			toolkit = new FormToolkit(getDisplay());
			final FormToolkit ownToolkit = toolkit;
			addDisposeListener(new DisposeListener() {
				
				@Override
				public void widgetDisposed(DisposeEvent e) {
					ownToolkit.dispose();
				}
			});
		}
		this.createdesc = createdesc;
		this.addToolbar = addToolbar;
		this.toolkit = toolkit;
		// Registers this composite as an observer of the job, so update() can be called for this
		// job from here on.
		bindWorkflowJob(job);
        this.workflowManager = workflowManager;

		// Child composites and variable groups are created with this field, so they use SWT.NONE
		// rather than the style passed to the constructor.
		this.style=SWT.NONE;

 		setLayout(new GridLayout(1, false));
		
 		// The sash panes come in creation order: help viewer, search viewer, then the job form
 		// pane created below.
 		topForm = new SashForm(this,SWT.VERTICAL|SWT.SMOOTH);
 		
 		helpViewer = new VariableHelpViewer(topForm);
 		searchViewer = new VariableSearchViewer(topForm);
 		GridData  layoutData = new GridData(SWT.FILL, SWT.FILL, true, true);
 		topForm.setLayoutData(layoutData);

 		// The search bar is a direct child of this composite, so in its one-column grid it sits
 		// below the sash form.
 		if (SHOW_SEARCH)
 			renderSearchControl();

 		Composite jobPartinSashFrom = new Composite(topForm, SWT.NONE);
 		jobPartinSashFrom.setLayout(new FillLayout());
		
 		createDetailsViewFormControls(jobPartinSashFrom);
 		
 		topForm.setForeground(null);
 		topForm.setForeground(getDisplay().getSystemColor(SWT.COLOR_LIST_FOREGROUND));
 		// Must follow createDetailsViewFormControls because it fills the Inputs and Options
 		// section clients created there.
 		Init();

		// Set the minimum size
		jobScrolledComposite.setMinSize(mainBody.computeSize(SWT.DEFAULT, SWT.DEFAULT));
		// Set the content of the scrolled composite to be the main body
		jobScrolledComposite.setContent(mainBody);
		jobScrolledComposite.setExpandVertical(true);
		jobScrolledComposite.setExpandHorizontal(true);
		jobScrolledComposite.setAlwaysShowScrollBars(true);

		// The observer is removed when the parent is disposed, not when this composite is, so the
		// job stops notifying a view whose parent is gone.
		final Observer thisC = this;
		parent.addDisposeListener(new DisposeListener() {
			
			@Override
			public void widgetDisposed(DisposeEvent e) {
		    	workflowJob.deleteObserver(thisC);

			}
		});
		
		refreshLayout();
		
	}

	/**
	 * Uses a private toolkit and asks for both the description section and the header toolbar.
	 */
	public WorkflowJobBasicComposite(IWorkflowManager workflowManager, WorkflowJob job, Composite parent, int style) { 
		this(workflowManager, job,parent,style,null,true,true);
	}

	/**
	 * Fills the two-column mainBody in rows: each section goes in the first column and addBlack
	 * puts a 25-pixel spacer in the second, which keeps every section on its own row.
	 */
	private void createDetailsViewFormControls(Composite topForm) {
		detailsForm = toolkit.createForm(topForm);

		
 		detailsForm.setText(workflowJob.getFriendlyName());
 		
 		detailsForm.addMessageHyperlinkListener(new HyperlinkAdapter());

		toolkit.decorateFormHeading(detailsForm);

 		detailsForm.getBody().setLayout(new FillLayout());

 		
				
		jobScrolledComposite = new ScrolledComposite(detailsForm.getBody(), SWT.V_SCROLL | SWT.H_SCROLL);
		jobScrolledComposite.setExpandVertical(true);
		jobScrolledComposite.setExpandHorizontal(true);
		jobScrolledComposite.setAlwaysShowScrollBars(true);

		mainBody = toolkit.createComposite(jobScrolledComposite);
		
		mainBody.setLayout(new GridLayout(2, false));
		
		String descTxt = workflowJob.getJobDesc().getDesc();
		// An empty or missing description disables the Overview section whatever the caller asked
		// for.
		if (StringUtils.isEmpty(descTxt))
			createdesc=false;
		
		Section descSec = null;
		
		if (createdesc) {
			descSec=createDescSection();
			addBlack();
		}
		
		Section inputSection  = createBodySection();
		addBlack();
		
		if (createdesc) {
			// Matches the description spacing to the height difference that the Inputs toolbar
			// adds to its title bar, so the section headings line up.
			descSec.descriptionVerticalSpacing = inputSection.getTextClientHeightDifference();
		}
		// The same hasOptions test guards Init, which expects jobOptionSection to exist exactly
		// when this block ran.
		if (workflowJob.getJobDesc().hasOptions()) {
			Section s3 = createOptionSection();
			s3.descriptionVerticalSpacing = inputSection.getTextClientHeightDifference();
			addBlack();
		}

		addBlack();
		addBlack();
		
		// Reference and link groups are appended after the sections; the helper may add zero, one
		// or two groups depending on the descriptor.
		renderRefSection(workflowJob, mainBody,toolkit);
		
		addBlack();
		
 		detailsForm.setImage(SharedImages.ACCEPT);
 		
 		// Run submits through runJob and Help flips inline help on every registered variable
 		// control.
 		if (addToolbar) {
 			detailsForm.getToolBarManager().add(new Action("Run") 
 			{
 				{ 
 					setImageDescriptor(SharedImages.RUNNING_DESC);
 				}

 				@Override 
 				public void run() {
 					
 					runJob();

 				}
 			});
 			
 			detailsForm.getToolBarManager().add(new Action("Help") 
 			{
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
 			
			// Forces the header toolbar to rebuild so the added actions appear.
			detailsForm.getToolBarManager().update(true);
 		}
		refreshLayout();
		
	}


	
	/**
	 * Creates the collapsible Overview section; expanding or collapsing it recomputes the scroll
	 * size so the scrollbars follow the new content height.
	 */
	private Section createDescSection() {
		
		jobDescriptionSection = toolkit.createSection( mainBody, Section.TITLE_BAR | Section.TWISTIE );
		jobDescriptionSection.setActiveToggleColor(toolkit.getHyperlinkGroup().getActiveForeground());
		jobDescriptionSection.setToggleColor(toolkit.getColors().getColor(IFormColors.SEPARATOR));
		toolkit.createCompositeSeparator(jobDescriptionSection);
		
		jobDescriptionSection.setText("Overview");
		jobDescriptionSection.setExpanded(true);
		jobDescriptionSection.addExpansionListener(new ExpansionAdapter() {
			public void expansionStateChanged(ExpansionEvent e) {
				refreshLayout();
			}
		});
		GridData gd = new GridData(GridData.FILL_BOTH);
		gd = new GridData(SWT.FILL, SWT.CENTER, true, false);
    	gd.horizontalIndent=25;
		jobDescriptionSection.setLayoutData(gd);
		Composite client = (Composite) jobDescriptionSection.getClient();
		// Any client already set on the section is disposed first so it holds exactly one client;
		// an SWTException from that disposal is printed and construction goes on.
		try {
			if(client != null && !client.isDisposed()) {
				client.dispose();
			}
		}
		catch(org.eclipse.swt.SWTException swtEx) {
			swtEx.printStackTrace();
		}
		
		client = toolkit.createComposite(jobDescriptionSection, SWT.NONE);
		GridLayout layout = new GridLayout();
		layout.numColumns = 1;
		client.setLayout(layout);
		addDescText(workflowJob, client, toolkit);
		
		jobDescriptionSection.setClient(client);
		jobDescriptionSection.layout(true);
		return jobDescriptionSection;
	}

	/**
	 * Static so other views can render the same description label into their own parent with their
	 * own toolkit.
	 */
	public static void addDescText(WorkflowJob workflowJob,
			Composite parent, FormToolkit toolkit) {
		String txt = workflowJob.getJobDesc().getDesc();
		Label ft=toolkit.createLabel(parent, "", SWT.WRAP);
		
		GridData layoutData = new GridData(SWT.FILL, SWT.BEGINNING, true, false);
		// A zero width hint together with horizontal fill and grab makes the label take the column
		// width and wrap, instead of asking for the width of its whole text on one line.
		layoutData.widthHint=0;
		layoutData.horizontalIndent = 25;
		ft.setLayoutData(layoutData);		
		ft.setText(txt);
	
		// Derives a 12-point font from the label's current font; since this Font is created here,
		// it is disposed together with the label.
		FontData fontdata = ft.getFont().getFontData()[0];
		fontdata.setHeight(12); 
		final Font font = new Font(parent.getDisplay(),fontdata);
		ft.setFont(font);
		ft.addDisposeListener(new DisposeListener() {
			
			@Override
			public void widgetDisposed(DisposeEvent e) {
				font.dispose();
			}
		});
	}
	
	/**
	 * Builds the Inputs section shell; its client is filled later by createInputGroup and rebuilt
	 * on visibility events.
	 */
	private Section createBodySection() {
		jobInputSection = toolkit.createSection(mainBody, Section.TITLE_BAR | Section.TWISTIE);
		jobInputSection.setActiveToggleColor(toolkit.getHyperlinkGroup().getActiveForeground());
		jobInputSection.setToggleColor(toolkit.getColors().getColor(IFormColors.SEPARATOR));
		toolkit.createCompositeSeparator(jobInputSection);
		
		jobInputSection.setText("Inputs");
		jobInputSection.setExpanded(true);
		jobInputSection.addExpansionListener(new ExpansionAdapter() {
			public void expansionStateChanged(ExpansionEvent e) {
				refreshLayout();
			}
		});
		
		// The empty toolbar as text client gives this title bar a different height, which the
		// other sections copy through getTextClientHeightDifference.
		ToolBar tbar = new ToolBar(jobInputSection, SWT.FLAT | SWT.HORIZONTAL);
		jobInputSection.setTextClient(tbar);
		GridData gd = new GridData(GridData.FILL_BOTH);
		gd = new GridData(SWT.FILL, SWT.CENTER, true, false);
    	gd.horizontalIndent=25;
    	gd.verticalIndent=10;
		jobInputSection.setLayoutData(gd);
		Composite jobMainComposite = (Composite) jobInputSection.getClient();
		try {
			if(jobMainComposite != null && !jobMainComposite.isDisposed()) {
				jobMainComposite.dispose();
			}
		}
		catch(org.eclipse.swt.SWTException swtEx) {
			swtEx.printStackTrace();
		}
		
		jobMainComposite = toolkit.createComposite(jobInputSection,SWT.WRAP);
		GridLayout layout = new GridLayout();
		layout.numColumns = 1;
		jobMainComposite.setLayout(layout);
		
		jobInputSection.setClient(jobMainComposite);
		jobInputSection.layout(true);
		return jobInputSection;
	}

	/**
	 * Same shell as the Inputs section but without a separator or toolbar; createOptionsGroup
	 * fills its client.
	 */
	private Section createOptionSection() {
		jobOptionSection = toolkit.createSection(mainBody, Section.TITLE_BAR | Section.TWISTIE);
		jobOptionSection.setActiveToggleColor(toolkit.getHyperlinkGroup().getActiveForeground());
		jobOptionSection.setToggleColor(toolkit.getColors().getColor(IFormColors.SEPARATOR));
		jobOptionSection.setText("Options");
		jobOptionSection.setExpanded(true);
		jobOptionSection.addExpansionListener(new ExpansionAdapter() {
			public void expansionStateChanged(ExpansionEvent e) {
				refreshLayout();
			}
		});
		GridData gd = new GridData(GridData.FILL_BOTH);
		// Unlike the other sections this one does not grab spare horizontal space, so it keeps its
		// preferred width.
		gd = new GridData(SWT.FILL, SWT.CENTER, false, false);
    	gd.horizontalIndent=25;
    	gd.verticalIndent=10;
		jobOptionSection.setLayoutData(gd);
		Composite jobMainComposite = (Composite) jobOptionSection.getClient();
		try {
			if(jobMainComposite != null && !jobMainComposite.isDisposed()) {
				jobMainComposite.dispose();
			}
		}
		catch(org.eclipse.swt.SWTException swtEx) {
			swtEx.printStackTrace();
		}
		jobMainComposite = toolkit.createComposite(jobOptionSection, SWT.NONE);
		GridLayout layout = new GridLayout();
		layout.numColumns = 1;
		jobMainComposite.setLayout(layout);
		
		jobOptionSection.setClient(jobMainComposite);
		jobOptionSection.layout(true);
		return jobOptionSection;
	}
	
	/**
	 * Builds the quick-search bar: a toggle button shows or hides the inner controls (text field,
	 * two checkboxes, Find button and a hidden spacer), and Find fills the search viewer.
	 */
	protected void renderSearchControl() {
		String defaultPhrase = "Enter Search Text/Parameter Here";
		Composite searchComposite = new Composite(this, SWT.NONE);
		searchComposite.setSize(-1, 100);
		GridData layoutData = new GridData(SWT.FILL,SWT.FILL, true, false);
		searchComposite.setLayoutData(layoutData);
		
		searchComposite.setLayout(new GridLayout(2, false));
	
		searchInerControls=new Composite(searchComposite,SWT.NONE);
		layoutData = new GridData(SWT.FILL,SWT.FILL, true, false);
		searchInerControls.setLayout(new GridLayout(5, false));
		searchInerControls.setLayoutData(layoutData);
		// Hidden until the toggle button is pressed.
		searchInerControls.setVisible(false);
		
		final Text searchText = new Text(searchInerControls, SWT.BORDER | SWT.SEARCH | SWT.ICON_SEARCH | SWT.ICON_CANCEL);
		
		layoutData = new GridData(SWT.FILL,SWT.FILL, true, false);
		searchText.setLayoutData(layoutData);

		searchText.setData(Boolean.valueOf(false));
		
		searchText.setForeground(getDisplay().getSystemColor(SWT.COLOR_TITLE_INACTIVE_FOREGROUND));
		
		searchText.setText(defaultPhrase);
		// Placeholder behaviour: the prompt phrase comes back in a dimmed color when the field
		// loses focus with only blanks, and is cleared when focus returns.
		searchText.addFocusListener(new FocusListener() {
			
			@Override
			public void focusLost(FocusEvent e) {
				if (searchText.getText().trim().isEmpty())
				{
					searchText.setText(defaultPhrase);
					searchText.setForeground(Display.getDefault().getSystemColor(SWT.COLOR_TITLE_INACTIVE_FOREGROUND));
				}
				
			}
			
			@Override
			public void focusGained(FocusEvent e) {
				((Boolean)searchText.getData()).booleanValue();
				searchText.setForeground(null);
				if (searchText.getText().trim().equals( defaultPhrase)) {
					searchText.setText("");
				}
					
			}
		});

		

	    final Button searchCMDParm = new Button(searchInerControls, SWT.CHECK);
		searchCMDParm.setText("Parameters");
	    searchCMDParm.setToolTipText("Search Command Parameter Switch Only");
	    
	    final Button searchHelpText = new Button(searchInerControls, SWT.CHECK);
		searchHelpText.setText("Help Text");
		searchHelpText.setToolTipText("Search keywords in Help/Manual Text");
		
		
		final Button searchOK = new Button(searchInerControls, SWT.PUSH);
		layoutData = new GridData(SWT.CENTER,SWT.CENTER, false, false);
		layoutData.widthHint = 100;
		searchOK.setLayoutData(layoutData);
		searchOK.setText("Find");
		searchOK.setToolTipText("Start Search and Show result");
		// Opening the search viewer closes the help viewer first; the match is a case-sensitive
		// substring test over every job variable, hidden ones included.
		searchOK.addSelectionListener(new SelectionListener() {
			
			@Override
			public void widgetSelected(SelectionEvent e) {
				showSearch();
				String keyWords = searchText.getText();
				// An empty field or the untouched prompt phrase clears the viewer by binding null
				// rather than searching for the prompt text.
				if (keyWords.isEmpty() || keyWords.equals(defaultPhrase)) {
					searchViewer.bindSearchResult(null);
				}
				else
				{
					ArrayList<JobVariable> result = new ArrayList<JobVariable>();
					
					Collection<JobVariable>allSelectedVars = workflowJob.getAllVariables();
					for(JobVariable var:allSelectedVars)
					{
						// With Parameters checked, a variable matches if either its command
						// parameter or its alternate one contains the text, e.g. keyword "-o"
						// matches "-out"; otherwise only the friendly name is tested.
						if (searchCMDParm.getSelection()) {
							if (var.getDescCommandParamater().contains(keyWords) || var.getDescCommandParamaterAlt().contains(keyWords)) {
								result.add(var);
								
							}
						}
						else {
							if (var.getDescFriendlyName().contains(keyWords))
								result.add(var);
						}
					}
					searchViewer.bindSearchResult(result);

				}
				
			}
			
			@Override
			public void widgetDefaultSelected(SelectionEvent e) {}
			
		});
		
		
		
		searchText.addSelectionListener(new SelectionListener() {
			
			@Override
			public void widgetSelected(SelectionEvent e) {
			}
			
			@Override
			public void widgetDefaultSelected(SelectionEvent e) {
				// pressing Enter starts the search, clicking the cancel icon does not
				if (e.detail != SWT.ICON_CANCEL)
					searchOK.notifyListeners(SWT.Selection, new Event());
			}
		});
		
		
		Label empty_ = new Label(searchInerControls,SWT.NONE);
		layoutData = new GridData(SWT.FILL,SWT.FILL, false, false);
		layoutData.widthHint=50;
		empty_.setLayoutData(layoutData);
		empty_.setVisible(false);
		

		
		final Button searchBtn = new Button(searchComposite, SWT.TOGGLE);
		layoutData = new GridData(SWT.LEFT, SWT.CENTER, false, false);
		searchBtn.setLayoutData(layoutData);
		
		// Stores the toggle button on the inner controls so closeSearch can un-press it after
		// hiding the bar.
		searchInerControls.setData(searchBtn);
		
		
		searchBtn.setImage(SharedImages.SEARCH);
		searchBtn.setToolTipText("Show/Hide Quick Search Bar to find Parameters or Options");
		// Un-pressing closes the search viewer before hiding the bar; pressing it resets the field
		// to the dimmed prompt phrase.
		searchBtn.addSelectionListener(new SelectionListener() {
			
			@Override
			public void widgetSelected(SelectionEvent e) {
				if (!searchBtn.getSelection())
					closeSearch();

				searchInerControls.setVisible(searchBtn.getSelection());
				if (searchBtn.getSelection()) {
					searchText.setText(defaultPhrase);
					searchText.setForeground(Display.getDefault().getSystemColor(SWT.COLOR_TITLE_INACTIVE_FOREGROUND));
				}
			}
			
			@Override
			public void widgetDefaultSelected(SelectionEvent e) {}
			
		});
	}
	


	
	/**
	 * Adds a wrapped 12-point description label into the Overview client, returning early on a
	 * null or empty description; it needs jobDescriptionSection to exist.
	 */
	protected void renderJobDescSection() {

		String jobDesc = workflowJob.getJobDesc().getDesc();
		if (jobDesc == null || jobDesc.isEmpty())
			return;
		Composite jobMainComposite = (Composite) jobDescriptionSection.getClient();
		jobDesclabel = new Label(jobMainComposite, SWT.WRAP);
		GridData gridData = new GridData(SWT.FILL, SWT.BEGINNING, true, false, 1, 1);
	    gridData.horizontalAlignment = SWT.FILL;
	    gridData.minimumWidth = MIN_WIDTH;
	    gridData.horizontalIndent=25;
	    gridData.widthHint=0;
	    jobDesclabel.setLayoutData(gridData);
	    jobDesclabel.setText(workflowJob.getJobDesc().getDesc());
	
		FontData fontdata = jobDesclabel.getFont().getFontData()[0];
		fontdata.setHeight(12); 
		Font font = new Font(getDisplay(),fontdata);
		jobDesclabel.setFont(font);
		
	}


	/**
	 * Static so other views can reuse it. A non-empty descriptor reference becomes a single
	 * Reference group; otherwise a Reference group is built from publications and a Links group
	 * from links, each only when its array has entries.
	 */
	public static void renderRefSection(WorkflowJob workflowJob, Composite parent, FormToolkit toolkit) {
		String ref = workflowJob.getJobDesc().getRef();
		// The reference string is set as Link text as it stands, so any anchor tags in it become
		// clickable.
		if (ref != null && !ref.isEmpty()) {
	 		Group helpGroup = new Group(parent, SWT.BORDER);
			helpGroup.setText("Reference :");
			helpGroup.setLayout(new GridLayout(1, false));
			GridData gridData = new GridData(SWT.FILL, SWT.BEGINNING, true, false, 3, 1);
		    gridData.horizontalAlignment = SWT.FILL;
		    gridData.minimumWidth = MIN_WIDTH;
		    gridData.widthHint=0;
		    gridData.horizontalIndent=25;
		    helpGroup.setLayoutData(gridData);
			
			Link jobLinkReflabel = new Link(helpGroup, SWT.WRAP);
			
		    gridData = new GridData(SWT.FILL, SWT.BEGINNING, true, false, 1, 1);
		    gridData.horizontalIndent=20;
		    
		    jobLinkReflabel.setText(ref);
		    
		    jobLinkReflabel.setLayoutData(gridData);
	
			FontData fontdata = jobLinkReflabel.getFont().getFontData()[0];
			fontdata.setStyle(SWT.BOLD);
			Font font = new Font(parent.getDisplay(),fontdata);
			jobLinkReflabel.setFont(font);
			helpGroup.setFont(font);
			// The bold font is shared by the group and its link and is released when the group is
			// disposed.
			helpGroup.addDisposeListener(e -> font.dispose());
			
			jobLinkReflabel.addSelectionListener(new SelectionListener() {
				public void widgetSelected(SelectionEvent e) {
					// e.text carries the href of the clicked anchor; the user's browser opens it.
					RWT.getClient().getService(UrlLauncher.class).openURL(e.text);
				};
				
				public void widgetDefaultSelected(SelectionEvent e) {}
			});
		}
		else
		{
			// One listener instance serves every publication and link entry, since each just opens
			// the href of the clicked anchor.
			SelectionListener selectionListener = new SelectionListener() {
				public void widgetSelected(SelectionEvent e) {
					RWT.getClient().getService(UrlLauncher.class).openURL(e.text);
				};
				
				public void widgetDefaultSelected(SelectionEvent e) {}
			};
			Publication[] pubs = workflowJob.getJobDesc().getPublications();
			if (pubs.length>0) {
		 		Group helpGroup = new Group(parent, SWT.BORDER);
				helpGroup.setText("Reference :");
				helpGroup.setLayout(new GridLayout(1, false));
				GridData gridData = new GridData(SWT.FILL, SWT.BEGINNING, true, false, 3, 1);
			    gridData.horizontalAlignment = SWT.FILL;
			    gridData.minimumWidth = MIN_WIDTH;
			    gridData.widthHint=0;
			    gridData.horizontalIndent=25;
			    helpGroup.setLayoutData(gridData);
				
				for(Publication pub:pubs)
				{
					Link jobLinkReflabel = new Link(helpGroup, SWT.WRAP);
					
				    gridData = new GridData(SWT.FILL, SWT.BEGINNING, true, false, 1, 1);
				    gridData.horizontalIndent=20;
				    ref="";
				    // A DOI takes precedence: the citation is followed by an anchor built from the
				    // DOI resolver prefix and the DOI; failing that the citation is wrapped in an
				    // anchor to the URL; failing both the formatted string is shown without a
				    // link.
				    if (pub.getDOI()!=null)
				    	ref=String.format("- %1$s. <a href=\"http://doi.org/%2$s\">doi:%2$s.</a>", pub.getCitation(),pub.getDOI(true));
				    else if (pub.getUrl()!=null)
				    	ref=String.format("<a href=\"%s\">- %s</a>", pub.getUrl(),pub.getCitation());
				    else
				    	ref=pub.getFormatedStr();
				    	
				    jobLinkReflabel.setText(ref);
				    
				    jobLinkReflabel.setLayoutData(gridData);
			
					FontData fontdata = jobLinkReflabel.getFont().getFontData()[0];
					fontdata.setStyle(SWT.BOLD);
					Font font = new Font(parent.getDisplay(),fontdata);
					jobLinkReflabel.setFont(font);
					helpGroup.setFont(font);
					
					helpGroup.addDisposeListener(new DisposeListener() {
						
						@Override
						public void widgetDisposed(DisposeEvent e) {
							font.dispose();
						}
					});
					jobLinkReflabel.addSelectionListener(selectionListener);
				}
			}
			// Links are rendered whether or not publications were, so both groups can appear one
			// after another.
			JobLink[] links = workflowJob.getJobDesc().getLinks();
			if (links.length>0) {
		 		Group helpGroup = new Group(parent, SWT.BORDER);
				helpGroup.setText("Links :");
				helpGroup.setLayout(new GridLayout(1, false));
				GridData gridData = new GridData(SWT.FILL, SWT.BEGINNING, true, false, 1, 1);
			    gridData.horizontalAlignment = SWT.FILL;
			    gridData.minimumWidth = MIN_WIDTH;
			    gridData.widthHint=0;
			    gridData.horizontalIndent=25;
			    helpGroup.setLayoutData(gridData);
				
				for(JobLink link:links)
				{
					Link jobLinkReflabel = new Link(helpGroup, SWT.WRAP);
					
				    gridData = new GridData(SWT.FILL, SWT.BEGINNING, true, false, 1, 1);
				    gridData.horizontalIndent=20;
				    
				    ref=link.getHTMLLink();
				    
				    jobLinkReflabel.setText(ref);
				    
				    jobLinkReflabel.setLayoutData(gridData);
			
					FontData fontdata = jobLinkReflabel.getFont().getFontData()[0];
					fontdata.setStyle(SWT.BOLD);
					Font font = new Font(parent.getDisplay(),fontdata);
					jobLinkReflabel.setFont(font);
					helpGroup.setFont(font);
					helpGroup.addDisposeListener(e -> font.dispose());
					
					  // The tooltip shows the raw URL, while the link text comes from the
					  // descriptor's HTML form of the link.
					  jobLinkReflabel.setToolTipText(link.getUrl());
				    
					
					jobLinkReflabel.addSelectionListener(selectionListener);
				}
			}
		}
		
	}
	/**
	 * Adds an empty 25-pixel label that fills the second column of mainBody, ending the current
	 * row.
	 */
	void addBlack() {
		Label blankLabel = toolkit.createLabel(mainBody, "");
      	GridData gridData = new GridData(SWT.FILL, SWT.BEGINNING, false, false, 1, 1);
      	gridData.widthHint=25;
      	blankLabel.setLayoutData(gridData);
	}
	
	/**
	 * Attaches the job as widget data, then sorts the variables once and builds the Inputs and,
	 * when present, Options widgets from the sorted collections.
	 */
	void Init() {

		
		setData(workflowJob);
		
		Composite thisC = this;
		
		// Kept in a field; when attached to an expandable widget it recomputes the scroll size on
		// both expand and collapse.
		exListener = new ExpandListener() {
			
			@Override
			public void itemExpanded(ExpandEvent e) {
				refreshLayout();
			}
			
			@Override
			public void itemCollapsed(ExpandEvent e) {
				refreshLayout();
			}
		};
	    // setupVariables must run first because both builders read only the collections it fills.
	    setupVariables();
	    createInputGroup((Composite) jobInputSection.getClient());
	    if (workflowJob.getJobDesc().hasOptions()) {
			Composite jobMainCompositeBody = (Composite) jobOptionSection.getClient();
	    	createOptionsGroup(jobMainCompositeBody);
	    }
	    
	}
	
	
	/**
	 * Filled by setupVariables and read by the group builders; a second setupVariables call would
	 * append duplicates, since nothing clears these collections.
	 */
	protected Collection<JobVariable> inputVarBasicGroup = new ArrayList<JobVariable>();
	/**
	 * A plain HashMap, so input groups are laid out in no particular order rather than descriptor
	 * order.
	 */
	protected HashMap<String, Collection<JobVariable>> inputVarGroups = new HashMap<String, Collection<JobVariable>>();
	protected Collection<JobVariable> optionalVarBasicGroup = new ArrayList<JobVariable>();
	/**
	 * A LinkedHashMap keeps option groups in the order getVarGroups returned them.
	 */
	protected HashMap<String, Collection<JobVariable>> optionalVarGroups = new LinkedHashMap<String, Collection<JobVariable>>();
	Composite inputCompositeBody;
	int style;
	Composite optionsCompositeBody;
	VariableHelpViewer helpViewer;
	/**
	 * The two viewers share the sash and are shown one at a time: showSearch closes help and
	 * requestShowHelp closes search.
	 */
	VariableSearchViewer searchViewer;
	
	
	/**
	 * Four passes over the descriptor: ungrouped inputs, input groups, ungrouped options, option
	 * groups. Variables with enable actions are left out of every pass, and groups that end up
	 * empty are not stored.
	 */
	protected void setupVariables() {
		Collection<JobVariable> vars = workflowJob.getAllVariables();
		
		// basic inputs with no enablers and w/o group
		for (JobVariable var : vars) {
			if (var.getDescVarRole() == VariableRole.Input && !var.descHasEnableActions() && !var.descHasGroup() && var.isVisable()) {
				inputVarBasicGroup.add(var);
				
			}
		}
		
		// groups of basic inputs
		for (String group: workflowJob.getJobDesc().getVarGroups()) { 
			if (workflowJob.getJobDesc().groupType(group)!=VariableRole.Input || !shouldRenderGroup(workflowJob,group))
				continue;
			Collection<JobVariable> newInputVarGroup = new ArrayList<JobVariable>();
			for (VariableDescriptor var : workflowJob.getJobDesc().getGroupVars(group)){
				JobVariable jobVar=workflowJob.getVariable(var.getKey());
		
				// Inside an input group a variable needs both no enable actions and visibility;
				// shouldRenderGroup has already confirmed at least one such variable.
				if (!var.hasEnableActions() && jobVar.isVisable()) {
					newInputVarGroup.add(jobVar);
				}
			}
			
			if (newInputVarGroup.size()>0)
				inputVarGroups.put(group, newInputVarGroup);
		}

		// Optional options/parameters with no enablers and w/o group
		for (JobVariable var : vars) {
			// Unlike inputs, ungrouped and grouped options are added without their own visibility
			// check.
			if (var.getDescVarRole() == VariableRole.Option && !var.descHasEnableActions() && !var.descHasGroup()) {
				optionalVarBasicGroup.add(var);
				
			}
		}
		
		// groups of optional inputs
		for (String group: workflowJob.getJobDesc().getVarGroups()) { 
			if (workflowJob.getJobDesc().groupType(group)!=VariableRole.Option|| !shouldRenderGroup(workflowJob,group))
				continue;
			Collection<JobVariable> newOptionsVarGroup = new ArrayList<JobVariable>();
			for (VariableDescriptor var : workflowJob.getJobDesc().getGroupVars(group)){
				if (!var.hasEnableActions() ) {
				
					newOptionsVarGroup.add(workflowJob.getVariable(var.getKey()));
				}
			}
			if (newOptionsVarGroup.size()>0)
				optionalVarGroups.put(group, newOptionsVarGroup);
		}
		
	}

	/**
	 * Rebuilds the Inputs client from the precomputed collections, disposing the previous body
	 * first so repeated calls replace rather than stack widgets.
	 */
	private void createInputGroup(Composite inputGroup) {
		boolean inputGroupVisable = false;
		if (inputCompositeBody != null) {
			inputCompositeBody.dispose();
		}
		
		inputCompositeBody = new Composite(inputGroup, style);
		inputCompositeBody.setLayoutData(new GridData(SWT.FILL, SWT.BEGINNING, true, false, 1, 1));
		inputCompositeBody.setLayout(new GridLayout(1, false));
		// Ungrouped inputs are numbered from 0 and every group restarts at 1; three basic
		// variables get 0, 1, 2 and the first variable of each group gets 1.
		int colorIndex = 0;
		for (JobVariable var : inputVarBasicGroup) {
				VariableComposite varComposite = null;
					varComposite = VariableComposite.createJobVariableComposite(inputCompositeBody, this, var, style);
				GridData layoutData = new GridData(SWT.FILL, SWT.BEGINNING, true, false, 1, 1);
				varComposite.setLayoutData(layoutData);
				inputGroupVisable = true;
				varComposite.setColor(colorIndex);
				colorIndex += 1;
			
		}
		for(String group:inputVarGroups.keySet()) {
			
				Group varGroup = new Group(inputCompositeBody, style);
				FontData fontdata = varGroup.getFont().getFontData()[0];
				fontdata.setStyle(SWT.BOLD); 
				final Font font = new Font(getDisplay(),fontdata);
				varGroup.setFont(font);
				
				
				varGroup.addDisposeListener(new DisposeListener() {
					
					@Override
					public void widgetDisposed(DisposeEvent e) {
						font.dispose();
						
					}
				});
				varGroup.setText(group);
				GridData layoutData = new GridData(SWT.FILL, SWT.BEGINNING, true, false, 1, 1);
				varGroup.setLayoutData(layoutData);
				
				varGroup.setLayout(new GridLayout(1, false));
				colorIndex = 1;
				for (JobVariable var : inputVarGroups.get(group)) {
					VariableComposite varComposite = VariableComposite.createJobVariableComposite(varGroup, this, workflowJob.getVariable(var.getKey()), style);
					layoutData = new GridData(SWT.FILL, SWT.BEGINNING, true, false, 1, 1);
					varComposite.setLayoutData(layoutData);
					// Only grouped input variables get bindNewValue(false); basic inputs and
					// options skip this call.
					varComposite.bindNewValue(false);
					inputGroupVisable = true;
					varComposite.setColor(colorIndex);
					colorIndex += 1;
					
				}
			
		}

		// Re-lays out the section client so the new body is sized before refreshLayout recomputes
		// the scroll minimum.
		inputGroup.layout(true);
	}
	@Deprecated
	private void createInputGroup_old(Group inputGroup) {
		boolean inputGroupVisable = false;
		if (inputCompositeBody != null) {
			inputCompositeBody.dispose();
		}
		
		inputCompositeBody = new Composite(inputGroup, style | SWT.BORDER);
		inputCompositeBody.setLayoutData(new GridData(SWT.FILL, SWT.BEGINNING, true, false, 1, 1));
		inputCompositeBody.setLayout(new GridLayout(1, false));
		
		Collection<JobVariable> vars = workflowJob.getAllVariables();

		int colorIndex = 0;
		for (JobVariable var : vars) {
			if (var.getDescVarRole() == VariableRole.Input && !var.descHasEnableActions() && !var.descHasGroup() && var.isVisable()) {
				VariableComposite varComposite = null;
					varComposite = VariableComposite.createJobVariableComposite(inputCompositeBody, this, var, style);
				GridData layoutData = new GridData(SWT.FILL, SWT.BEGINNING, true, false, 1, 1);
				varComposite.setLayoutData(layoutData);
				inputGroupVisable = true;
				varComposite.setColor(colorIndex);
				colorIndex += 1;
			}
		}
		for(String group: workflowJob.getJobDesc().getVarGroups()) {
			if (workflowJob.getJobDesc().groupType(group)==VariableRole.Input && shouldRenderGroup(workflowJob,group)) {
				Group varGroup = new Group(inputCompositeBody, style);
				FontData fontdata = varGroup.getFont().getFontData()[0];
				fontdata.setStyle(SWT.BOLD); 
				Font font = new Font(getDisplay(),fontdata);
				varGroup.setFont(font);
				
				
				varGroup.setText(group);
				GridData layoutData = new GridData(SWT.FILL, SWT.BEGINNING, true, false, 1, 1);
				varGroup.setLayoutData(layoutData);
				
				varGroup.setLayout(new GridLayout(1, false));
				colorIndex = 1;
				for (VariableDescriptor var : workflowJob.getJobDesc().getGroupVars(group)){
					JobVariable jobVar = workflowJob.getVariable(var.getKey());
					if (!var.hasEnableActions() && jobVar.isVisable()) {
						VariableComposite varComposite = VariableComposite.createJobVariableComposite(varGroup, this, workflowJob.getVariable(var.getKey()), style);
						layoutData = new GridData(SWT.FILL, SWT.BEGINNING, true, false, 1, 1);
						varComposite.setLayoutData(layoutData);
						varComposite.bindNewValue(false);
						inputGroupVisable = true;
						varComposite.setColor(colorIndex);
						colorIndex += 1;
					}
				}
			}
		}

		inputGroup.layout(true);
	}
	
	
	/**
	 * Rebuilds the Options client from optionalVarBasicGroup and optionalVarGroups, disposing the
	 * previous body first; colors follow the same 0-then-restart-at-1 numbering as inputs.
	 */
	protected void createOptionsGroup(Composite optionsGroup) {
		if (optionsCompositeBody != null) {
			optionsCompositeBody.dispose();
			redraw();
		}
		optionsCompositeBody = new Composite(optionsGroup, style);

		optionsCompositeBody.setLayoutData(new GridData(SWT.FILL, SWT.BEGINNING, true, false, 1, 1));
		optionsCompositeBody.setLayout(new GridLayout(1, false));
		
		
		int colorIndex = 0;
		for (JobVariable var : optionalVarBasicGroup) {
			VariableComposite varComposite = VariableComposite.createJobVariableComposite(optionsCompositeBody, this, var, style);
			GridData layoutData = new GridData(SWT.FILL, SWT.BEGINNING, true, false, 1, 1);
			varComposite.setLayoutData(layoutData);
			varComposite.setColor(colorIndex);
			colorIndex += 1;
			
		}
		for(String group:optionalVarGroups.keySet()) {
			
			Group varGroup = new Group(optionsCompositeBody, style);
			FontData fontdata = varGroup.getFont().getFontData()[0];
			fontdata.setStyle(SWT.BOLD); 
			final Font font = new Font(getDisplay(),fontdata);
			varGroup.setFont(font);
			varGroup.addDisposeListener(new DisposeListener() {
				
				@Override
				public void widgetDisposed(DisposeEvent e) {
					font.dispose();
				}
			});
			varGroup.setText(group);
			
			GridData layoutData = new GridData(SWT.FILL, SWT.BEGINNING, true, false, 1, 1);
			varGroup.setLayoutData(layoutData);
			varGroup.setLayout(new GridLayout(1, false));
			colorIndex = 1;
			for (JobVariable var : optionalVarGroups.get(group)) {
				
				VariableComposite varComposite = VariableComposite.createJobVariableComposite(varGroup, this, workflowJob.getVariable(var.getKey()), style);
				layoutData = new GridData(SWT.FILL, SWT.BEGINNING, true, false, 1, 1);
				varComposite.setLayoutData(layoutData);
				varComposite.setColor(colorIndex);
				colorIndex += 1;
			}
		}
	}

	@Deprecated
	private void createOptionsGroup_old(Group optionsGroup) {
		if (optionsCompositeBody != null) {
			optionsCompositeBody.dispose();
			redraw();
		}
		optionsCompositeBody = new Composite(optionsGroup, style | SWT.BORDER);

		optionsCompositeBody.setLayoutData(new GridData(SWT.FILL, SWT.BEGINNING, true, false, 1, 1));
		optionsCompositeBody.setLayout(new GridLayout(1, false));

		Collection<JobVariable> vars = workflowJob.getAllVariables();

		int colorIndex = 0;
		for (JobVariable var : vars) {
			if (var.getDescVarRole() == VariableRole.Option && !var.descHasEnableActions() && !var.descHasGroup()) {
				VariableComposite varComposite = VariableComposite.createJobVariableComposite(optionsCompositeBody, this, var, style);
				GridData layoutData = new GridData(SWT.FILL, SWT.BEGINNING, true, false, 1, 1);
				varComposite.setLayoutData(layoutData);
				varComposite.setColor(colorIndex);
				colorIndex += 1;
			}
		}
		for(String group:workflowJob.getJobDesc().getVarGroups()) {
			if (workflowJob.getJobDesc().groupType(group)==VariableRole.Option && shouldRenderGroup(workflowJob,group)) {
				Group varGroup = new Group(optionsCompositeBody, style);
				FontData fontdata = varGroup.getFont().getFontData()[0];
				fontdata.setStyle(SWT.BOLD); 
				Font font = new Font(getDisplay(),fontdata);
				varGroup.setFont(font);
				
				varGroup.setText(group);
				GridData layoutData = new GridData(SWT.FILL, SWT.BEGINNING, true, false, 1, 1);
				varGroup.setLayoutData(layoutData);
				varGroup.setLayout(new GridLayout(1, false));
				colorIndex = 1;
				for (VariableDescriptor var : workflowJob.getJobDesc().getGroupVars(group)){
					if (!var.hasEnableActions()) {
						VariableComposite varComposite = VariableComposite.createJobVariableComposite(varGroup, this, workflowJob.getVariable(var.getKey()), style);
						layoutData = new GridData(SWT.FILL, SWT.BEGINNING, true, false, 1, 1);
						varComposite.setLayoutData(layoutData);
						varComposite.setColor(colorIndex);
						colorIndex += 1;
					}
				}
			}
		}
	}
	
	/**
	 * A group counts as renderable when at least one of its variables has no enable actions and is
	 * visible; a group of two hidden variables and one enabler-driven variable yields zero and is
	 * skipped.
	 */
	protected static boolean shouldRenderGroup(WorkflowJob job, String group){
		int varCount = 0;
		for (VariableDescriptor var : job.getJobDesc().getGroupVars(group)){
			 JobVariable jobVar = job.getVariable(var.getKey());
			if (!var.hasEnableActions() && jobVar.isVisable()) {
				varCount++;
			}
		}
		if (varCount == 0)
			return false;
		else
			return true;
	}

	/**
	 * Sets the scroll minimum to mainBody's freshly computed preferred size (the true flag drops
	 * cached sizes), so scrollbars appear once content outgrows the viewport.
	 */
	private void refreshLayout() {
		
		int width = topForm.getSize().x;

		if (width > MAX_WIDTH)
			width = MAX_WIDTH;
		
		Point newSize = mainBody.computeSize(SWT.DEFAULT,SWT.DEFAULT, true);
		
		jobScrolledComposite.setMinSize(newSize.x, newSize.y);
	}
	

	
	/**
	 * Hides the help viewer if it is showing, then shows the search viewer for this job.
	 */
	void showSearch() {
		
		if(helpViewer.isVisable())
				helpViewer.close();
		searchViewer.show(this.workflowJob);
			
	}
	
	/**
	 * Acts only while the search viewer is visible: it closes the viewer, hides the inner controls
	 * and un-presses the toggle button kept in their data.
	 */
	void closeSearch() {

		if(searchViewer.isVisable()) {
			searchViewer.close();
			searchInerControls.setVisible(false);
			((Button)searchInerControls.getData()).setSelection(false);

		}
		
	}
	
	/**
	 * Job notifications may come from any thread, so the work runs synchronously on the display
	 * thread with layout deferred until it finishes.
	 */
	@Override
	public void update(Observable o, Object arg) {
		getDisplay().syncExec(new Runnable() {
			
			@Override
			public void run() {
				setLayoutDeferred(true);
				// The argument must be an Integer event code; null or another type throws here,
				// and codes other than the two handled ones change nothing.
				int eventType = (int) arg;
				if (eventType == WorkflowConstants.EVENT_LAYOUT_CHANGED) {
					refreshLayout();
				} else if (eventType == WorkflowConstants.EVENT_VISABLITY_CHANGED) {
					// A visibility change rebuilds the input widgets from the collections computed
					// in setupVariables, then refreshes the scroll size.
					createInputGroup((Composite)jobInputSection.getClient());
					refreshLayout();
				}
				setLayoutDeferred(false);
			}
		});
	}
	
	/**
	 * Closes the search viewer first so the help viewer can take its place in the sash.
	 */
	public void requestShowHelp(JobVariable var){
		closeSearch();
		helpViewer.showHelp(var);
	}
	
	/**
	 * Registry of variable controls that toggleVarHelpMsg walks; controls add and remove
	 * themselves through the two methods below.
	 */
	ArrayList<VariableControl> cVars = new ArrayList<VariableControl>();
	
	public void removeVarComposite(VariableControl variableControl) {
		cVars.remove(variableControl);
	}
	public void addVarComposite(VariableControl variableControl) {
		cVars.add(variableControl);
	}
	/**
	 * Flips help on each registered control and then recomputes the scroll size, since help text
	 * changes the content height.
	 */
	public void toggleVarHelpMsg() {
		for(VariableControl varComposite:cVars)
		{
			varComposite.toggleHelpMsg();
		}
		refreshLayout();
	}

	/**
	 * Also called from the constructor, so the job is observed from the moment the composite is
	 * created.
	 */
	@Override
	public void bindWorkflowJob(WorkflowJob job) {
		workflowJob=job;
		workflowJob.addObserver(this);
	}

	/**
	 * A fixed length of 25 is reported to callers, independent of the job.
	 */
	public int varsCommandParamaterMaxStrLen() {
		return 25;
	}

	public WorkflowJob getWorkflowJob() {
		return workflowJob;
	}

	public boolean supportShowHelp() {
		return true;
	}

	/**
	 * Submits through the workflow manager. On success it clears the header message and shows an
	 * information dialog; on failure it puts the job's first error in the header, shows a warning,
	 * then opens an error dialog with the full status tree. Returns whether the submission
	 * validated.
	 */
	public boolean runJob() {
		topForm.setFocus();
		
			IValidationResult res = workflowManager.submitWorkflowJob(workflowJob);
			if (res.isOK()) {
				detailsForm.setMessage("");
				detailsForm.setImage(SharedImages.ACCEPT);

				MessageDialog.openInformation(getShell(), workflowJob.getFriendlyName(),
						workflowJob.getFriendlyName()
						+ " Job launched successfully. A notification and log file will be sent by email.");
			} else {
				
				detailsForm.setMessage(workflowJob.getFirstErrorMsg(),IMessageProvider.ERROR);
				MessageDialog.openWarning(getShell(), workflowJob.getFriendlyName(),
						"Error running Job.\n"
						+ workflowJob.getFirstErrorMsg());
				ErrorDialog.openError(getShell(), workflowJob.getFriendlyName(),
						"Can not run current Task.", createMultiStatus(res));

			}
		
		return res.isOK();
	}
	
	/**
	 * Converts the validation result into an IStatus: a multi-validation becomes a MultiStatus
	 * carrying the parent's code, message and exception with one child Status per child result,
	 * otherwise a single Status is built.
	 */
	private IStatus createMultiStatus(IValidationResult res) {
		if (res.isMultiValidation()) {
			MultiStatus ms=new MultiStatus(this.getClass(),res.getCode(),res.getMessage(),res.getException());
			for(IValidationResult vs:res.getChildren())
			{
				ms.add(new Status(vs.getSeverity(),this.getClass(),vs.getCode(),vs.getMessage(),vs.getException())); 
			}
			res.getException();
			return ms;
		}
		else {
			return new Status(res.getSeverity(),this.getClass(),res.getCode(),res.getMessage(),res.getException());
		}
			
		
	}

	/**
	 * Shows the job's first error in the form header when the job is invalid; a valid job leaves
	 * the header message as it was.
	 */
	public boolean checkValidation() {
		if (!workflowJob.isValid()) {
			
			detailsForm.setMessage(workflowJob.getFirstErrorMsg(),IMessageProvider.ERROR);
			return false;
		}
		
		return true;
	}

    /**
     * Hands out the user manager that the workflow manager provides.
     */
    public UserManager getUserManager() {
        return workflowManager.getUserManager();
    }
}
