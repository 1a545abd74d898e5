/*
 * Builds the SWT editor for a file-list job variable: a list of file paths filled by drag and
 * drop, with reorder, select and delete buttons, an optional input-format combo and an optional
 * pairing check box. The variable's value is the text form of the lists, one file per line, or
 * "left,right" per line when files are paired into two lists. Edits in the lists flow to the
 * variable through updateVar, and Modify events on this composite flow back through updateList,
 * with isLoopBack letting one such echo be skipped. buildFileLists needs the first list already
 * held in varControl, and whenever the pairing state changes it disposes and recreates only the
 * second list and its controls.
 */
package com.calvetro.workflow.ui.variables;

import com.calvetro.workflow.WorkflowConstants;
import com.calvetro.commons.SharedImages;
import com.calvetro.commons.model.DropManager;
import com.calvetro.users.InvalidLoginInfoException;
import com.calvetro.workflow.IWorkflowJobComposite;
import com.calvetro.workflow.descriptors.VariableDescriptor.FileFormatInfo;
import com.calvetro.workflow.descriptors.VariableDescriptor.VariableType;
import com.calvetro.workflow.variables.FileListVariable;
import com.calvetro.workflow.variables.FileVariable;
import com.calvetro.workflow.variables.JobVariable;

import java.util.ArrayList;

import org.eclipse.jface.fieldassist.ControlDecoration;
import org.eclipse.swt.SWT;
import org.eclipse.swt.dnd.DND;
import org.eclipse.swt.events.DisposeEvent;
import org.eclipse.swt.events.DisposeListener;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.graphics.FontData;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Link;
import org.eclipse.swt.widgets.List;
import org.eclipse.swt.widgets.Listener;

public class FileListVariableComposite extends VariableComposite {

	/**
	 * The first list, created once and also held in varControl; it shows single files or the left
	 * side of each pair.
	 */
	org.eclipse.swt.widgets.List thisVarValueList1;
	/**
	 * The second list of a pair; buildFileLists resets it to null and sets it again only while the
	 * lists are paired.
	 */
	org.eclipse.swt.widgets.List thisVarValueList2;
	/**
	 * Pairing state the current lists were built for; the composite Modify listener compares it
	 * with the format info to decide whether to rebuild.
	 */
	boolean preIsPaired = false;
	/**
	 * Left indent, in pixels, of every file list made by createFileList.
	 */
	protected final static int NORMAL_VAR_FILELIST_HORIZONTAL_INDENT = 25;

	// Used to avoid infinite update loops
	boolean isLoopBack = false;

	public FileListVariableComposite(Composite parent, IWorkflowJobComposite parentJobComposite, JobVariable variable,
			int style) {
		super(parent, parentJobComposite, variable, style);
	}

	/**
	 * Builds the controls only when the variable is GUI-visible and of type FileList; otherwise
	 * this composite adds no controls of its own.
	 */
	@Override
	protected void createContolsPart() {
		if (var.getDescGUIVisible()) {
			VariableType varType = var.getDescVarType();
			if (varType == VariableType.FileList) {
				createFileListVarComposite();
			}
		}
	}

