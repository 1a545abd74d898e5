package com.calvetro.rap.ui;

import com.calvetro.commons.model.FTPHelper;
import com.calvetro.commons.model.RemoteServerInfo;
import com.calvetro.users.IUsersService;
import com.calvetro.users.InvalidLoginInfoException;
import com.calvetro.users.UserManager;
import com.calvetro.utils.Constants;

import jakarta.inject.Inject;

import org.eclipse.e4.core.contexts.IEclipseContext;
import org.eclipse.e4.ui.workbench.IWorkbench;
import org.eclipse.jface.dialogs.TitleAreaDialog;
import org.eclipse.jface.window.Window;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;

/**
 * Lifecycle that logs the user in with a modal dialog before the workbench is built
 * (SWT_COMPATIBILITY lets the dialog block).
 */
public class LoginLifecycle {

	protected RemoteServerInfo serverInfo;

	@Inject
	IWorkbench workbench;

	@Inject
	IEclipseContext context;

	/**
	 * Asks until the users service accepts a login; a refused login shows the service's message.
	 * On success the logged-in UserManager and its FTPHelper go into the context. Cancel closes
	 * the workbench, so it is not opened, and returns false.
	 */
	protected boolean login(Display display, IUsersService usersService) {
		LoginDialog dialog = new LoginDialog(display.getActiveShell(), usersService);
		if (dialog.open() != Window.OK) {
			workbench.close();
			return false;
		}
		context.set(UserManager.class, dialog.userManager);
		context.set(FTPHelper.class, new FTPHelper(dialog.userManager));
		return true;
	}

	class LoginDialog extends TitleAreaDialog {

		IUsersService usersService;
		UserManager userManager;
		Text user;
		Text password;

		LoginDialog(Shell parent, IUsersService usersService) {
			super(parent);
			this.usersService = usersService;
		}

		@Override
		protected void configureShell(Shell shell) {
			super.configureShell(shell);
			shell.setText("Login");
		}

		@Override
		protected Control createDialogArea(Composite parent) {
			Composite area = (Composite) super.createDialogArea(parent);
			setTitle("Log in");
			setMessage("Server: " + serverInfo.getServerURL());
			Composite body = new Composite(area, SWT.NONE);
			body.setLayoutData(new GridData(GridData.FILL_BOTH));
			body.setLayout(new GridLayout(2, false));
			new Label(body, SWT.NONE).setText("User");
			user = new Text(body, SWT.BORDER);
			user.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
			new Label(body, SWT.NONE).setText("Password");
			password = new Text(body, SWT.BORDER | SWT.PASSWORD);
			password.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
			return area;
		}

		@Override
		protected void okPressed() {
			try {
				userManager = usersService.login(user.getText(), password.getText(), Constants.MODULE_ID);
				super.okPressed();
			} catch (InvalidLoginInfoException e) {
				setErrorMessage(e.getMessage());
			}
		}
	}
}
