/*
 * Shows help for one job variable as a second pane of a SashForm, inside a closable "Help" tab
 * whose scrollable body is a three-column grid of name, separator and value cells. showHelp acts
 * as a toggle: asking again for the variable already shown closes the panel, and asking for
 * another variable reuses the open panel. In that case show empties the body and buildHelpForm
 * adds fresh rows through helpRow. close disposes the panel and remembers the sash weights, which
 * the next show reapplies. A bold font is created by the first row and shared until the panel's
 * outer composite is disposed.
 */
package com.calvetro.workflow.views;

import com.calvetro.commons.SharedImages;
import com.calvetro.workflow.WorkflowJob;
import com.calvetro.workflow.descriptors.VariableDescriptor;
import com.calvetro.workflow.ui.variables.VariableComposite;
import com.calvetro.workflow.variables.JobVariable;
import com.calvetro.workflow.variables.ListJobVariable;

import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.CTabFolder;
import org.eclipse.swt.custom.CTabFolder2Listener;
import org.eclipse.swt.custom.CTabFolderEvent;
import org.eclipse.swt.custom.CTabItem;
import org.eclipse.swt.custom.SashForm;
import org.eclipse.swt.custom.ScrolledComposite;
import org.eclipse.swt.events.DisposeEvent;
import org.eclipse.swt.events.DisposeListener;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.graphics.FontData;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Link;

public class VariableHelpViewer   {
	Composite helpFromComposite;
	Composite helpFormCompositeBody = null;
	ScrolledComposite scrolledComposite_HelpForm = null;
	SashForm container ;
	
	/**
	 * Sash weights for the main pane against the help pane; {3,1} gives help a quarter of the
	 * space. close overwrites this with the user's current split, so reopening restores it.
	 */
	int[] weightsMainToHelp = new int[]{3,1}; 

	private boolean helpIsVisable = false;
	
	CTabFolder tabFolder;
	
	public VariableHelpViewer(SashForm container){
		this.container =container;
	
	}
	
	public void close() {
		if (helpFromComposite != null) {
			// Weights are read before disposing, while the sash still has both children.
			// Afterwards only one child remains, so a single weight is set, because SashForm needs
			// one weight per child.
			weightsMainToHelp = container.getWeights();
			helpFromComposite.dispose();
			helpFormCompositeBody = null;
			helpFromComposite = null;
			scrolledComposite_HelpForm = null;
			helpIsVisable = false;
			container.setWeights(new int[] { 1 });
			// Resetting the key lets showHelp open the panel again for the variable that was last
			// displayed.
			helpCurrentVarKey = "";
		}
	}
	
	public boolean isVisable(){
		return helpIsVisable;
	}
	
