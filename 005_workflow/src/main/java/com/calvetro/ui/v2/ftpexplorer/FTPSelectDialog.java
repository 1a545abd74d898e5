/*
 * Lets the user pick one remote folder. createDialogArea builds a single-selection, folders-only
 * tree through FTPViewerComponent.createTreeViewer. okPressed copies the selected row's path into
 * selectedFile before the dialog closes, and getSelectedFile reads it afterwards. Only okPressed
 * assigns the field.
 */
package com.calvetro.ui.v2.ftpexplorer;

import com.calvetro.commons.ftpservice.IFTPManager;
import com.calvetro.commons.ftpservice.IRemoteFile;
import com.calvetro.users.UserManager;

import jakarta.inject.Inject;

import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.TreeViewer;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;

/**
 * Modal dialog listing the folders of the user's remote home. getSelectedFile gives the chosen
 * folder's remote path, or null when the dialog was cancelled or nothing was chosen.
 */
public class FTPSelectDialog extends Dialog {

	IFTPManager ftpManager;
	UserManager userManager;
	TreeViewer viewer;
	String selectedFile = null;

	@Inject
	public FTPSelectDialog(IFTPManager ftpManager, UserManager userManager) {
		// The parent is the active shell of the current display. Display.getCurrent() is null off
		// the UI thread, so the dialog must be built on that thread.
		super(Display.getCurrent().getActiveShell());
		this.ftpManager = ftpManager;
		this.userManager = userManager;
	}

	@Override
	protected void configureShell(Shell newShell) {
		super.configureShell(newShell);
		newShell.setText("Select Remote Folder");
	}

	@Override
	protected Control createDialogArea(Composite parent) {
		Composite area = (Composite) super.createDialogArea(parent);
		// SWT.SINGLE limits the tree to one selected row, and true hides plain files, so okPressed
		// can only ever see a folder.
		viewer = FTPViewerComponent.createTreeViewer(area, ftpManager, userManager, SWT.SINGLE, true);
		GridData layoutData = new GridData(SWT.FILL, SWT.FILL, true, true);
		// Hints of 400 by 300 pixels set the initial tree size; FILL with grab lets it grow when
		// the dialog is resized.
		layoutData.widthHint = 400;
		layoutData.heightHint = 300;
		viewer.getTree().setLayoutData(layoutData);
		return area;
	}

	@Override
	protected void okPressed() {
		// The selection is read before super.okPressed, which closes the dialog and disposes the
		// tree.
		IStructuredSelection selection = (IStructuredSelection) viewer.getSelection();
		// An empty selection leaves selectedFile at null even though OK was pressed.
		if (!selection.isEmpty())
			selectedFile = ((IRemoteFile) selection.getFirstElement()).getPath();
		super.okPressed();
	}

	public String getSelectedFile() {
		return selectedFile;
	}
}
