/*
 * Builds the SWT controls for one job variable on top of the base VariableComposite's controls,
 * and only when the variable's descriptor is marked GUI-visible. Most types get a bold description
 * link and a second link whose help text is stored in helpMsg. File and Folder variables also get
 * a read-only text field bound to the variable, with drag-and-drop through DropManager. A short
 * help label follows for every visible type, and File variables with sample resources get a link
 * that exports the chosen sample. Values go from widget to variable when focus is lost or a
 * clearing key is pressed, and from variable to widget when this composite receives SWT.Modify.
 */
package com.calvetro.workflow.ui.variables;

import com.calvetro.commons.SharedImages;
import com.calvetro.commons.model.DropManager;
import com.calvetro.users.InvalidLoginInfoException;
import com.calvetro.workflow.IWorkflowJobComposite;
import com.calvetro.workflow.descriptors.VariableDescriptor.VariableType;
import com.calvetro.workflow.variables.JobVariable;

import java.util.ArrayList;

import org.eclipse.jface.fieldassist.ControlDecoration;
import org.eclipse.swt.SWT;
import org.eclipse.swt.dnd.DND;
import org.eclipse.swt.events.FocusEvent;
import org.eclipse.swt.events.FocusListener;
import org.eclipse.swt.events.KeyEvent;
import org.eclipse.swt.events.KeyListener;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.graphics.FontData;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Link;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.Text;

public class JobVariableComposite extends VariableComposite {
	/**
	 * Prefix for the description of the right-hand decoration, for example "Field Type : File".
	 */
	private static final String CONS_FIELD_TYPE_PREFIX = "Field Type : ";
	
	/**
	 * Set to true by the Modify listener just before the text field is rewritten from the
	 * variable.
	 */
	boolean loopBack = false;
	protected JobVariableComposite (Composite parent, IWorkflowJobComposite parentJobComposite, JobVariable var, int istyle) {
		super(parent,parentJobComposite, var, istyle);
	}
	
