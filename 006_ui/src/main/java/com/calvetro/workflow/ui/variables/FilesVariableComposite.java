/*
 * Builds the editing widgets for a job variable whose value is a newline-separated list of file or
 * folder entries, and keeps that value in step with a list widget. createContolsPart adds a bold
 * description link, a help/error link, and for Files and Folders a multi-select list with reorder,
 * select, delete and drag-and-drop support. Edits go through updateVar, which writes the list back
 * to the variable and raises the loopBack flag so the composite's own Modify listener does not
 * rebuild the list from the value it just wrote. The static createBasicControl builds a similar
 * standalone list bound to a variable, with a context menu instead of buttons.
 */
package com.calvetro.workflow.ui.variables;

import com.calvetro.commons.SharedImages;
import com.calvetro.commons.model.DropManager;
import com.calvetro.users.InvalidLoginInfoException;
import com.calvetro.workflow.IWorkflowJobComposite;
import com.calvetro.workflow.WorkflowConstants;
import com.calvetro.workflow.descriptors.VariableDescriptor.VariableType;
import com.calvetro.workflow.variables.JobVariable;


import org.eclipse.jface.fieldassist.ControlDecoration;
import org.eclipse.swt.SWT;
import org.eclipse.swt.dnd.DND;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.graphics.FontData;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Link;
import org.eclipse.swt.widgets.List;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.MenuItem;

/**
 * Variable editor for list-valued variables; the inherited var, style, dropManager and label
 * fields are filled in here during control creation.
 */
public class FilesVariableComposite extends VariableComposite {

	private static final String CONS_FIELD_TYPE_PREFIX = "Field Type : ";
	/**
	 * Set by updateVar just before writing the value and cleared by the composite-level Modify
	 * listener, which skips exactly one reload each time it is set.
	 */
	boolean loopBack = false;

