/*
 * Builds the editing controls for a job variable, but only when the variable is GUI visible. A
 * bold description link is always added. A help link that requests help on double click is added
 * for every type except Checked and FileList. String, Int, Double and Strings variables also get a
 * Text field, multi-line with scrollbars for Strings. The field writes its text into the variable
 * when it loses focus, and a Modify event on this composite reloads the text from the variable.
 * Other types get labels only.
 */
package com.calvetro.workflow.ui.variables;

import com.calvetro.workflow.IWorkflowJobComposite;
import com.calvetro.workflow.descriptors.VariableDescriptor.VariableType;
import com.calvetro.workflow.variables.JobVariable;

import java.util.ArrayList;

import org.eclipse.jface.fieldassist.ControlDecoration;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.FocusEvent;
import org.eclipse.swt.events.FocusListener;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.events.MouseListener;
import org.eclipse.swt.graphics.Cursor;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.graphics.FontData;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Link;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.Text;

public class LiteralVariableComposite extends VariableComposite {

	protected LiteralVariableComposite(Composite parent, IWorkflowJobComposite parentJobComposite, JobVariable var,
			int compositeStyle) {
		super(parent, parentJobComposite, var, compositeStyle);
	}

	/**
	 * Set to true by the composite's Modify listener just before it reloads the text.
	 */
	boolean loopBack = false;

	@Override
	protected void createContolsPart() {

		// For a hidden variable nothing is created, so varControl and controlDecoration stay
		// unset.
		if (var.getDescGUIVisible()) {

			VariableType varType = var.getDescVarType();
			int varDesclabelHSpan = 1;
			varDesclabel = new Link(this, SWT.WRAP | style);

			GridData layoutData = new GridData(SWT.FILL, SWT.CENTER, false, false, varDesclabelHSpan, 1);
			layoutData.minimumWidth = 50;
			layoutData.widthHint = 400;
			varDesclabel.setLayoutData(layoutData);

			if (parentJobComposite.supportShowHelp()) {
				varDesclabel.setText(var.getDescFriendlyName() + " : !");
				varDesclabel.setToolTipText("Double Click! to Show more help.");
			} else {
				varDesclabel.setText(var.getDescFriendlyName());
				if (var.getDescHelpMsg() != null) {
					varDesclabel.setToolTipText(var.getDescHelpMsg());
				}
			}

			// The bold font is an OS resource derived from the label's current font, so it is
			// disposed when the label is disposed.
			FontData fontdata = varDesclabel.getFont().getFontData()[0];
			fontdata.setStyle(SWT.BOLD);
			final Font font = new Font(getDisplay(), fontdata);
			varDesclabel.setFont(font);
			varDesclabel.addListener(SWT.Dispose, new Listener() {

				@Override
				public void handleEvent(Event event) {
					font.dispose();
				}
			});

			// Checked and FileList variables get no help link, so varHelplabel and helpMsg keep
			// whatever the superclass set.
			if (varType == VariableType.Checked || varType == VariableType.FileList) {
				// no help label for these types
			} else {
				Link varErrorslabel = new Link(this, SWT.WRAP | style);
				layoutData = new GridData(SWT.FILL, SWT.BEGINNING, true, false, 2, 2);
				layoutData.widthHint = 300;
				layoutData.horizontalIndent = 10;
				varErrorslabel.setLayoutData(layoutData);
				((ArrayList) disposableParts).add(varErrorslabel);

				String helpMsg = var.getDescHelpMsg();
				if (helpMsg == null) {
					helpMsg = "";
				}
				// Same prefix rule as the list composite: "-o" with alternative "--out" gives
				// "(-o/--out) ", and an empty parameter gives "".
				String cmdParamater = var.getDescCommandParamater().trim();
				if (!cmdParamater.isEmpty()) {
					cmdParamater = "(" + cmdParamater;
					String alt = var.getDescCommandParamaterAlt().trim();
					if (!alt.isEmpty()) {
						cmdParamater = cmdParamater + "/" + alt;
					}
					cmdParamater = cmdParamater + ") ";
				}

				// This Cursor is created here rather than taken from the display, so it must be
				// disposed together with the label.
				final Cursor handCursor = new Cursor(getDisplay(), SWT.CURSOR_HAND);
				varErrorslabel.setCursor(handCursor);
				varErrorslabel.addListener(SWT.Dispose, new Listener() {

					@Override
					public void handleEvent(Event event) {
						handCursor.dispose();
					}
				});
				varErrorslabel.addMouseListener(new MouseListener() {

					@Override
					public void mouseUp(MouseEvent e) {
					}

					@Override
					public void mouseDown(MouseEvent e) {
					}

					@Override
					public void mouseDoubleClick(MouseEvent e) {
						LiteralVariableComposite.this.parentJobComposite.requestShowHelp(var);
					}
				});

				varHelplabel = varErrorslabel;
				this.helpMsg = cmdParamater + helpMsg;
			}

			// Only these four types get a text field. For any other type, varControl and
			// controlDecoration are not assigned here.
			if (varType == VariableType.String || varType == VariableType.Int || varType == VariableType.Double
					|| varType == VariableType.Strings) {
				int txtType = SWT.SINGLE | SWT.BORDER;
				layoutData = new GridData(SWT.FILL, SWT.BEGINNING, true, false, 1, 1);
				layoutData.widthHint = 500;
				if (varType == VariableType.Strings) {
					txtType = SWT.MULTI | SWT.H_SCROLL | SWT.V_SCROLL | SWT.BORDER;
					layoutData.horizontalIndent = 50;
					layoutData.heightHint = 150;
					layoutData.horizontalSpan = 1;
					layoutData.minimumWidth = 500;
				}

				final Text varValueText = new Text(this, txtType);
				controlDecoration = new ControlDecoration(varValueText, SWT.CENTER | SWT.LEFT);
				controlDecoration.setDescriptionText("");
				controlDecoration.hide();

				// This indent of 25 replaces the 50 set for Strings, so every text field ends up
				// indented by 25.
				layoutData.horizontalIndent = 25;
				varValueText.setLayoutData(layoutData);
				varValueText.setToolTipText(var.getDescHelpMsg());

				String value = var.getValue();
				if (value != null) {
					varValueText.setText(var.getValue());
				}

				// The variable changes only when focus leaves the field, so a Modify event on the
				// composite before that replaces typed text with the stored value.
				varValueText.addFocusListener(new FocusListener() {

					@Override
					public void focusLost(FocusEvent e) {
						var.setValue(varValueText.getText());
					}

					@Override
					public void focusGained(FocusEvent e) {
					}
				});

				// Reloads the field from the variable whenever the composite receives a Modify
				// event.
				addListener(SWT.Modify, new Listener() {

					@Override
					public void handleEvent(Event event) {
						loopBack = true;
						varValueText.setText(var.getValue());
					}
				});

				varControl = varValueText;
			}
		}
	}
}
