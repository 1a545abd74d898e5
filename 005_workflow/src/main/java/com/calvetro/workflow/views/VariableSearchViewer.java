/*
 * Shows a closable "Search" tab as a second pane of a SashForm and fills its scrollable group with
 * variable editors for search results. show builds the panel once, and when the panel is already
 * open it only empties the result group. bindSearchResult then appends either a "No Result Found
 * !" label or one VariableComposite per matching variable, so show must run first. The group
 * carries a minimal IWorkflowJobComposite as its data; it observes the given job, re-measures the
 * scroll height on each notification, and stops observing when the group is disposed. close saves
 * the sash weights for the next show.
 */
package com.calvetro.workflow.views;

import com.calvetro.commons.SharedImages;
import com.calvetro.users.UserManager;
import com.calvetro.workflow.IWorkflowJobComposite;
import com.calvetro.workflow.VariableControl;
import com.calvetro.workflow.WorkflowJob;
import com.calvetro.workflow.ui.variables.VariableComposite;
import com.calvetro.workflow.variables.JobVariable;

import java.util.ArrayList;
import java.util.Observable;

import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.CTabFolder;
import org.eclipse.swt.custom.CTabFolder2Listener;
import org.eclipse.swt.custom.CTabFolderEvent;
import org.eclipse.swt.custom.CTabItem;
import org.eclipse.swt.custom.SashForm;
import org.eclipse.swt.custom.ScrolledComposite;
import org.eclipse.swt.events.DisposeEvent;
import org.eclipse.swt.events.DisposeListener;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Label;

public class VariableSearchViewer {

	Composite helpFromComposite;
	Composite helpFormCompositeBody = null;
	ScrolledComposite scrolledComposite_HelpForm = null;
	SashForm container ;
	private boolean searchIsVisable = false;
	
	
	public VariableSearchViewer(SashForm container){
		this.container =container;
	}
	/**
	 * Weights for the main pane against the search pane. close replaces them with the current
	 * split, so reopening keeps the user's sizing.
	 */
	int[] weightsMainToHelp = new int[]{3,1}; 
	
	public void close(){
		if(searchIsVisable){
			// Read before disposing, while both children exist; afterwards one weight matches the
			// single remaining child.
			weightsMainToHelp = container.getWeights();
			helpFromComposite.dispose();
			helpFormCompositeBody=null;
			helpFromComposite =null;
			scrolledComposite_HelpForm = null;
			container.setWeights(new int[]{1});

			searchIsVisable = false;
		}
	}
	
	public boolean isVisable(){
		return searchIsVisable;
	}
	