	protected FilesVariableComposite(Composite parent, IWorkflowJobComposite parentJobComposite, JobVariable var,
			int istyle) {
		super(parent, parentJobComposite, var, istyle);
	}
	@Override
	protected void createContolsPart() {
		super.createContolsPart();
		// Hidden variables get only the superclass controls.
		if (!var.getDescGUIVisible()) {
			return;
		}
		VariableType varType = var.getDescVarType();
		// Checked and FileList variables get no description link; every other type gets one
		// spanning two grid columns.
		if(varType != VariableType.Checked && varType != VariableType.FileList)
		{
		    int varDesclabelHSpan = 2;
			varDesclabel = new Link(this, SWT.WRAP | style);
			GridData layoutData = new GridData(SWT.BEGINNING, SWT.CENTER, false, false, varDesclabelHSpan, 1);
			layoutData.minimumWidth = 50;
			layoutData.minimumWidth = 50;
			layoutData.widthHint = 400;
			varDesclabel.setLayoutData(layoutData);
			// With help support the name is suffixed with " : !" and the tooltip points to
			// double-click help; otherwise the descriptor help message, when present, becomes the
			// tooltip.
			if (parentJobComposite.supportShowHelp()) {
				varDesclabel.setText(var.getDescFriendlyName() + " : !");
				varDesclabel.setToolTipText("Double Click! to Show more help.");
			} else {
				varDesclabel.setText(var.getDescFriendlyName());
				if (var.getDescHelpMsg() != null) {
					varDesclabel.setToolTipText(var.getDescHelpMsg());
				}
			}
			// A bold copy of the current font is created; since SWT fonts hold native resources,
			// the dispose listener below frees it together with the label.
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
		}
		
		// The same types get a second link used for help and error text, registered in the
		// inherited disposableParts collection.
		if (varType != VariableType.Checked && varType != VariableType.FileList) {
			Link varErrorslabel = new Link(this, SWT.WRAP | style);
			GridData layoutData = new GridData(SWT.FILL, SWT.BEGINNING, true, false, 1, 1);
			layoutData.widthHint = 300;
			layoutData.horizontalIndent = 10;
			varErrorslabel.setLayoutData(layoutData);
			disposableParts.add(varErrorslabel);
			String helpMsg = var.getDescHelpMsg();
			if (helpMsg == null) {
				helpMsg = "";
			}
			// Builds a prefix from the command parameter and its alternative; for "-i" and
			// "--input" the stored help becomes "(-i/--input) " followed by the help message, and
			// with no parameter the prefix is empty.
			String cmdParamater = var.getDescCommandParamater().trim();
			if (!cmdParamater.isEmpty()) {
				cmdParamater = "(" + cmdParamater;
				String alt = var.getDescCommandParamaterAlt().trim();
				if (!alt.isEmpty()) {
					cmdParamater = cmdParamater + "/" + alt;
				}
				cmdParamater = cmdParamater + ") ";
			}
			this.helpMsg = cmdParamater + helpMsg;
			this.varHelplabel = varErrorslabel;
		}


		// Files and Folders variables also pass the test above, so varErrorslabel exists inside
		// this block.
		if (varType == VariableType.Files || varType == VariableType.Folders) {
			List varValueList = new List(this, SWT.H_SCROLL | SWT.V_SCROLL | SWT.MULTI | SWT.BORDER);
			int verticalSpan = 5;
			GridData layoutData = new GridData(SWT.FILL, SWT.BEGINNING, true, false, 2, verticalSpan);
			layoutData.horizontalIndent = 25;
			layoutData.minimumWidth = 500;
			layoutData.heightHint = 150;
			varValueList.setLayoutData(layoutData);
			// Tooltip falls back from the short help to the full help, then to a fixed drag hint
			// when both are null or empty.
			String helpMsg = var.getDescShortHelpMsg();
			if (helpMsg == null || helpMsg.isEmpty()) {
				helpMsg = var.getDescHelpMsg();
				if (helpMsg == null || helpMsg.isEmpty()) {
					helpMsg = "Drag files from the FTP Browser";
				}
			}
			varValueList.setToolTipText(helpMsg);
			

			// The stored value holds one entry per line; empty lines, including the one after the
			// trailing newline, are skipped, so "a\nb\n" shows two items.
			String varValue = var.getValue();
			if (varValue != null) {
				varValueList.removeAll();
				for (String file : var.getValue().split("\n")) {
					if (file.isEmpty()) {
						continue;
					}
					varValueList.add(file);
				}
			}
			// The decoration starts hidden with empty text.
			controlDecoration = new ControlDecoration(varValueList, SWT.LEFT | SWT.CENTER);
			controlDecoration.setDescriptionText("");
			controlDecoration.hide();
			

			// Any Modify on the list, including the one raised by the delete button, writes the
			// items back through updateVar.
			varValueList.addListener(SWT.Modify, new Listener() {

				@Override
				public void handleEvent(Event event) {
					updateVar(varValueList);
				}
			});
			// Reloads the list from the variable on a composite-level Modify unless loopBack shows
			// the change came from updateVar; the flag is cleared so the next outside change
			// reloads again.
			addListener(SWT.Modify, new Listener() {

				@Override
				public void handleEvent(Event event) {
					if (loopBack) {
						loopBack = false;
						return;
					}
					varValueList.removeAll();
					for (String file : var.getValue().split("\n")) {
						if (file.isEmpty()) {
							continue;
						}
						varValueList.add(file);
					}
				}
			});
			// Selecting an entry shows the variable's error message in the help link when the
			// variable is invalid.
			varValueList.addSelectionListener(new SelectionListener() {
				public void widgetSelected(SelectionEvent e) {
					if (!var.isValid()) {
						varErrorslabel.setText(var.getErrorMsg());
					}
				}
				public void widgetDefaultSelected(SelectionEvent e) {
				}
			});
			
			Button moveUp = new Button(this, SWT.PUSH);
			layoutData = new GridData(SWT.BEGINNING, SWT.BEGINNING, false, true, 1, 1);
			layoutData.widthHint = 40;
			layoutData.heightHint = 26;
			moveUp.setImage(SharedImages.ARROWUP);
			moveUp.setLayoutData(layoutData);
			moveUp.setToolTipText("Move selected Items Up");
			// Moves the selection up one slot as a single block starting at the first selected
			// index; selecting [2,3] removes both and reinserts them at 1 and 2, then reselects 1
			// and 2. Nothing happens when the first selected item is already at index 0.
			moveUp.addSelectionListener(new SelectionListener() {
				public void widgetSelected(SelectionEvent e) {
					if (varValueList.getItemCount() == 0 || varValueList.getSelectionCount() == 0) {
						return;
					}
					int[] selIndices = varValueList.getSelectionIndices();
					int startIndex = selIndices[0];
					if (startIndex == 0) {
						return;
					}
					String[] selected = varValueList.getSelection();
					varValueList.remove(selIndices);
					for (int i = 0; i < selIndices.length; i++) {
						varValueList.add(selected[i], startIndex - 1 + i);
						selIndices[i] = startIndex - 1 + i;
					}
					varValueList.setSelection(selIndices);
					updateVar(varValueList);
				}
				public void widgetDefaultSelected(SelectionEvent e) {
				}
			});

			Button buttonSelectAll = new Button(this, SWT.PUSH);
			buttonSelectAll.setText("Select all");
			layoutData = new GridData(SWT.BEGINNING, SWT.CENTER, false, true, 1, 1);
			layoutData.widthHint = 120;
			buttonSelectAll.setLayoutData(layoutData);
			// Selection changes alone do not touch the variable value.
			buttonSelectAll.addSelectionListener(new SelectionAdapter() {
				@Override
				public void widgetSelected(SelectionEvent e) {
					varValueList.selectAll();
				}
			});

			Button buttonSelectNone = new Button(this, SWT.PUSH);
			buttonSelectNone.setText("Select None");
			layoutData = new GridData(SWT.BEGINNING, SWT.CENTER, false, true, 1, 1);
			layoutData.widthHint = 120;
			buttonSelectNone.setLayoutData(layoutData);
			buttonSelectNone.addSelectionListener(new SelectionAdapter() {
				@Override
				public void widgetSelected(SelectionEvent e) {
					varValueList.deselectAll();
				}
			});

			Button buttonDeleteQuery = new Button(this, SWT.PUSH);
			buttonDeleteQuery.setText("Delete Selected");
			layoutData = new GridData(SWT.BEGINNING, SWT.CENTER, false, true, 1, 1);
			layoutData.widthHint = 120;
			buttonDeleteQuery.setLayoutData(layoutData);
			// After removal the item before the first deleted index is selected, or index 0 when
			// deletion started at the top; the Modify notification then saves the shortened list
			// through the list's listener.
			buttonDeleteQuery.addSelectionListener(new SelectionAdapter() {
				@Override
				public void widgetSelected(SelectionEvent e) {
					if (varValueList.getItemCount() == 0) {
						return;
					}
					int[] selIndices = varValueList.getSelectionIndices();
					if (selIndices.length == 0) {
						return;
					}
					varValueList.remove(selIndices);
					if (selIndices[0] > 0) {
						varValueList.setSelection(selIndices[0] - 1);
					} else {
						varValueList.setSelection(0);
					}
					varValueList.notifyListeners(SWT.Modify, new Event());
				}
			});

			Button moveDown = new Button(this, SWT.PUSH);
			layoutData = new GridData(SWT.BEGINNING, SWT.BOTTOM, false, true, 1, 1);
			layoutData.widthHint = 40;
			layoutData.heightHint = 26;
			moveDown.setImage(SharedImages.ARROWDOWN);
			moveDown.setLayoutData(layoutData);
			moveDown.setToolTipText("Move selected Items Down");
			// Moves the selection down one slot as a block; with five items and [1,2] selected,
			// 1+2 is below 5, so the items go to 2 and 3. With [3,4] selected, 3+2 reaches the
			// count and nothing moves.
			moveDown.addSelectionListener(new SelectionListener() {
				public void widgetSelected(SelectionEvent e) {
					if (varValueList.getItemCount() == 0 || varValueList.getSelectionCount() == 0) {
						return;
					}
					int[] selIndices = varValueList.getSelectionIndices();
					int startIndex = selIndices[0];
					if (startIndex + selIndices.length >= varValueList.getItemCount()) {
						return;
					}
					String[] selected = varValueList.getSelection();
					varValueList.remove(selIndices);
					for (int i = 0; i < selIndices.length; i++) {
						varValueList.add(selected[i], startIndex + 1 + i);
						selIndices[i] = startIndex + 1 + i;
					}
					varValueList.setSelection(selIndices);
					updateVar(varValueList);
				}
				public void widgetDefaultSelected(SelectionEvent e) {
				}
			});


			
			// Files maps to drop type 3 and Folders to 4; any other type keeps -1 and gets no drop
			// manager.
			int dropManagerType = -1;
			switch (varType) {
			case Files:
				dropManagerType = 3;
				break;
			case Folders:
				dropManagerType = 4;
				break;
			default:
				break;
			}

			if (dropManagerType != -1) {
				// The login lookups can throw InvalidLoginInfoException; the trace is printed and
				// DropManager.create is not reached.
				try {
					String ftpUserName = parentJobComposite.getUserManager().getUserLoginInfo().getUserName();
					String ftpHostName = parentJobComposite.getUserManager().getUserLoginInfo().getHostInfo()
							.getServerURL();
					String ftpPassword = parentJobComposite.getUserManager().getUserLoginInfo().getPassword();
					String ftpPort = parentJobComposite.getUserManager().getUserLoginInfo().getHostInfo()
							.getFtpPort() + "";
					dropManager = DropManager.create(varValueList, DND.DROP_MOVE, dropManagerType);
				} catch (InvalidLoginInfoException e1) {
					e1.printStackTrace();
				}
				
				
				// Accepted types are joined with leading bars, so ["csv","txt"] becomes "|csv|txt"
				// before conversion to a drop filter; an empty type list leaves the filter unset.
				if(dropManager != null && var.getDescAcceptedFileTypes() != null) {
					String filter = "";
					for(String fileFormat : var.getDescAcceptedFileTypes()) {
						filter+= "|" + fileFormat;
					}
					if(!filter.isEmpty())
						dropManager.setFilesFilter(WorkflowConstants.getFileFormatFilter(filter));
				}
			}
			
			
		}
		
		
		// Sample resources become a link with one anchor per sample; the singular label is used
		// for exactly one sample, and the trailing ", " after the last anchor is cut off.
		if (varType == VariableType.Files && var.getHasSampleResources()) {
			Link link = new Link(this, SWT.NONE);
			link.setLayoutData(new GridData(SWT.BEGINNING, SWT.CENTER, false, false, 3, 1));
			String linkText = "Examples of accepted Input format : ";
			if (var.getSampleResources().size() == 1) {
				linkText = "Example of accepted Input format : ";
			}
			for (String sample : var.getSampleResources()) {
				String sampleDisplayName = var.getSampleResourcesName(sample);
				linkText += "<a href=\"" + sample + "\">" + sampleDisplayName + "</a>, ";
			}
			link.setText(linkText.substring(0, linkText.length() - 2));
			// The clicked href is reduced to the text after its last '/', so "samples/input.csv"
			// exports "input.csv" for the owning job's descriptor.
			link.addSelectionListener(new SelectionAdapter() {
				public void widgetSelected(SelectionEvent e) {
					String filename = e.text.substring(e.text.lastIndexOf('/') + 1);
					exportResources(var.getJob().getJobDescID(), filename);
				}
			});
		}
	}

