/*
 * Builds the remote file tree in two forms. createPartControl makes a multi-selection tree that
 * shows files and carries a text drag source. The static createTreeViewer, which FTPSelectDialog
 * also calls, attaches the content, label and sort providers for either form. The tree's input is
 * the home path string, and its rows are IRemoteFile objects. Each folder is listed from the FTP
 * manager when the viewer asks for its children.
 */
package com.calvetro.ui.v2.ftpexplorer;

import com.calvetro.commons.SharedImages;
import com.calvetro.commons.ftpservice.IFTPManager;
import com.calvetro.commons.ftpservice.IRemoteFile;
import com.calvetro.users.UserManager;

import jakarta.inject.Inject;

import java.io.IOException;
import java.util.ArrayList;

import org.eclipse.e4.core.di.annotations.Creatable;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.ITreeContentProvider;
import org.eclipse.jface.viewers.LabelProvider;
import org.eclipse.jface.viewers.TreeViewer;
import org.eclipse.jface.viewers.Viewer;
import org.eclipse.jface.viewers.ViewerComparator;
import org.eclipse.swt.SWT;
import org.eclipse.swt.dnd.DND;
import org.eclipse.swt.dnd.DragSource;
import org.eclipse.swt.dnd.DragSourceAdapter;
import org.eclipse.swt.dnd.DragSourceEvent;
import org.eclipse.swt.dnd.TextTransfer;
import org.eclipse.swt.dnd.Transfer;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.widgets.Composite;

/**
 * Tree of the user's remote home, read through the FTP manager. Dragging rows gives their remote
 * paths as text, one per line, to the DropManager fields.
 */
@Creatable
public class FTPViewerComponent {

	@Inject
	IFTPManager ftpManager;

	@Inject
	UserManager userManager;

	TreeViewer viewer;

	/**
	 * This relies on the injected ftpManager and userManager, so it should only be called on an
	 * instance the context created.
	 */
	public void createPartControl(Composite parent) {
		viewer = createTreeViewer(parent, ftpManager, userManager, SWT.MULTI, false);
		// The drag offers both move and copy, and the only data it carries is text.
		DragSource dragSource = new DragSource(viewer.getTree(), DND.DROP_MOVE | DND.DROP_COPY);
		dragSource.setTransfer(new Transfer[] { TextTransfer.getInstance() });
		dragSource.addDragListener(new DragSourceAdapter() {
			@Override
			public void dragSetData(DragSourceEvent event) {
				// The string is rebuilt from the selection each time data is requested. For
				// example, rows /home/a and /home/b give "/home/a\n/home/b", with no trailing
				// newline.
				String paths = "";
				for (Object file : ((IStructuredSelection) viewer.getSelection()).toList()) {
					paths += (paths.isEmpty() ? "" : "\n") + ((IRemoteFile) file).getPath();
				}
				event.data = paths;
			}
		});
	}

	/**
	 * A lazy tree of IRemoteFile rows below the user's remote home; foldersOnly hides the files.
	 */
	static TreeViewer createTreeViewer(Composite parent, final IFTPManager ftpManager, UserManager userManager,
			int style, final boolean foldersOnly) {
		TreeViewer viewer = new TreeViewer(parent, style | SWT.BORDER | SWT.V_SCROLL | SWT.H_SCROLL);
		viewer.setContentProvider(new ITreeContentProvider() {

			@Override
			public Object[] getElements(Object inputElement) {
				// The root input is the home path String given to setInput below, so the top-level
				// rows are listed from that path directly.
				return list((String) inputElement);
			}

			@Override
			public Object[] getChildren(Object parentElement) {
				// Children of a folder are listed afresh from its remote path each time the viewer
				// asks.
				return list(((IRemoteFile) parentElement).getPath());
			}

			@Override
			public Object getParent(Object element) {
				// Every row returns null, so the viewer gets no parent chain from this provider.
				return null;
			}

			@Override
			public boolean hasChildren(Object element) {
				// Every folder gets an expand arrow, even an empty one, because its contents are
				// only fetched on expansion.
				return ((IRemoteFile) element).isFolder();
			}

			private Object[] list(String folder) {
				ArrayList<IRemoteFile> files = new ArrayList<>();
				try {
					for (IRemoteFile file : ftpManager.listFiles(folder)) {
						// With foldersOnly false every entry is kept; with true, only folders are
						// kept.
						if (file.isFolder() || !foldersOnly)
							files.add(file);
					}
				} catch (IOException e) {
					e.printStackTrace();
					final String message = "Could not list " + folder + ": " + e.getMessage();
					// asyncExec moves the error dialog out of the content-provider call. The
					// isDisposed check covers a parent closed before the runnable runs.
					parent.getDisplay().asyncExec(() -> {
						if (!parent.isDisposed())
							MessageDialog.openError(parent.getShell(), "FTP", message);
					});
				}
				return files.toArray();
			}

			@Override
			public void dispose() {
			}

			@Override
			public void inputChanged(Viewer viewer, Object oldInput, Object newInput) {
			}
		});
		viewer.setLabelProvider(new LabelProvider() {
			@Override
			public String getText(Object element) {
				return ((IRemoteFile) element).getName();
			}

			@Override
			public Image getImage(Object element) {
				// Folder and file icons come from SharedImages, chosen by the same isFolder flag
				// that drives hasChildren.
				return ((IRemoteFile) element).isFolder() ? SharedImages.FOLDER : SharedImages.FILE;
			}
		});
		// A plain ViewerComparator sorts rows by their label text, which is the file name.
		viewer.setComparator(new ViewerComparator());
		// Input is set last, after all providers are in place, and this triggers the first
		// listing.
		viewer.setInput(userManager.getHostPathManager().getUserHomePath());
		return viewer;
	}
}
