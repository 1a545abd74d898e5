/*
 * E4 handler that restarts the submission history view's updater, and keeps the command enabled
 * only while a user is logged in.
 */
package com.calvetro.workflow.ui.handlers;

import com.calvetro.users.UserManager;
import com.calvetro.workflow.ui.internal.SubmissionHistoryView;

import org.eclipse.e4.core.di.annotations.CanExecute;
import org.eclipse.e4.core.di.annotations.Execute;
import org.eclipse.e4.core.di.annotations.Optional;

public class RefreshSubmissionHistoryViewHandler {
	@CanExecute
	public boolean canExecute(@Optional UserManager userManager){
		// When no UserManager is in the context, the command stays disabled.
		if (userManager != null)
			return userManager.isLogin();
		return false;
	}	
	@Execute
	public void execute(SubmissionHistoryView view){
		// The view is injected from the active context, so the command acts on that view.
		view.updator().start();
	}	
}
