package com.calvetro.utils;

import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;

public class WorkspaceUtils {

	/** The active shell of the current UI session; call on the UI thread. */
	public static Shell getShell() {
		return Display.getCurrent().getActiveShell();
	}
}