	/**
	 * Calls super first so the base controls come before the ones added here; a variable whose
	 * descriptor is not GUI-visible gets nothing more.
	 */
	protected void createContolsPart() {
		super.createContolsPart();
		JobVariable jVar = var;
		if(jVar.getDescGUIVisible()) {
			VariableType varType = jVar.getDescVarType();
			if(varType != VariableType.Checked && varType != VariableType.FileList) {
				int varDesclabelHSpan=1;
				varDesclabel = new Link(this, SWT.WRAP | style);
				GridData layoutData = new GridData(SWT.BEGINNING, SWT.CENTER, false, false, varDesclabelHSpan, 1);
				layoutData.minimumWidth = 50;
				layoutData.widthHint = 400;
				varDesclabel.setLayoutData(layoutData);
				
				// With help support the label gets a " : !" suffix and a tooltip pointing to
				// double-click; otherwise the descriptor's help message, when present, becomes the
				// tooltip.
				if(parentJobComposite.supportShowHelp()) {
					varDesclabel.setText(jVar.getDescFriendlyName() + " : !");
					varDesclabel.setToolTipText("Double Click! to Show more help.");
				}
				else {
					varDesclabel.setText(jVar.getDescFriendlyName());
					if(jVar.getDescHelpMsg() != null) {
						varDesclabel.setToolTipText(jVar.getDescHelpMsg());
					}
				}
				// Derives a bold font from the label's current first FontData; a Font holds an OS
				// resource, so it is disposed together with the label.
				FontData[] fd = varDesclabel.getFont().getFontData();
				fd[0].setStyle(SWT.BOLD);
				final Font font = new Font(getDisplay(), fd[0]);
				varDesclabel.setFont(font);
				varDesclabel.addListener(SWT.Dispose, new Listener() {
					@Override
					public void handleEvent(Event event) {
						font.dispose();
					}
				});
			}
			if(varType != VariableType.Checked && varType != VariableType.FileList) {
				final Link varErrorslabel = new Link(this, SWT.WRAP | style);
				// Spans two columns and two rows to the right of the description link.
				GridData layoutData = new GridData(SWT.FILL, SWT.BEGINNING, true, false, 2, 2);
				layoutData.widthHint = 300;
				layoutData.horizontalIndent = 10;
				varErrorslabel.setLayoutData(layoutData);

				disposableParts.add(varErrorslabel);
				
				String helpMsg = jVar.getDescHelpMsg();
				if(helpMsg == null) {
					helpMsg = "";
				}
				// Example: parameter "-i", alternative "--input" and help "Input file" give
				// "(-i/--input) Input file"; an empty parameter leaves just the help message.
				String cmdParamater = jVar.getDescCommandParamater();
				cmdParamater = cmdParamater.trim();
				if(!cmdParamater.isEmpty()) {
					cmdParamater = "(" + cmdParamater;
					String alt = jVar.getDescCommandParamaterAlt();
					alt = alt.trim();
					if(!alt.isEmpty()) {
						cmdParamater += "/" + alt;
					}
					cmdParamater += ") ";
				}
				this.helpMsg = cmdParamater + helpMsg;
				
				// The link is handed to the base class as varHelplabel; its text is not set here.
				varHelplabel = varErrorslabel;

			}

			
			if(varType == VariableType.File || varType == VariableType.Folder) {
				// Read-only, so a value can only arrive from the variable or a drop, and Esc,
				// Backspace or Delete clear it.
				final Text varValueText = new Text(this, SWT.BORDER | SWT.READ_ONLY | SWT.SINGLE);
				GridData layoutData = new GridData(SWT.FILL, SWT.BEGINNING, true, false, 1, 1);
				layoutData.horizontalIndent= 25;
				layoutData.widthHint = 500;
				varValueText.setLayoutData(layoutData);
				varValueText.setToolTipText(jVar.getDescHelpMsg());
				controlDecoration = new ControlDecoration(varValueText, SWT.LEFT | SWT.CENTER);
				controlDecoration.setDescriptionText("");
				controlDecoration.hide();
				
				// The right-hand decoration shows the File or Folder icon only while the field has
				// focus.
				ControlDecoration c = new ControlDecoration(varValueText, SWT.RIGHT | SWT.CENTER);
				if(varType == VariableType.File) {
					c.setImage(SharedImages.FILE);
					c.setDescriptionText( CONS_FIELD_TYPE_PREFIX+"File");
				}
				if(varType == VariableType.Folder) {
					c.setImage(SharedImages.FOLDER);
					c.setDescriptionText( CONS_FIELD_TYPE_PREFIX+"Folder");
				}
				c.setShowOnlyOnFocus(true);
				KeyListener clearSet= new KeyListener() {
	
					@Override
					public void keyReleased(KeyEvent e) {
					}
	
					@Override
					public void keyPressed(KeyEvent e) {
						// Only the variable's value is emptied; this listener leaves the displayed
						// text unchanged.
						if (e.keyCode == SWT.ESC || e.keyCode == SWT.BS || e.keyCode == SWT.DEL) {
							if(e.getSource() instanceof Text ) {
								jVar.setValue("");
							}
						}
					}
				};
				varValueText.addKeyListener(clearSet);
	
				// SWT Text.setText rejects null, so a variable with no value leaves the field
				// empty.
				String value = jVar.getValue();
				if(value != null) {
					varValueText.setText(jVar.getValue());
				}
				
				// Commits whatever the field shows to the variable when focus leaves it.
				varValueText.addFocusListener(new FocusListener() {
					public void focusLost(FocusEvent e) {
						jVar.setValue(varValueText.getText());
					}
					
					public void focusGained(FocusEvent e) {
					}
				});
				
				// File maps to 3 and Folder to 4, both passed to DropManager.create; -1 means no
				// drop support.
				int dropManagerType = -1;
				switch(varType) {
				case File:
					dropManagerType = 3;
					break;
				case Folder:
					dropManagerType = 4;
					break;
				default:
					break;
				
				}
				if(dropManagerType != -1) {
					// If reading the login info throws InvalidLoginInfoException, create is
					// skipped, so the field has no drop support and only a stack trace is printed.
					try {
						String userName = parentJobComposite.getUserManager().getUserLoginInfo().getUserName();
						String host = parentJobComposite.getUserManager().getUserLoginInfo().getHostInfo().getServerURL();
						String passwd = parentJobComposite.getUserManager().getUserLoginInfo().getPassword();
						String port =  parentJobComposite.getUserManager().getUserLoginInfo().getHostInfo().getFtpPort()+"";
						dropManager = DropManager.create(varValueText, DND.DROP_MOVE, dropManagerType);
					} catch (InvalidLoginInfoException e1) {
						e1.printStackTrace();
					}
				}
				
				// A Modify event on this composite pulls the variable's current value back into
				// the text field.
				addListener(SWT.Modify, new Listener() {
					@Override
					public void handleEvent(Event event) {
						loopBack=true;
						varValueText.setText(jVar.getValue());				
					}
				});
				varControl = varValueText;
			}
			
			// Defaults to the folder hint, File switches to the file hint, and a non-empty
			// descriptor short help overrides both.
			String shortMsg = "Drag a folder from the FTP Browser";
			if(varType == VariableType.File) {
				shortMsg = "Drag a file from the FTP Browser";
			}
			if(jVar.getDescShortHelpMsg() != null && !jVar.getDescShortHelpMsg().isEmpty()) {
				shortMsg = jVar.getDescShortHelpMsg();
			}
			final Label shortHelpLabel = new Label(this, SWT.NONE);
			GridData layoutData = new GridData(SWT.BEGINNING, SWT.CENTER, false, false, 3, 1);
			layoutData.horizontalIndent = 26;
			shortHelpLabel.setLayoutData(layoutData);
			shortHelpLabel.setText(shortMsg);

			if(varType == VariableType.File && jVar.getHasSampleResources()) {
				Link link = new Link(this, SWT.NONE);
				link.setLayoutData(new GridData(SWT.BEGINNING, SWT.CENTER, false, false, 3, 1));
				
				String linkText = "Examples of accepted Input format : ";
				// The singular wording is used when exactly one sample exists.
				if(jVar.getSampleResources().size() == 1) {
					linkText = "Example of accepted Input format : ";
				}
				
				for(String sample : jVar.getSampleResources()) {
					String sampleDisplayName = jVar.getSampleResourcesName(sample);
					// Each sample becomes an anchor whose href is the sample string; the substring
					// below strips the trailing ", ".
					linkText += "<a href=\""+sample+"\">"+ sampleDisplayName+"</a>, ";
				}
				link.setText(linkText.substring(0, linkText.length()-2));
				link.addSelectionListener(new SelectionAdapter() {
					public void widgetSelected(SelectionEvent e) {
						// e.text is the clicked href; the part after the last '/' is the filename,
						// or the whole href when there is no '/', because -1 + 1 = 0.
						String filename = e.text.substring( e.text.lastIndexOf('/')+1);
						exportResources(jVar.getJob().getJobDescID(), filename);
					}
				});
			}
		}
	}

	
	

}