	/**
	 * Builds the panel on the first call. When the panel is already open, it only removes the
	 * previous rows, so a new form can be built into the same body.
	 */
	public void show(){
		
		if (!helpIsVisable) {
		
			helpFromComposite = new Composite(container, SWT.BORDER);
			helpFromComposite.setLayout(new GridLayout(1, false));
			// Disposing the outer composite, through close or through disposal of a parent, also
			// frees the shared bold font. The field is cleared so the next panel creates a fresh
			// font.
			helpFromComposite.addDisposeListener(new DisposeListener() {
				public void widgetDisposed(DisposeEvent e) {
					if (boldFont != null) {
						boldFont.dispose();
						boldFont = null;
					}
				}
			});
			tabFolder = new CTabFolder(helpFromComposite, SWT.BORDER);
			tabFolder.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
			tabFolder.setTabHeight(30);
			CTabItem tbtmNewItem = new CTabItem(tabFolder, SWT.NONE);
			tbtmNewItem.setShowClose(true);
			tbtmNewItem.setText("Help");
			tbtmNewItem.setImage(SharedImages.HELP);
			tabFolder.setSelection(tbtmNewItem);
			 
			scrolledComposite_HelpForm = new ScrolledComposite(tabFolder, SWT.H_SCROLL | SWT.V_SCROLL);
			tbtmNewItem.setControl(scrolledComposite_HelpForm);
			scrolledComposite_HelpForm.setExpandHorizontal(true);
			// With both expand flags set, the content fills the viewport; vertical scrolling then
			// depends on the minimum height that buildHelpForm sets.
			scrolledComposite_HelpForm.setExpandVertical(true);
	
	
			helpFormCompositeBody = new Composite(scrolledComposite_HelpForm, SWT.BORDER);
			// Columns are name, separator and value. Every row builder adds exactly three
			// controls, so the rows stay aligned.
			helpFormCompositeBody.setLayout(new GridLayout(3, false));
	
			scrolledComposite_HelpForm.setContent(helpFormCompositeBody);
	
			tabFolder.addCTabFolder2Listener(new CTabFolder2Listener() {
				public void close(CTabFolderEvent event) {
					// The tab's close button routes here, so the weights are saved and the state
					// reset instead of only the tab being removed.
					VariableHelpViewer.this.close();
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
	
			helpIsVisable = true;
			// Set only after the help composite exists, when the sash has two children and accepts
			// two weights.
			container.setWeights(weightsMainToHelp);

			applyDialogFont(helpFromComposite, tabFolder.getFont());
		} else {

			clear();
		}
	}

	// sets the font on the control and, recursively, on all its children
	private static void applyDialogFont(Control control, Font dialogFont) {
		control.setFont(dialogFont);
		if (control instanceof Composite) {
			for (Control element : ((Composite) control).getChildren())
				applyDialogFont(element, dialogFont);
		}
	}

	/**
	 * Disposes only the rows in the body; the tab, scroller and bold font survive for reuse.
	 */
	private void clear() {
		if (helpFormCompositeBody != null) {
			for (Control c : helpFormCompositeBody.getChildren())
				c.dispose();
		}
	}

	/**
	 * Key of the variable currently displayed; empty while the panel is closed.
	 */
	String helpCurrentVarKey = "";

	/**
	 * Example: showHelp(A) opens A, a second showHelp(A) closes the panel, and showHelp(B) while A
	 * is shown rebuilds the form for B.
	 */
	public void showHelp(JobVariable var) {
		if (helpCurrentVarKey.equals(var.getKey())) {
			close();
		} else {
			helpCurrentVarKey = var.getKey();
			show();
			buildHelpForm(var);
			
			// This font pass also resets the bold cells that helpRow set, which is why the loop
			// below runs after it. Within each row the cells sit at i % 3 = 0, 1 and 2, so 0 and 1
			// are the name and separator and 2 is the value.
			applyDialogFont(helpFromComposite, tabFolder.getFont());
			// Name and separator cells of each three-control row keep the bold font.
			Control[] cells = helpFormCompositeBody.getChildren();
			for (int i = 0; i < cells.length; i++)
				if (i % 3 != 2)
					cells[i].setFont(boldFont);
		}

	}

	private void buildHelpForm(JobVariable var) {

		

		// Rows are added in a fixed order: name, optional description, parameter, default, option
		// list, resources.
		helpRow("Variable/Parameter", var.getDescFriendlyName());

		if (var.getDescHelpMsg() != null && !var.getDescHelpMsg().isEmpty()) {
			helpRow("Description", var.getDescHelpMsg());
		}

		if (var.getDescCommandParamater().isEmpty() == false) {
			// The primary and alternate switches are joined by a slash, so "-o" and "--out" give
			// "-o/--out".
			String cmdSwtich = var.getDescCommandParamater();
			if (!var.getDescCommandParamaterAlt().isEmpty())
				cmdSwtich += "/" + var.getDescCommandParamaterAlt();
			helpRow("Parameter",cmdSwtich );
		}
		if (var.getDescBlankDefaultValue().isEmpty() == false)
			helpRow("Default", var.getDescBlankDefaultValue());

		if (var.getDescVarType() == VariableDescriptor.VariableType.SelectionList || var.getDescVarType() == VariableDescriptor.VariableType.MultiSelectionList) {
			// list the available options of the selection list
			String[] helpMsgs = ((ListJobVariable) var).getDescHelpAvlOptions();

			String title = "Available Options";
			// The header row has an empty value and separator. Each option then gets its own row
			// with an empty name and "*" as separator, forming a bulleted column under the header.
			helpRow(title, "", "");
			if (helpMsgs != null) {
				for (String line : helpMsgs) {
					helpRow("", line, "*");
					title = "";
				}
			} 
		}
		
		if(var.getHasSampleResources()){
			// Builds the name and separator cells the same way helpRow does, but uses a wrapping
			// Link as the value cell so each sample can be clicked. This keeps the
			// three-controls-per-row pattern that the bold loop in showHelp relies on.
			Label propertyNameLabel = new Label(helpFormCompositeBody, SWT.BEGINNING);
			GridData layoutData = new GridData(SWT.FILL, SWT.BEGINNING, false, false);
			layoutData.widthHint = LabelPropertyNameWidth;
			propertyNameLabel.setText("Resources");
			propertyNameLabel.setLayoutData(layoutData);
			if (boldFont == null) {
				FontData fontdata = propertyNameLabel.getFont().getFontData()[0];
				fontdata.setStyle(SWT.BOLD);
				boldFont = new Font(container.getDisplay(), fontdata);
			}
			propertyNameLabel.setFont(boldFont);
			propertyNameLabel.setForeground(container.getDisplay().getSystemColor(SWT.COLOR_BLACK));
			
			propertyNameLabel = new Label(helpFormCompositeBody, SWT.BEGINNING);
			layoutData = new GridData(SWT.FILL, SWT.BEGINNING, false, false);
			layoutData.widthHint = 7;
			propertyNameLabel.setText(":");
			propertyNameLabel.setLayoutData(layoutData);
			propertyNameLabel.setFont(boldFont);
			
			
			Link link = new Link (helpFormCompositeBody, SWT. WRAP);
			layoutData = new GridData(SWT.FILL, SWT.BEGINNING, true, false);
			link.setLayoutData(layoutData);
			String linkText = "";
			for(String sample :var.getSampleResources()){
				String sampleDisplayName = var.getSampleResourcesName(sample);
				// Each sample path becomes the href and its display name becomes the anchor text,
				// with ", " between entries.
				linkText += "<a href=\""+sample+"\">"+sampleDisplayName+"</a>"+", ";
			}
			
			// Drops the final ", ". For example, samples "a/x.txt" and "y.txt" named X and Y give
			// <a href="a/x.txt">X</a>, <a href="y.txt">Y</a>.
			link.setText(linkText.substring(0, linkText.length()-2));
			link.addSelectionListener (new SelectionAdapter () {
			    public void widgetSelected(SelectionEvent e) {
			    	// e.text is the clicked href, and only the part after the last '/' is passed
			    	// on. "a/x.txt" yields "x.txt"; a path without '/' is used whole, because
			    	// lastIndexOf returns -1.
			    	String filename = e.text.substring(e.text.lastIndexOf('/') + 1);
			    	
			    	exportResources(var.getJob(), filename);
			    }
			});
		}
		

		// Lays out the body, then measures its height at the current width so wrapped values are
		// counted. That height becomes the scroller's minimum; without it the expanded content
		// would be squeezed to the viewport instead of scrolling.
		helpFormCompositeBody.layout(true);
		Point newSize = helpFormCompositeBody.computeSize(helpFormCompositeBody.getSize().x, SWT.DEFAULT, true);
		scrolledComposite_HelpForm.setMinHeight(newSize.y);
	}
	
	public void exportResources(WorkflowJob workflowJob,
			String filename) {
		// Locates the resource by file name, using the job's class loader and its job description
		// ID.
		VariableComposite.exportResources(workflowJob.getClass().getClassLoader(), workflowJob.getJobDescID(), filename);
	}


	private void helpRow(String propertyName, String propertyValue) {

		helpRow(propertyName, propertyValue, ":");
	}

	/**
	 * Width hint in pixels for the name column; the separator column is fixed at 7.
	 */
	int LabelPropertyNameWidth = 150;
	/**
	 * Created once per open panel, from the first label's font, and shared by every later row and
	 * form; disposed with the panel.
	 */
	Font boldFont;

	private void helpRow(String propertyName, String propertyValue, String sep) {
		Label propertyNameLabel = new Label(helpFormCompositeBody, SWT.BEGINNING);
		GridData layoutData = new GridData(SWT.FILL, SWT.BEGINNING, false, false);
		layoutData.widthHint = LabelPropertyNameWidth;
		propertyNameLabel.setText(propertyName);
		propertyNameLabel.setLayoutData(layoutData);
		// Derived from the first name label's default font with the bold style added; every later
		// row and form reuses it.
		if (boldFont == null) {
			FontData fontdata = propertyNameLabel.getFont().getFontData()[0];
			fontdata.setStyle(SWT.BOLD);
			boldFont = new Font(container.getDisplay(), fontdata);
		}
		propertyNameLabel.setFont(boldFont);
		propertyNameLabel.setForeground(container.getDisplay().getSystemColor(SWT.COLOR_BLACK));

		propertyNameLabel = new Label(helpFormCompositeBody, SWT.BEGINNING);
		layoutData = new GridData(SWT.FILL, SWT.BEGINNING, false, false);
		layoutData.widthHint = 7;
		propertyNameLabel.setText(sep);
		propertyNameLabel.setLayoutData(layoutData);
		propertyNameLabel.setFont(boldFont);

		Label propertyNameValue = new Label(helpFormCompositeBody, SWT.WRAP);
		layoutData = new GridData(SWT.FILL, SWT.BEGINNING, true, false);
		propertyNameValue.setText(propertyValue);
		propertyNameValue.setLayoutData(layoutData);

	}

}