	/**
	 * Controls are created in the order the grid layout fills its cells: format row, title link,
	 * pairing box, then the first list with its buttons, then the paired parts from
	 * buildFileLists.
	 */
	private void createFileListVarComposite() {
		// The format combo appears only when more than one accepted type exists; with one type or
		// none there is nothing to choose.
		if (var.getDescAcceptedFileTypes() != null && var.getDescAcceptedFileTypes().size() > 1) {
			// Create Combo File Format
			Composite topRow = new Composite(this, SWT.NONE);
			GridData layoutData = new GridData(SWT.BEGINNING, SWT.BEGINNING, false, false, 3, 1);
			topRow.setLayoutData(layoutData);
			topRow.setLayout(new GridLayout(2, false));

			Label comboVarlabel = new Label(topRow, SWT.WRAP | style);
			comboVarlabel.setText("Input Format :");
			// Make the text bold
			FontData fontdata = comboVarlabel.getFont().getFontData()[0];
			fontdata.setStyle(SWT.BOLD);
			// The bold font is an operating-system resource that SWT does not free on its own, so
			// it is disposed together with the label that uses it.
			Font font = new Font(getDisplay(), fontdata);
			comboVarlabel.setFont(font);
			comboVarlabel.addDisposeListener(e -> font.dispose());

			final Combo comboVar = new Combo(topRow, SWT.FLAT | SWT.BORDER | SWT.READ_ONLY | SWT.DROP_DOWN);
			comboVar.setItems(var.getDescAcceptedFileTypes().toArray(new String[var.getDescAcceptedFileTypes().size()]));
			String currentFileFormat = ((FileVariable) var).getFileFormat();
			// If the current format is not among the accepted types, indexOf gives -1, which
			// Combo.select ignores, so no item shows as selected.
			int currentIndex = var.getDescAcceptedFileTypes().indexOf(currentFileFormat);
			comboVar.select(currentIndex);
			comboVar.addSelectionListener(new SelectionListener() {
				@Override
				public void widgetSelected(SelectionEvent e) {
					String selectedFileFormat = comboVar.getText();
					if (selectedFileFormat.equals(((FileVariable) var).getFileFormat())) {
						// No format changes, just return
						return;
					}
					// Reset the file list before switching the format
					var.setValue("");
					((FileVariable) var).setFileFormat(selectedFileFormat);
				}

				@Override
				public void widgetDefaultSelected(SelectionEvent e) {
				}
			});

		}

		// The description link is kept in varDesclabel so pairing changes can retitle it, with the
		// friendly name when single or the first pair title when paired.
		varDesclabel = new Link(this, SWT.WRAP | style);
		GridData layoutData = new GridData(SWT.BEGINNING, SWT.CENTER, false, false, 1, 1);
		layoutData.minimumWidth = 50;
		varDesclabel.setLayoutData(layoutData);
		varDesclabel.setText(var.getDescFriendlyName() + " :");
		// Make the text bold
		FontData fontdata = varDesclabel.getFont().getFontData()[0];
		fontdata.setStyle(SWT.BOLD);
		final Font font = new Font(getDisplay(), fontdata);
		varDesclabel.setFont(font);
		varDesclabel.addDisposeListener(new DisposeListener() {
			@Override
			public void widgetDisposed(DisposeEvent e) {
				font.dispose();
			}
		});

		final Button checkButton = new Button(this, SWT.CHECK | style);
		checkButton.setText(FileVariable.IS_PAIRED_TITLE);
		checkButton.setSelection(((FileVariable) var).getIsPairedFiles());
		// Records the initial pairing state so that a later composite Modify event rebuilds the
		// lists only if that state has really changed.
		preIsPaired = checkButton.getSelection();
		layoutData = new GridData(SWT.BEGINNING, SWT.BEGINNING, true, false, 2, 1);
		checkButton.setLayoutData(layoutData);

		// Create the Original List
		final List varValueList = createFileList(this, false);
		thisVarValueList1 = varValueList;
		// varControl must hold the first list before buildFileLists runs, because buildFileLists
		// reads it back as the left or only list.
		varControl = varValueList;

		controlDecoration = new ControlDecoration(varValueList, SWT.LEFT | SWT.CENTER);
		controlDecoration.setDescriptionText("");
		controlDecoration.hide();

		/**
		 * Live Updates
		 */
		varValueList.addListener(SWT.Modify, new Listener() {
			@Override
			public void handleEvent(Event event) {
				// In paired mode the handler added by buildFileLists writes both lists at once, so
				// this single-list handler steps aside rather than write a value without the
				// second column.
				if (((FileListVariable) var).getIsPairedFiles()) {
					return;
				}
				updateVar(varValueList);
			}
		});

		// Pulls the variable value back into the single list on each Modify event of this
		// composite; paired mode has its own handler for both lists.
		Listener handleValueChange = new Listener() {
			@Override
			public void handleEvent(Event event) {
				if (((FileListVariable) var).getIsPairedFiles()) {
					return;
				}
				updateList(varValueList);
			}
		};
		addListener(SWT.Modify, handleValueChange);

		checkButton.addSelectionListener(new SelectionListener() {
			// Toggling pairing stores the flag and clears the value, since lines written for one
			// layout do not fit the other. Only the title changes here; the second list is built
			// or removed by the composite Modify listener once the pairing state it reads differs
			// from preIsPaired.
			@Override
			public void widgetSelected(SelectionEvent e) {
				((FileVariable) var).setIsPairedFiles(checkButton.getSelection());
				FileFormatInfo info = ((FileListVariable) var).getFileFormatInfo();
				// Discard previous selections
				var.setValue("");
				if (info.isPaired) {
					varDesclabel.setText(info.title1 + " :");
				} else {
					varDesclabel.setText(var.getDescFriendlyName() + " :");
				}
			}

			@Override
			public void widgetDefaultSelected(SelectionEvent e) {
			}
		});

		FileFormatInfo info = ((FileListVariable) var).getFileFormatInfo();
		if (!info.showPairingOptions) {
			// No need to show pairing button if fileformat is not supported
			checkButton.setVisible(false);
		}
		// Build the file lists, could be paired or not
		buildFileLists(info);

		// Keeps the pairing box visibility and the set of lists in step with the variable's format
		// info on every Modify event except validation-only ones.
		addListener(SWT.Modify, new Listener() {
			@Override
			public void handleEvent(Event event) {
				// Modify events flagged as validation changes leave the pairing controls and the lists
				// untouched.
				if (event.detail == WorkflowConstants.EVENT_VALIDATION_CHANGED) {
					// ignore validation-change events
					return;
				}
				FileFormatInfo info = ((FileListVariable) var).getFileFormatInfo();
				if (!info.showPairingOptions) {
					// No need to show pairing button if fileformat is not supported
					checkButton.setVisible(false);
				} else {
					checkButton.setVisible(true);
				}
				// Rebuilds only on a real change of pairing state, so ordinary value edits keep
				// the existing lists and their listeners.
				if (preIsPaired != info.isPaired) {
					// Layout is deferred while controls are disposed and created; then the job is
					// told its layout changed and this composite lays out once with its new
					// children.
					thisC.setLayoutDeferred(true);

					checkButton.setSelection(info.isPaired);
					preIsPaired = info.isPaired;
					buildFileLists(info);

					var.getJob().notifyLayoutchanged();

					thisC.layout(true);
					thisC.setLayoutDeferred(false);
				}
			}
		});

	}

