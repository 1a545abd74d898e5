package com.calvetro.commons.model;

import org.eclipse.swt.SWT;
import org.eclipse.swt.dnd.DropTarget;
import org.eclipse.swt.dnd.DropTargetAdapter;
import org.eclipse.swt.dnd.DropTargetEvent;
import org.eclipse.swt.dnd.TextTransfer;
import org.eclipse.swt.dnd.Transfer;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.List;
import org.eclipse.swt.widgets.Text;

/**
 * Makes a Text or List field a drop target for remote file or folder paths dragged from the FTP
 * browser as text, one path a line. A Text takes the first path and then sends SWT.FocusOut, on
 * which its field is written into the variable; a List adds each path it does not hold yet and
 * then sends SWT.Modify. For a files field (type 3) the files filter, when set, keeps
 * only the paths whose extension it names; a folders field (type 4) takes every path.
 */
public class DropManager {

	static final int FILES = 3;

	Control control;
	int type;
	String filesFilter;

	public static DropManager create(Control control, int ops, int type) {
		return new DropManager(control, ops, type);
	}

	DropManager(Control control, int ops, int type) {
		this.control = control;
		this.type = type;
		DropTarget target = new DropTarget(control, ops);
		target.setTransfer(new Transfer[] { TextTransfer.getInstance() });
		target.addDropListener(new DropTargetAdapter() {
			@Override
			public void drop(DropTargetEvent event) {
				if (event.data instanceof String)
					addPaths((String) event.data);
			}
		});
	}

	/**
	 * @param filter extensions separated by "|", e.g. "fastq|fasta"
	 */
	public void setFilesFilter(String filter) {
		this.filesFilter = filter;
	}

	void addPaths(String paths) {
		for (String path : paths.split("\n")) {
			path = path.trim();
			if (path.isEmpty() || type == FILES && filesFilter != null
					&& !path.toLowerCase().matches(".*\\.(" + filesFilter + ")"))
				continue;
			if (control instanceof Text) {
				((Text) control).setText(path);
				control.notifyListeners(SWT.FocusOut, new Event());
				return;
			}
			if (((List) control).indexOf(path) == -1)
				((List) control).add(path);
		}
		control.notifyListeners(SWT.Modify, new Event());
	}
}
