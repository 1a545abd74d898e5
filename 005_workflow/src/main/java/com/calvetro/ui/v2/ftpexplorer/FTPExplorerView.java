package com.calvetro.ui.v2.ftpexplorer;

import com.calvetro.commons.ftpservice.IFTPManager;
import com.calvetro.commons.ftpservice.IRemoteFile;
import com.calvetro.commons.viewers.IFTPBrowser;

import jakarta.annotation.PostConstruct;

import java.io.File;

import org.eclipse.e4.core.contexts.ContextInjectionFactory;
import org.eclipse.e4.core.contexts.IEclipseContext;
import org.eclipse.e4.ui.model.application.MApplication;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.TreeItem;

/**
 * FTP explorer part: the tree of the user's remote home, from which remote files are dragged onto
 * the job forms. It puts itself into the application context as the IFTPBrowser that the
 * submission history uses for "Select In FTP Explorer".
 */
public class FTPExplorerView implements IFTPBrowser {

	FTPViewerComponent ftpViewer;

	@PostConstruct
	public void createPartControl(Composite parent, IEclipseContext context, MApplication app) {
		context.set(IFTPManager.class, ContextInjectionFactory.make(IFTPManager.class, context));
		ftpViewer = ContextInjectionFactory.make(FTPViewerComponent.class, context);
		ftpViewer.createPartControl(parent);
		app.getContext().set(IFTPBrowser.class, this);
	}

	/**
	 * Re-reads the tree, expands the folders leading to the path and selects it.
	 */
	@Override
	public boolean selectPath(String path) {
		path = new File(path).getPath().replace(File.separatorChar, '/');
		ftpViewer.viewer.refresh();
		TreeItem[] items = ftpViewer.viewer.getTree().getItems();
		for (int i = 0; i < items.length; i++) {
			IRemoteFile file = (IRemoteFile) items[i].getData();
			if (path.equals(file.getPath())) {
				ftpViewer.viewer.setSelection(new StructuredSelection(file), true);
				return true;
			}
			if (path.startsWith(file.getPath() + "/")) {
				ftpViewer.viewer.setExpandedState(file, true);
				items = items[i].getItems();
				i = -1;
			}
		}
		return false;
	}
}
