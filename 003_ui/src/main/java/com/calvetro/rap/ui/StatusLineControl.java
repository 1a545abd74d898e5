package com.calvetro.rap.ui;

import jakarta.annotation.PostConstruct;

import org.eclipse.jface.action.IStatusLineManager;
import org.eclipse.jface.action.StatusLineManager;
import org.eclipse.swt.widgets.Composite;

/**
 * Tool control of the main window's bottom trim: shows the application's status line, whose
 * messages and progress monitor the views use.
 */
public class StatusLineControl {

	@PostConstruct
	public void createControl(Composite parent, IStatusLineManager manager) {
		((StatusLineManager) manager).createControl(parent);
	}
}
