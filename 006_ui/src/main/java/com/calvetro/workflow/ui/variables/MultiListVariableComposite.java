/*
 * Builds the editor for a multi-choice job variable: a bold name label, a help link whose text
 * joins the command parameter, the help message and the available options, and a checkbox table of
 * the allowed values. Nothing is created unless the variable is marked visible in the GUI. The
 * table writes the checked elements back to the variable whenever checks or the selection change.
 * It reads the variable's newline-separated value to set the checks, both at creation and on each
 * Modify event that reaches this composite. The inherited fields varDesclabel, varHelplabel,
 * helpMsg, controlDecoration and varControl are filled here for the base class.
 */
package com.calvetro.workflow.ui.variables;

import com.calvetro.workflow.IWorkflowJobComposite;
import com.calvetro.workflow.variables.JobVariable;
import com.calvetro.workflow.variables.MultiListJobVariable;

import java.util.Collection;

import org.eclipse.jface.fieldassist.ControlDecoration;
import org.eclipse.jface.viewers.CheckStateChangedEvent;
import org.eclipse.jface.viewers.CheckboxTableViewer;
import org.eclipse.jface.viewers.ICheckStateListener;
import org.eclipse.jface.viewers.ISelectionChangedListener;
import org.eclipse.jface.viewers.SelectionChangedEvent;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.DisposeEvent;
import org.eclipse.swt.events.DisposeListener;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.graphics.Cursor;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.graphics.FontData;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Link;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.MenuItem;

public class MultiListVariableComposite extends VariableComposite
{

	boolean loopBack = false;

	protected MultiListVariableComposite(Composite parent, IWorkflowJobComposite parentJobComposite, JobVariable var, int style)
	{
		super(parent, parentJobComposite, var, style);
	}

	@Override
	protected void createContolsPart()
	{
		// When the variable is hidden, the whole body is skipped, so renderNormalList never runs
		// and varControl stays unset.
		if (var.getDescGUIVisible())
		{
			var.getDescVarType();

			int varDesclabelHSpan = 1;

			varDesclabel = new Link(this, SWT.WRAP | this.style);

			GridData layoutData = new GridData(SWT.FILL, SWT.CENTER, true, false, varDesclabelHSpan, 1);
			layoutData.minimumWidth = 500;
			layoutData.widthHint = 525;

			varDesclabel.setLayoutData(layoutData);
			// A parent that supports a help view gets a " : !" marker and a generic tooltip;
			// otherwise the variable's own help message, if any, becomes the tooltip.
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

			// Only the first FontData entry is made bold and used. A Font built with new is an OS
			// resource, so the dispose listener frees it together with the label.
			FontData[] fontData = varDesclabel.getFont().getFontData();
			fontData[0].setStyle(SWT.BOLD);

			final Font font = new Font(getDisplay(), fontData[0]);
			varDesclabel.setFont(font);
			varDesclabel.addDisposeListener(new DisposeListener()
			{

				@Override
				public void widgetDisposed(DisposeEvent e)
				{
					font.dispose();
				}
			});

			// errors
			Link varErrorslabel = new Link(this, SWT.WRAP | this.style);

			// The help link spans two columns and two rows next to the name label.
			layoutData = new GridData(SWT.FILL, SWT.BEGINNING, true, false, 2, 2);

			layoutData.widthHint = 300;
			layoutData.horizontalIndent = 15;
			varErrorslabel.setLayoutData(layoutData);

			this.disposableParts.add(varErrorslabel);

			String helpMsg = this.var.getDescHelpMsg();

			// Each available option becomes a bulleted line: options {"a","b"} give "\nAvailable
			// options are :\n*\ta\n*\tb\n", and null options leave optionsHelp empty.
			String[] helpMsgs = ((MultiListJobVariable) this.var).getDescHelpAvlOptions();
			String optionsHelp = "";
			if (helpMsgs != null)
			{
				optionsHelp = "\nAvailable options are :\n";
				for (String line : helpMsgs)
				{
					optionsHelp += "*\t" + line + "\n";
				}
			}

			if (helpMsg == null)
			{
				helpMsg = "";
			}

			// trim is called on the result, so the command parameter must not be null. Parameter
			// "-o" with alternate "--out" gives "(-o/--out) ". An empty parameter adds no prefix,
			// and the alternate is then never read.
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

			// Unlike a system cursor, a Cursor created with new must be disposed, hence the
			// listener on the link.
			final Cursor helpCursor = new Cursor(getDisplay(), SWT.CURSOR_HELP);
			varErrorslabel.setCursor(helpCursor);
			varErrorslabel.addDisposeListener(new DisposeListener()
			{

				@Override
				public void widgetDisposed(DisposeEvent e)
				{
					helpCursor.dispose();
				}
			});

			this.varHelplabel = varErrorslabel;
			// The stored help is prefix, message, options in that order, e.g. "(-o) Output
			// format\nAvailable options are :\n*\ta\n".
			this.helpMsg = cmdParamater + helpMsg + optionsHelp;

			renderNormalList();

		}
	}

