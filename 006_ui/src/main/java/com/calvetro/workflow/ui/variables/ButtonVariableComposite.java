/*
 * Builds the SWT controls for one job variable. For the Checked type it adds a bold check box kept
 * in step with the variable's string value in both directions, followed by a help link. It then
 * adds a wrapping link for every GUI-visible variable and composes a help text from the command
 * parameter, its alternative and the help message. The controls and text are left in inherited
 * fields (varControl, varDesclabel, varHelplabel, helpMsg).
 */
package com.calvetro.workflow.ui.variables;

import com.calvetro.workflow.IWorkflowJobComposite;
import com.calvetro.workflow.descriptors.VariableDescriptor.VariableRole;
import com.calvetro.workflow.descriptors.VariableDescriptor.VariableType;
import com.calvetro.workflow.variables.JobVariable;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.graphics.Cursor;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.graphics.FontData;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Link;
import org.eclipse.swt.widgets.Listener;

public class ButtonVariableComposite extends VariableComposite {

	protected ButtonVariableComposite(Composite parent, IWorkflowJobComposite parentJobComposite, JobVariable var, int style) {
		super(parent, parentJobComposite, var, style);
	}

	 /**
	  * A variable hidden from the GUI gets no controls, and its helpMsg is not set.
	  */
	 @Override
	 protected void createContolsPart() {
		// GUI
		 if(!var.getDescGUIVisible()) return;
		 VariableType varType = var.getDescVarType();;

		 if( varType == VariableType.Checked ){
			final Button checkButton = new Button( thisC, SWT.CHECK | style | SWT.BORDER );
			GridData layoutData = new GridData( SWT.FILL, SWT.BEGINNING, false, false, 1, 1 );
			if(var.getDescVarRole() == VariableRole.Option ) layoutData.horizontalSpan  = 1;
			checkButton.setLayoutData( layoutData );
			
			checkButton.setText(var.getDescFriendlyName());
			checkButton.setToolTipText(var.getDescHelpMsg());
			
			// Only "true" in any case checks the box ("TRUE" checks it, "yes" clears it); a null
			// or empty value leaves the default unchecked state.
			String varValue = var.getValue();
			if(varValue!=null && !varValue.isEmpty())
				checkButton.setSelection( varValue.equalsIgnoreCase("true") );
			
			FontData fontdata = checkButton.getFont().getFontData()[0];
			fontdata.setStyle( SWT.BOLD );
			// This Font is created here, so it must be disposed here; it is also used by helpLink,
			// so it is disposed with this composite rather than with the button.
			final Font font = new Font( getDisplay(), fontdata );
			checkButton.setFont( font );
			addListener( SWT.Dispose, new Listener() {
				@Override
				public void handleEvent( Event event ) {
					font.dispose();
				}
			});
			
			checkButton.addSelectionListener( new SelectionListener() {
				@Override
				public void widgetSelected( SelectionEvent e ) {
					// Writes the new state back on every click.
					var.setValue(checkButton.getSelection());
				}

				@Override
				public void widgetDefaultSelected( SelectionEvent e ) {
				}
			} );
			
			// A Modify event sent to this composite reloads the value into the box; a null or
			// empty value keeps the current state.
			addListener( SWT.Modify, new Listener() {
				@Override
				public void handleEvent( Event event ) {
					String varValue = var.getValue();
					if(varValue!=null && !varValue.isEmpty())
						checkButton.setSelection( varValue.equalsIgnoreCase("true") );
				}
			});			
			
			varControl = checkButton;
			final Link helpLink = new Link( this, SWT.NONE );
			layoutData = new GridData( SWT.FILL, SWT.CENTER, false, false, 1, 1 );
			helpLink.setLayoutData( layoutData );
			// Without help support the link stays empty but still takes up its grid cell.
			if(parentJobComposite.supportShowHelp() ){
				helpLink.setText( "!" );
				helpLink.setToolTipText( "Double Click! to Show more help." );
			}
			varDesclabel = helpLink;
			helpLink.setFont( font );
		}
		 
		Link varErrorslabel = new Link( this, SWT.WRAP | style );
		GridData layoutData = new GridData( SWT.FILL, SWT.BEGINNING, true, false, 1, 1 );
		// With SWT.WRAP, the width hint makes long help text wrap at 300 pixels instead of
		// widening the row.
		layoutData.widthHint = 300;
		layoutData.horizontalIndent = 20;
		varErrorslabel.setLayoutData( layoutData );
		String helpMsg = var.getDescHelpMsg();
		if(helpMsg ==null ) helpMsg = "";
		// getDescCommandParamater must not return null, or trim throws. For example, parameter
		// "-v", alternative "--verbose" and help "Verbose output" give "(-v/--verbose) Verbose
		// output"; the alternative is read only when the parameter is non-empty.
		String cmdParamater = var.getDescCommandParamater().trim();
		if(!cmdParamater.isEmpty()){
			cmdParamater = "("+cmdParamater;
			String alt = var.getDescCommandParamaterAlt().trim();
			if(!alt.isEmpty())
				cmdParamater += "/"+alt;
			cmdParamater += ") ";
		}
		
		// This is a system cursor owned by the Display, so it is not disposed here.
		varErrorslabel.setCursor( getDisplay().getSystemCursor( SWT.CURSOR_HAND ) );
		varHelplabel = varErrorslabel;
		// Only stored here; the link text itself is not set in this method.
		this.helpMsg = cmdParamater + helpMsg;

	}
	 		  
}
