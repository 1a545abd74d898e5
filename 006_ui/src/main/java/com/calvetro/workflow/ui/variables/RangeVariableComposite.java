/*
 * Builds the editor for a numeric range variable: a bold name label, a help link for most variable
 * types, and, for Range-type variables only, a spinner bounded by the descriptor's minimum and
 * maximum. Nothing is created when the variable is hidden in the GUI. The spinner's text is
 * written to the variable only when focus leaves it. A Modify event reaching this composite
 * reloads the spinner from the variable's value and falls back to the minimum when that value is
 * not an integer.
 */
package com.calvetro.workflow.ui.variables;

import com.calvetro.workflow.IWorkflowJobComposite;
import com.calvetro.workflow.descriptors.VariableDescriptor;
import com.calvetro.workflow.variables.JobVariable;
import com.calvetro.workflow.variables.SimpleVariable;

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
import org.eclipse.swt.widgets.Spinner;

public class RangeVariableComposite extends VariableComposite
{

	boolean loopBack = false;

	protected RangeVariableComposite(Composite parent, IWorkflowJobComposite parentJobComposite, JobVariable var, int style)
	{
		super(parent, parentJobComposite, var, style);
	}

	@Override
	protected void createContolsPart()
	{
		// The cast runs before the visibility check, so any variable handed to this composite must
		// be a SimpleVariable, even a hidden one.
		SimpleVariable simpleVar = (SimpleVariable) this.var;
		if (var.getDescGUIVisible())
		{
			VariableDescriptor.VariableType varType = var.getDescVarType();

			int varDesclabelHSpan = 1;

			varDesclabel = new Link(this, SWT.WRAP | this.style);

			// Unlike the multi-list label, this one grabs no extra horizontal space and uses a
			// smaller minimum width.
			GridData layoutData = new GridData(SWT.FILL, SWT.CENTER, false, false, varDesclabelHSpan, 1);
			layoutData.minimumWidth = 50;
			layoutData.widthHint =400;

			varDesclabel.setLayoutData(layoutData);
			if (this.parentJobComposite.supportShowHelp())
			{
				varDesclabel.setText(var.getDescFriendlyName() + " : !");
				varDesclabel.setToolTipText("Double Click! to Show more help.");
			}
			else
			{
				varDesclabel.setText(var.getDescFriendlyName());
				if (var.getDescHelpMsg() != null)
				{
					varDesclabel.setToolTipText(var.getDescHelpMsg());
				}
			}

			FontData[] fontData = varDesclabel.getFont().getFontData();
			fontData[0].setStyle(SWT.BOLD);

			final Font font = new Font(getDisplay(), fontData[0]);
			varDesclabel.setFont(font);
			varDesclabel.addListener(SWT.Dispose, new Listener()
			{

				@Override
				public void handleEvent(Event event)
				{
					font.dispose();
				}
			});

			// Checked and FileList variables get no help link, so varHelplabel and helpMsg are not
			// set here for them.
			if (varType != VariableDescriptor.VariableType.Checked && varType != VariableDescriptor.VariableType.FileList)
			{
				// errors
				Link varErrorslabel = new Link(this, SWT.WRAP | this.style);
				layoutData = new GridData(SWT.FILL, SWT.BEGINNING, true, false, 2, 2);
				layoutData.widthHint = 300;
				layoutData.horizontalIndent = 10;
				varErrorslabel.setLayoutData(layoutData);

				this.disposableParts.add(varErrorslabel);

				String helpMsg = this.var.getDescHelpMsg();
				if (helpMsg == null)
				{
					helpMsg = "";
				}

				String cmdParamater = this.var.getDescCommandParamater().trim();
				if (!cmdParamater.isEmpty())
				{
					cmdParamater = "(" + cmdParamater;
					String alt = this.var.getDescCommandParamaterAlt().trim();
					if (!alt.isEmpty())
					{
						cmdParamater = cmdParamater + "/" + alt;
					}
					cmdParamater = cmdParamater + ") ";
				}

				// A system cursor belongs to the display, so, unlike a cursor created with new, it
				// needs no dispose listener.
				varErrorslabel.setCursor(getDisplay().getSystemCursor(SWT.CURSOR_HELP));
				varErrorslabel.addMouseListener(new MouseListener()
				{

					@Override
					public void mouseUp(MouseEvent e)
					{
					}

					@Override
					public void mouseDown(MouseEvent e)
					{
					}

					// Only a double-click acts: it asks the parent job composite to show help for
					// this variable.
					@Override
					public void mouseDoubleClick(MouseEvent e)
					{
						RangeVariableComposite.this.parentJobComposite.requestShowHelp(RangeVariableComposite.this.var);
					}
				});

				this.varHelplabel = varErrorslabel;
				// For example, parameter "-n", alternate "--count" and message "Retries" give
				// "(-n/--count) Retries".
				this.helpMsg = cmdParamater + helpMsg;

			}

			// Only Range variables get a spinner; for other types varControl stays unset here.
			if (varType == VariableDescriptor.VariableType.Range)
			{
				int txtType = SWT.BORDER | SWT.SINGLE;
				layoutData = new GridData(SWT.FILL, SWT.BEGINNING, true, false, 1, 1);
				layoutData.widthHint = 500;
				layoutData.heightHint = 28;

				Spinner varValueText = new Spinner(this, txtType);
				controlDecoration = new ControlDecoration(varValueText, SWT.LEFT | SWT.CENTER);
				controlDecoration.setDescriptionText("");
				controlDecoration.hide();

				layoutData.horizontalIndent = 25;
				varValueText.setLayoutData(layoutData);
				varValueText.setToolTipText(var.getDescHelpMsg());

				String value = var.getValue();

				// Each bound is applied only when its flag is set and is cast to int, dropping any
				// fraction: a maximum of 10.9 becomes 10.
				if (simpleVar.getDescIsMaxValueSet())
				{
					varValueText.setMaximum((int) simpleVar.getDescMaxValue());
				}

				if (simpleVar.getDescIsMinValueSet())
				{
					varValueText.setMinimum((int) simpleVar.getDescMinValue());
				}

				// A null value leaves the spinner's selection untouched. "7" selects 7, while
				// "7.5" or "abc" throws NumberFormatException and selects the minimum instead.
				if (value != null)
				{
					try
					{
						varValueText.setSelection(Integer.parseInt(var.getValue()));
					}
					catch (Exception ex)
					{
						varValueText.setSelection((int) simpleVar.getDescMinValue());
					}
				}

				varValueText.addFocusListener(new FocusListener()
				{

					@Override
					public void focusLost(FocusEvent e)
					{
						// The variable is updated only when focus leaves the spinner, and it
						// receives the spinner's text rather than its integer selection.
						RangeVariableComposite.this.var.setValue(varValueText.getText());
					}

					@Override
					public void focusGained(FocusEvent e)
					{
					}
				});

				// re-sync the spinner with the variable value
				addListener(SWT.Modify, new Listener()
				{

					@Override
					public void handleEvent(Event event)
					{
						RangeVariableComposite.this.loopBack = true;
						try
						{
							// This uses the same fallback as the initial load, so an unparsable
							// value shows the minimum.
							varValueText.setSelection(Integer.parseInt(RangeVariableComposite.this.var.getValue()));
						}
						catch (Exception ex)
						{
							varValueText.setSelection((int) simpleVar.getDescMinValue());
						}

					}
				});

				// The base class receives the spinner as the variable's control.
				varControl = varValueText;

			}

		}
	}
}