	/**
	 * Serializes every list item followed by a newline, so ["a","b"] becomes "a\nb\n" and an empty
	 * list becomes "".
	 */
	protected void updateVar(List varValueList) {
		String val = "";
		for (String file : varValueList.getItems()) {
			val = val + file + "\n";
		}
		// Skip the reload triggered by our own value change
		loopBack = true;
		var.setValue(val);
	}

	/**
	 * Creates a standalone multi-select list bound to the variable: it is filled from the value at
	 * creation and again on each observerUpdateEvent, and any Modify on it writes all items back
	 * to the variable. It has no loopBack guard.
	 */
	public static org.eclipse.swt.widgets.List createBasicControl(final IWorkflowJobComposite parentJobComposite,
			Composite parent, final JobVariable variable, int observerUpdateEvent, boolean orderBtn, boolean sortBtn) {
		final org.eclipse.swt.widgets.List varValueList = new org.eclipse.swt.widgets.List(parent,
				SWT.H_SCROLL | SWT.V_SCROLL | SWT.MULTI | SWT.BORDER);

		Listener updateEvenet = new Listener() {
			@Override
			public void handleEvent(Event event) {
				String varValue = variable.getValue();
				if (varValue != null) {
					varValueList.removeAll();
					for (String line : variable.getValue().split("\n")) {
						if (line.isEmpty()) {
							continue;
						}
						varValueList.add(line);
					}
				}
			}
		};
		// Called once with a null event, which the handler ignores, so the list shows the current
		// value immediately; a null value leaves the list empty.
		updateEvenet.handleEvent(null);
		
		varValueList.addListener(observerUpdateEvent, updateEvenet);
		
		// Uses the same newline-terminated format as updateVar.
		varValueList.addListener(SWT.Modify, new Listener() {
			@Override
			public void handleEvent(Event event) {
					String val = "";
					for (String file : varValueList.getItems()) {
						val = val + file + "\n";
					}
					variable.setValue(val);
			}
		});
		// Same type-to-drop mapping and filter building as in createContolsPart, but with a local
		// drop manager that stays null if the login lookup throws.
		int dropManagerType = -1;
		switch (variable.getDescVarType()) {
		case Files:
			dropManagerType = 3;
			break;
		case Folders:
			dropManagerType = 4;
			break;
		default:
			break;
		}
		DropManager dropManager = null;
		if (dropManagerType != -1) {
			try {
				String ftpUserName = parentJobComposite.getUserManager().getUserLoginInfo().getUserName();
				String ftpHostName = parentJobComposite.getUserManager().getUserLoginInfo().getHostInfo()
						.getServerURL();
				String ftpPassword = parentJobComposite.getUserManager().getUserLoginInfo().getPassword();
				String ftpPort = parentJobComposite.getUserManager().getUserLoginInfo().getHostInfo()
						.getFtpPort() + "";
				dropManager = DropManager.create(varValueList, DND.DROP_MOVE, dropManagerType);
			} catch (InvalidLoginInfoException e1) {
				e1.printStackTrace();
			}
			
			
			if(dropManager != null && variable.getDescAcceptedFileTypes() != null) {
				String filter = "";
				for(String fileFormat : variable.getDescAcceptedFileTypes()) {
					filter+= "|" + fileFormat;
				}
				if(!filter.isEmpty())
					dropManager.setFilesFilter(WorkflowConstants.getFileFormatFilter(filter));
			}
		}

		// Create context menu
		Menu menu = new Menu(varValueList);
		varValueList.setMenu(menu);
		// Add delete items
		MenuItem menuItem = new MenuItem(menu, SWT.NONE);
		menuItem.setText("Delete Selected");
		menuItem = new MenuItem(menu, SWT.NONE);
		menuItem.setText("Delete All");
		menuItem = new MenuItem(menu, SWT.SEPARATOR);
		menuItem = new MenuItem(menu, SWT.NONE);
		menuItem.setText("Select All");
		menuItem = new MenuItem(menu, SWT.NONE);
		menuItem.setText("Select None");
		// orderBtn adds a separator and the move up and move down entries with arrow images.
		if (orderBtn) {
			// Add move up item
			menuItem = new MenuItem(menu, SWT.SEPARATOR);
			menuItem = new MenuItem(menu, SWT.NONE);
			menuItem.setText("Move Selected Up");
			menuItem.setImage(SharedImages.ARROWUP);
			// Add move down item
			menuItem = new MenuItem(menu, SWT.NONE);
			menuItem.setText("Move Selected Down");
			menuItem.setImage(SharedImages.ARROWDOWN);
		}
		
		// sortBtn adds a cascading Sort submenu with two entries.
		if (sortBtn) {
			menuItem = new MenuItem(menu, SWT.SEPARATOR);
			// Add sort submenu
			menuItem = new MenuItem(menu, SWT.CASCADE);
			menuItem.setText("Sort");
			Menu subMenu = new Menu(menu);
			menuItem.setMenu(subMenu);
			menuItem = new MenuItem(subMenu, SWT.PUSH);
			menuItem.setText("Sort by Name");
			menuItem = new MenuItem(subMenu, SWT.PUSH);
			menuItem.setText("Sort by Name/number");
		}

		return varValueList;
	}
	
	/**
	 * Convenience overload that enables the ordering entries and leaves out the sort submenu.
	 */
	public static org.eclipse.swt.widgets.List createBasicControl(final IWorkflowJobComposite parentJobComposite,
			Composite parent, final JobVariable variable, int observerUpdateEvent) {
		return createBasicControl(parentJobComposite, parent, variable, observerUpdateEvent, true, false);
	}

}