	/**
	 * Creates one file list with move up, move down, select all, select none and delete buttons
	 * and a help label, and attaches drop support by variable type. With addToDisposables true,
	 * each created control is recorded in disposableParts so buildFileLists can dispose them when
	 * pairing is turned off, and the help label of that list gets no text.
	 */
	protected List createFileList(Composite parent, boolean addToDisposables) {
		final List varValueList = new List(parent, SWT.BORDER | SWT.V_SCROLL | SWT.H_SCROLL | SWT.MULTI);
		if (addToDisposables) {
			disposableParts.add(varValueList);
		}
		// The list and its help label each span five grid rows, leaving room for the button cells
		// created after them.
		int verticalSpan = 5;
		GridData layoutData = new GridData(SWT.FILL, SWT.BEGINNING, true, false, 1, verticalSpan);
		layoutData.horizontalIndent = NORMAL_VAR_FILELIST_HORIZONTAL_INDENT;
		layoutData.minimumWidth = 500;
		layoutData.widthHint = 500;
		layoutData.heightHint = 150;
		varValueList.setLayoutData(layoutData);
		String shortMsg = var.getDescShortHelpMsg();
		if (shortMsg == null || shortMsg.isEmpty()) {
			shortMsg = "Drag files from the FTP Browser";
		}
		varValueList.setToolTipText(shortMsg);

		Button moveUp = new Button(this, SWT.PUSH);
		layoutData = new GridData(SWT.BEGINNING, SWT.BEGINNING, false, true, 1, 1);
		layoutData.widthHint = 40;
		layoutData.heightHint = 26;
		moveUp.setImage(SharedImages.ARROWUP);
		moveUp.setLayoutData(layoutData);
		moveUp.setToolTipText("Move selected Items Up");
		moveUp.addSelectionListener(new SelectionListener() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				if (varValueList.getItemCount() == 0 || varValueList.getSelectionCount() == 0) {
					return;
				}
				// Example: items a, b, c, d with b and c selected (indices 1 and 2) are removed,
				// leaving a, d, then reinserted at 0 and 1 to give b, c, a, d, with the selection
				// kept on them. A selection starting at index 0 cannot move.
				int[] selIndices = varValueList.getSelectionIndices();
				int startIndex = selIndices[0];
				if (startIndex == 0) {
					// First element is selected, ignore
					return;
				}
				String[] selected = varValueList.getSelection();
				varValueList.remove(selIndices);
				for (int i = 0; i < selIndices.length; i++) {
					varValueList.add(selected[i], startIndex - 1 + i);
					selIndices[i] = startIndex - 1 + i;
				}
				varValueList.setSelection(selIndices);
				FileFormatInfo info = ((FileListVariable) var).getFileFormatInfo();
				// isLoopBack is set before writing the value so the next updateList call returns
				// at once instead of reloading the lists from the value just written, which would
				// clear the new selection.
				isLoopBack = true;
				// Paired lists are written together so each line keeps its left and right entries
				// aligned by index.
				if (info.isPaired) {
					updateVar(thisVarValueList1, thisVarValueList2);
				} else {
					updateVar(thisVarValueList1);
				}
			}

			@Override
			public void widgetDefaultSelected(SelectionEvent e) {
			}
		});
		/**
		 * Keep track on the disposed controls, so we can remove them when the number
		 * of views changes, the list could be single view or dual view
		 */
		if (addToDisposables) {
			disposableParts.add(moveUp);
		}

		Label varDesclabel2 = new Label(this, SWT.WRAP);
		layoutData = new GridData(SWT.BEGINNING, SWT.BEGINNING, false, false, 1, verticalSpan);
		varDesclabel2.setLayoutData(layoutData);
		if (addToDisposables) {
			((ArrayList) disposableParts).add(varDesclabel2);
		} else {

			String helpMsg = var.getDescHelpMsg();
			if (helpMsg == null) {
				helpMsg = "";
			}
			// Example: accepted types fastq and bam give the heading followed by "fastq, bam" once
			// the trailing ", " is cut off.
			String helpFiles = "\nAccepted Files Format :\n";
			if (var.getDescAcceptedFileTypes() != null) {
				for (String format : var.getDescAcceptedFileTypes()) {
					helpFiles += format + ", ";
				}
				// remove the last ", "
				helpFiles = helpFiles.substring(0, helpFiles.length() - 2);
			}
			varDesclabel2.setText(helpMsg + helpFiles);
		}

		Button buttonSelectAll = new Button(parent, SWT.PUSH);
		if (addToDisposables) {
			disposableParts.add(buttonSelectAll);
		}
		buttonSelectAll.setText("Select all");
		layoutData = new GridData(SWT.BEGINNING, SWT.BEGINNING, false, true, 1, 1);
		layoutData.widthHint = 120;
		buttonSelectAll.setLayoutData(layoutData);
		buttonSelectAll.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				varValueList.selectAll();
			}
		});

		Button buttonSelectNone = new Button(parent, SWT.PUSH);
		if (addToDisposables) {
			disposableParts.add(buttonSelectNone);
		}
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

		Button buttonDeleteQuery = new Button(parent, SWT.PUSH);
		if (addToDisposables) {
			disposableParts.add(buttonDeleteQuery);
		}
		buttonDeleteQuery.setText("Delete Selected");
		layoutData = new GridData(SWT.BEGINNING, SWT.BOTTOM, false, true, 1, 1);
		layoutData.widthHint = 120;
		buttonDeleteQuery.setLayoutData(layoutData);
		buttonDeleteQuery.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				if (varValueList.getItemCount() == 0 || varValueList.getSelectionCount() == 0) {
					return;
				}
				// After removal, the item before the first removed one is selected, or the top
				// item when removal started at index 0; the Modify event then writes the value
				// through the list's own listeners.
				int[] selIndices = varValueList.getSelectionIndices();
				varValueList.remove(selIndices);
				if (selIndices[0] > 0) {
					// Select the previous item
					varValueList.setSelection(selIndices[0] - 1);
				} else {
					// Select the top item
					varValueList.setSelection(0);
				}
				isLoopBack = true;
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
		moveDown.addSelectionListener(new SelectionListener() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				if (varValueList.getItemCount() == 0 || varValueList.getSelectionCount() == 0) {
					return;
				}
				int[] selIndices = varValueList.getSelectionIndices();
				int startIndex = selIndices[0];
				// Example: with four items and c, d selected (start 2, two items), 2 + 2 reaches
				// the count so nothing moves; with b, c selected they are removed and reinserted
				// at 2 and 3, giving a, d, b, c.
				if (startIndex + selIndices.length >= varValueList.getItemCount()) {
					// last element is selected, ignore
					return;
				}
				String[] selected = varValueList.getSelection();
				varValueList.remove(selIndices);
				for (int i = 0; i < selIndices.length; i++) {
					varValueList.add(selected[i], startIndex + 1 + i);
					selIndices[i] = startIndex + 1 + i;
				}
				varValueList.setSelection(selIndices);
				FileFormatInfo info = ((FileListVariable) var).getFileFormatInfo();
				isLoopBack = true;
				if (info.isPaired) {
					updateVar(thisVarValueList1, thisVarValueList2);
				} else {
					updateVar(thisVarValueList1);
				}
			}

			@Override
			public void widgetDefaultSelected(SelectionEvent e) {
			}
		});
		/**
		 * Keep track on the disposed controls, so we can remove them when the number
		 * of views changes, the list could be single view or dual view
		 */
		if (addToDisposables) {
			disposableParts.add(moveDown);
		}

		// Files and FileList share one drop type and Folders gets another; any other variable type
		// gets no drop support.
		int dropManagerType = -1;
		switch (var.getDescVarType()) {
		case Files:
		case FileList:
			dropManagerType = 3;
			break;
		case Folders:
			dropManagerType = 4;
			break;
		default:
			// Do nothing
		}

		if (dropManagerType != -1) {
			// A login failure is printed and the list stays without drop support, because
			// DropManager.create comes after the login lookups in the same try block.
			try {
				String userName = parentJobComposite.getUserManager().getUserLoginInfo().getUserName();
				String ftpHost;
				String ftpPassword;
				String ftpPort;
				ftpHost = parentJobComposite.getUserManager().getUserLoginInfo().getHostInfo().getServerURL();
				ftpPassword = parentJobComposite.getUserManager().getUserLoginInfo().getPassword();
				ftpPort = "" + parentJobComposite.getUserManager().getUserLoginInfo().getHostInfo().getFtpPort();

				DropManager.create(varValueList, DND.DROP_MOVE, dropManagerType);
			} catch (InvalidLoginInfoException e1) {
				e1.printStackTrace();
			}
			varValueList.addDisposeListener(new DisposeListener() {
				@Override
				public void widgetDisposed(DisposeEvent e) {
				}
			});
		}
		return varValueList;
	}

	/**
	 * Rebuilds the paired part of the layout from the format info. It first disposes every control
	 * in disposableParts and clears thisVarValueList2, so it can run repeatedly; the first list
	 * and title link are reused and only retitled.
	 */
	void buildFileLists(FileFormatInfo info) {
		// Remove components before re-build
		if (!disposableParts.isEmpty()) {
			for (Control part : disposableParts) {
				part.dispose();
			}
			disposableParts.clear();
		}
		thisVarValueList2 = null;

		// Paired mode adds a bold title label and a second list, fills both from the current
		// value, and wires edits in either list to updateVar with both lists.
		if (info.isPaired) {
			final List varValueList1 = (List) varControl;
			Label varDesclabel_ = new Label(this, SWT.WRAP | style);
			GridData layoutData = new GridData(SWT.BEGINNING, SWT.CENTER, false, false, 3, 1);
			layoutData.minimumWidth = 50;
			varDesclabel_.setLayoutData(layoutData);
			varDesclabel.setText(info.title1 + " :");
			varDesclabel_.setText(info.title2 + " :");
			// Make the text bold
			FontData fontdata = varDesclabel_.getFont().getFontData()[0];
			fontdata.setStyle(SWT.BOLD);
			final Font font = new Font(getDisplay(), fontdata);
			varDesclabel_.setFont(font);
			varDesclabel_.addDisposeListener(new DisposeListener() {
				@Override
				public void widgetDisposed(DisposeEvent e) {
					font.dispose();
				}
			});

			((ArrayList) disposableParts).add(varDesclabel_);

			// Create the list
			final List varValueList2 = createFileList(this, true);
			// Store the value locally to avoid searching it inside the disposable list
			thisVarValueList2 = varValueList2;

			// Update the List
			updateList(varValueList1, varValueList2);

			// Update the var only if any list is changed
			Listener handleValueChange = new Listener() {
				@Override
				public void handleEvent(Event event) {
					updateVar(varValueList1, varValueList2);
				}
			};
			varValueList1.addListener(SWT.Modify, handleValueChange);
			varValueList2.addListener(SWT.Modify, handleValueChange);

			// Update the lists when the var is changed externally
			Listener handleUpdateValueChange = new Listener() {
				@Override
				public void handleEvent(Event event) {
					updateList(varValueList1, varValueList2);
				}
			};
			addListener(SWT.Modify, handleUpdateValueChange);

			// Disposing the second list removes the composite and first-list listeners added here,
			// so after a rebuild no handler still refers to the disposed list and old handlers do
			// not pile up.
			varValueList2.addDisposeListener(new DisposeListener() {
				@Override
				public void widgetDisposed(DisposeEvent e) {
					thisC.removeListener(SWT.Modify, handleUpdateValueChange);

					if (!varValueList1.isDisposed()) {
						varValueList1.removeListener(SWT.Modify, handleValueChange);
					}
				}
			});

		} else {
			// Single mode retitles the link with the friendly name and refills the first list from
			// the value.
			final List varValueList = (List) varControl;
			varDesclabel.setText(var.getDescFriendlyName() + " :");
			updateList(varValueList);
		}

	}

	/**
	 * Joins the two lists row by row into "left,right" lines, with an empty side where the shorter
	 * list runs out. Example: a, b and x give "a,x\nb,\n"; two empty lists give "".
	 */
	protected void updateVar(List varValueList1, List varValueList2) {
		String val = "";
		String[] lines1 = varValueList1.getItems();
		String[] lines2 = varValueList2.getItems();
		int largerSize = lines1.length > lines2.length ? lines1.length : lines2.length;
		for (int i = 0; i < largerSize; i++) {
			String consValue = "";
			if (lines1.length > i) {
				consValue = lines1[i];
			} else {
				consValue = "";
			}
			consValue += ",";
			if (lines2.length > i) {
				consValue += lines2[i];
			} else {
				consValue = consValue + "";
			}
			val += consValue + "\n";
		}
		var.setValue(val);
		System.out.println(val);
	}

	/**
	 * Writes each file followed by a newline: a and b give "a\nb\n", and an empty list gives "".
	 */
	protected void updateVar(List varValueList) {
		String val = "";
		for (String file : varValueList.getItems()) {
			val += file + "\n";
		}
		var.setValue(val);
		System.out.println(val);
	}

	/**
	 * Replaces the list contents with the non-empty lines of the value; a null value leaves the
	 * list as it is, and a pending isLoopBack is consumed without reading the value.
	 */
	protected void updateList(List varValueList) {
		if (isLoopBack) {
			// avoid updates if this loop-back by updateVar
			isLoopBack = false;
			return;
		}
		// Read the variable value
		String value = var.getValue();
		if (value != null) {
			// update the list
			varValueList.removeAll();
			for (String file : var.getValue().split("\n")) {
				if (!file.isEmpty()) {
					varValueList.add(file);
				}
			}
		}
	}

	/**
	 * Splits each non-empty line at commas into the two lists. "a,x" adds a to the first and x to
	 * the second; "b," splits to just "b", since split drops trailing empty parts, so b goes to
	 * the first list; ",y" splits to "" and "y", so only y is added, to the second; "," yields no
	 * parts and is skipped. With three or more parts only the first, or the second after a leading
	 * comma, is used.
	 */
	protected void updateList(List varValueList1, List varValueList2) {
		if (isLoopBack) {
			// avoid updates if this loop-back by updateVar
			isLoopBack = false;
			return;
		}
		// Read the variable value
		String value = var.getValue();
		if (value != null) {
			// update the list
			varValueList1.removeAll();
			varValueList2.removeAll();
			for (String line : var.getValue().split("\n")) {
				if (!line.isEmpty()) {
					String[] pairedFiles = line.split(",");
					if (pairedFiles.length == 2) {
						if (!pairedFiles[0].isEmpty()) {
							varValueList1.add(pairedFiles[0]);
						}
						if (!pairedFiles[1].isEmpty()) {
							varValueList2.add(pairedFiles[1]);
						}
					} else if (pairedFiles.length > 0) {
						// either left or right is missing: the file is the first item, or the second
						// after a leading comma
						if (line.startsWith(",")) {
							varValueList2.add(pairedFiles[1]);
						} else {
							varValueList1.add(pairedFiles[0]);
						}
					}
				}
			}

		}
	}
}
