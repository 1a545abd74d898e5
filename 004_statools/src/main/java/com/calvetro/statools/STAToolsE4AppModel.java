/*
 * Adjusts the e4 application model when executed. It gives the jobs view part descriptor an icon
 * from this bundle and titles the main window with the application name and version. It then
 * inserts a "STATools Protocols" menu into the window's main menu, right after the directory menu
 * when that menu comes first. The new menu holds a "Step by Step Mode" submenu whose single item
 * is bound to the show-jobs-view command with a toolbox-id parameter.
 */
package com.calvetro.statools;

import com.calvetro.commons.GRPOApplication;
import com.calvetro.commons.IGPROApp;

import jakarta.inject.Inject;

import org.eclipse.e4.core.di.annotations.Execute;
import org.eclipse.e4.core.di.annotations.Optional;
import org.eclipse.e4.ui.model.application.MApplication;
import org.eclipse.e4.ui.model.application.commands.MCommand;
import org.eclipse.e4.ui.model.application.commands.MCommandsFactory;
import org.eclipse.e4.ui.model.application.commands.MParameter;
import org.eclipse.e4.ui.model.application.descriptor.basic.MPartDescriptor;
import org.eclipse.e4.ui.model.application.ui.basic.MTrimmedWindow;
import org.eclipse.e4.ui.model.application.ui.menu.MHandledMenuItem;
import org.eclipse.e4.ui.model.application.ui.menu.MMenu;
import org.eclipse.e4.ui.model.application.ui.menu.MMenuElement;
import org.eclipse.e4.ui.model.application.ui.menu.MMenuFactory;
import org.eclipse.e4.ui.workbench.modeling.EModelService;

public class STAToolsE4AppModel {

	
	/**
	 * Marked optional, so an MMenu missing from the context leaves this null instead of failing
	 * injection.
	 */
	@Inject
	@Optional
	private MMenu menu;

	/**
	 * Receives the application model, the model service and GRPOApplication by injection, and
	 * edits the live model in place.
	 */
	@Execute
	public void init(MApplication application, EModelService modelService, GRPOApplication app) {
		for (MPartDescriptor x : application.getDescriptors()) {
			// equals is called on the descriptor's id, so a descriptor without an id would throw
			// NullPointerException here.
			if (x.getElementId().equals("com.calvetro.workflow.ui.JobsView")) {
				x.setIconURI(IGPROApp.getIconURI(Activator.BUNDLE_ID, "icons/16x16.png"));
			}
		}

		// The find result is cast unchecked; if no element has this id, window is null and the
		// next line throws.
		MTrimmedWindow window = (MTrimmedWindow) modelService.find("com.calvetro.ui.main.window", application);
		// If getAppName() returns A and getVersion() returns V, the window label becomes "A V".
		window.setLabel(app.getAppName() + " " + app.getVersion());
		MMenu mainMenu = window.getMainMenu();

		// Insert after the directory menu when it comes first
		MMenuElement firstMenu = mainMenu.getChildren().get(0);
		// get(0) needs a main menu with at least one child. If that child is the directory menu,
		// the index becomes 1 and the protocols menu lands second, after it. Otherwise it goes
		// first, at index 0.
		int menuIndex = 0;
		if (firstMenu.getElementId().equals(IGPROApp.UI_DIRECTORY_MENU_ID)) {
			menuIndex = 1;
		}

		MMenu protocolsMenu = MMenuFactory.INSTANCE.createMenu();
		protocolsMenu.setLabel("STATools Protocols");
		protocolsMenu.setElementId("statools.protocols");
		mainMenu.getChildren().add(menuIndex, protocolsMenu);

		MMenu stepByStepMenu = MMenuFactory.INSTANCE.createMenu();
		stepByStepMenu.setLabel("Step by Step Mode");
		protocolsMenu.getChildren().add(stepByStepMenu);

		MHandledMenuItem scriptsItem = MMenuFactory.INSTANCE.createHandledMenuItem();
		scriptsItem.setLabel("STATools scripts");
		MCommand cmd = application.getCommand("com.calvetro.workflow.ui.command.show.JobsView");
		scriptsItem.setCommand(cmd);

		MParameter parameter = MCommandsFactory.INSTANCE.createParameter();
		// The parameter name has to match the command's parameter id for the value to reach the
		// command.
		parameter.setName("com.calvetro.workflow.ui.command.show.JobsView.ToolboxId");
		parameter.setValue("SCRIPTS_PRTOCOL");
		scriptsItem.getParameters().add(parameter);

		stepByStepMenu.getChildren().add(scriptsItem);

	}

}