	public void show(final WorkflowJob workflowJob) {
		if(!searchIsVisable){
			
			helpFromComposite = new Composite(container, SWT.BORDER);
			helpFromComposite.setLayout(new GridLayout(1, false));
			CTabFolder tabFolder = new CTabFolder(helpFromComposite, SWT.BORDER);
			tabFolder.setLayoutData(new GridData(SWT.FILL,SWT.FILL,true, true));
			tabFolder.setTabHeight(30);
			CTabItem tbtmNewItem = new CTabItem(tabFolder, SWT.NONE);
			tbtmNewItem.setShowClose(true);
			tbtmNewItem.setText("Search");
			tbtmNewItem.setImage(SharedImages.SEARCH);
			tabFolder.setSelection(tbtmNewItem);
			scrolledComposite_HelpForm = new ScrolledComposite(tabFolder, SWT.H_SCROLL | SWT.V_SCROLL);
			tbtmNewItem.setControl(scrolledComposite_HelpForm);

			
			scrolledComposite_HelpForm.setExpandHorizontal(true);
			scrolledComposite_HelpForm.setExpandVertical(true);


			// The body is a Group so the results get a titled frame. It is held as a Composite and
			// cast where the title is set.
			helpFormCompositeBody = new Group(scrolledComposite_HelpForm, SWT.BORDER);
			((Group)helpFormCompositeBody).setText("Search Result :");
			GridLayout grid = new GridLayout(1, false);
			helpFormCompositeBody.setLayout(grid);

			// Minimal parent for the result editors. It reacts to job updates, calls toggleHelpMsg
			// on each added editor, reports no help support and a zero command-parameter width,
			// and returns no user manager.
			final IWorkflowJobComposite miniCompo = new IWorkflowJobComposite() {
				
				WorkflowJob job;
				
				@Override
				public void update(Observable o, Object arg) {
					// Runs on each job notification, since editor content can change size. The
					// height is recomputed at the current width so the scroller follows.
					helpFormCompositeBody.layout(true);
					Point newSize = helpFormCompositeBody.computeSize(helpFormCompositeBody.getSize().x,
							SWT.DEFAULT, true);
					scrolledComposite_HelpForm.setMinHeight(newSize.y);
				}
				
				@Override
				public void requestShowHelp(JobVariable var) {
					// Do Nothing
				}
				@Override
				public void removeVarComposite(VariableControl variableComposite) {
					//Do Nothing				
				}
				@Override
				public void addVarComposite(VariableControl variableComposite) {
					variableComposite.toggleHelpMsg();	
				}
				@Override
				public void bindWorkflowJob(WorkflowJob job) {
					this.job = job;
					// Registering as an observer makes update run on the job's notifications; the
					// dispose listener below removes it again.
					job.addObserver(this);
				}

				@Override
				public int varsCommandParamaterMaxStrLen() {
					return 0;
				}
				
				@Override
				public WorkflowJob getWorkflowJob() {
					return job;
				}
				
				@Override
				public boolean supportShowHelp() {
					return false;
				}
				
				@Override
				public UserManager getUserManager() {
					return null;
				}
				
			};
			miniCompo.bindWorkflowJob(workflowJob);
			// Stored as the group's data so bindSearchResult can hand this same parent to every
			// editor it creates.
			helpFormCompositeBody.setData(miniCompo);
			helpFormCompositeBody.addDisposeListener(new DisposeListener() {
				
				@Override
				public void widgetDisposed(DisposeEvent e) {
					// Without this, the job would keep the handler registered and keep calling
					// update on disposed widgets.
					workflowJob.deleteObserver(miniCompo);
				}
			});
			
			scrolledComposite_HelpForm.setContent(helpFormCompositeBody);
			

			tabFolder.addCTabFolder2Listener(new CTabFolder2Listener() {
				public void close(CTabFolderEvent event) {
					VariableSearchViewer.this.close();
	
				}
	
				public void maximize(CTabFolderEvent event) {
				}
	
				public void minimize(CTabFolderEvent event) {
				}
	
				public void restore(CTabFolderEvent event) {
				}
	
				public void showList(CTabFolderEvent event) {
				}
			});

			searchIsVisable=true;
			// Set after the pane exists, so the two-weight array matches the sash's two children.
			container.setWeights(weightsMainToHelp);
		} else {
			// Clears only the previous results; the title, scroller and observer stay.
			if(helpFormCompositeBody !=null)
			for(Control c :helpFormCompositeBody.getChildren())
				c.dispose();
		}
	}
	
	
	/**
	 * Appends to whatever the group already holds, and needs the group that show creates. A null
	 * list and an empty list both produce the single no-result label.
	 */
	void bindSearchResult(ArrayList<JobVariable> vars){
		if(vars == null || vars.isEmpty()){
			Label resultLabel = new Label(helpFormCompositeBody, SWT.NONE);
			resultLabel.setText("No Result Found !");
		} else {
			// Counts only the variables actually shown, so skipping variables with enable actions
			// keeps the color sequence unbroken. For example, three results where the second has
			// enable actions give colors 0 and 1.
			int colorIndex = 0;
			for(JobVariable var :vars){
				 if(!var.descHasEnableActions()){
					 VariableComposite varComposite = VariableComposite.createJobVariableComposite(helpFormCompositeBody,(IWorkflowJobComposite)helpFormCompositeBody.getData(), var,SWT.NONE);
					GridData layoutData = new GridData(SWT.FILL, SWT.BEGINNING, true, false, 1, 1);
					varComposite.setLayoutData(layoutData);	
					varComposite.setColor(colorIndex);
					varComposite.toggleHelpMsg();

					colorIndex++;
				}
			}
		}
		
		helpFormCompositeBody.layout(true);
	
		
		// Measuring at the current width accounts for wrapping, and the result becomes the minimum
		// height so the list scrolls.
		Point newSize = helpFormCompositeBody.computeSize( helpFormCompositeBody.getSize().x, SWT.DEFAULT, true);
		scrolledComposite_HelpForm.setMinHeight(newSize.y);
		

		
	}

}