	private void renderNormalList()
	{
		// The local copy narrows the field's type to MultiListJobVariable, so the listeners below
		// can pass the checked array to setValue.
		MultiListJobVariable var = (MultiListJobVariable) this.var;
		CheckboxTableViewer listComboVar = CheckboxTableViewer.newCheckList(this, SWT.BORDER | SWT.MULTI | SWT.FULL_SELECTION);
		controlDecoration = new ControlDecoration(listComboVar.getTable(), SWT.LEFT | SWT.CENTER);
		controlDecoration.setDescriptionText("");
		controlDecoration.hide();

		Collection<String> pValues = var.getDescpValues();

		// The table's elements are the value strings themselves, so setChecked below matches
		// entries by string equality.
		listComboVar.add(pValues.toArray(new String[var.getDescpValues().size()]));
		listComboVar.getTable().setToolTipText(var.getDescHelpMsg());

		GridData layoutData = new GridData(SWT.BEGINNING, SWT.BEGINNING, false, false, 1, 1);
		layoutData.horizontalIndent = 25;
		layoutData.widthHint = 500;
		layoutData.heightHint = 200;
		listComboVar.getTable().setLayoutData(layoutData);

		// Both listeners push the complete checked set rather than the single change, so the
		// variable always holds the whole current choice.
		listComboVar.addSelectionChangedListener(new ISelectionChangedListener()
		{

			@Override
			public void selectionChanged(SelectionChangedEvent event)
			{
				Object[] checkedItems = listComboVar.getCheckedElements();
				var.setValue(checkedItems);
			}
		});

		listComboVar.addCheckStateListener(new ICheckStateListener()
		{

			@Override
			public void checkStateChanged(CheckStateChangedEvent event)
			{
				Object[] checkedItems = listComboVar.getCheckedElements();
				var.setValue(checkedItems);
			}
		});

		// A value "a\nc" checks a and c after every check is cleared. Entries that are not among
		// the table's items match nothing and are skipped.
		String[] items = var.getValue().split("\n");
		listComboVar.setAllChecked(false);
		for (String item : items)
		{
			listComboVar.setChecked(item, true);
		}

		// re-sync the checked items with the variable value
		addListener(SWT.Modify, new Listener()
		{

			@Override
			public void handleEvent(Event event)
			{
				// Repeats the load above, so a value changed outside the table shows up once a
				// Modify event reaches this composite.
				MultiListVariableComposite.this.loopBack = true;
				String[] items = var.getValue().split("\n");
				listComboVar.setAllChecked(false);
				for (String item : items)
				{
					listComboVar.setChecked(item, true);
				}
			}
		});

		Menu menu = new Menu(listComboVar.getTable());
		listComboVar.getTable().setMenu(menu);

		MenuItem mntmSelectAll = new MenuItem(menu, SWT.NONE);
		mntmSelectAll.setText("Select All");
		mntmSelectAll.addSelectionListener(new SelectionListener()
		{

			@Override
			public void widgetSelected(SelectionEvent e)
			{
				// Select All pushes every item as an array, while Deselect All below writes an
				// empty string instead of an empty array.
				listComboVar.setAllChecked(true);
				Object[] checkedItems = listComboVar.getCheckedElements();
				var.setValue(checkedItems);

			}

			@Override
			public void widgetDefaultSelected(SelectionEvent e)
			{
			}

		});

		MenuItem mntmDeSelectAll = new MenuItem(menu, SWT.NONE);
		mntmDeSelectAll.setText("Deselect All");
		mntmDeSelectAll.addSelectionListener(new SelectionListener()
		{

			@Override
			public void widgetSelected(SelectionEvent e)
			{
				listComboVar.setAllChecked(false);
				var.setValue("");

			}

			@Override
			public void widgetDefaultSelected(SelectionEvent e)
			{
			}

		});

		// The base class sees the underlying Table, not the viewer.
		varControl = listComboVar.getTable();
		var.getDescHelpAvlOptions();

	}
}
