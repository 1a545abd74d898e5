/*
 * E4 command handler that opens the jobs main view, optionally first choosing which toolbox the
 * view shows through a command parameter.
 */
package com.calvetro.workflow.ui.handlers;

import com.calvetro.workflow.manager.JobsCatalog;
import com.calvetro.workflow.ui.WorkflowUI;
import com.calvetro.workflow.ui.menus.JobsToolBox;

import jakarta.inject.Named;

import org.eclipse.e4.core.contexts.Active;
import org.eclipse.e4.core.di.annotations.Execute;
import org.eclipse.e4.core.di.annotations.Optional;
import org.eclipse.e4.ui.model.application.MApplication;
import org.eclipse.e4.ui.model.application.ui.basic.MWindow;
import org.eclipse.e4.ui.workbench.modeling.EModelService;
import org.eclipse.e4.ui.workbench.modeling.EPartService;

public class OpenJobsMainViewHandler {
	
	@Execute
	public void execute(EPartService partService,
			EModelService eModelService,
			@Active MWindow window,
			MApplication application,
			@Optional @Named("com.calvetro.workflow.ui.command.show.JobsView.ToolboxId") String toolBoxId){
		// The parameter is optional, so without it the view keeps whatever toolbox the application
		// context already holds.
		if (toolBoxId != null)
		{
			JobsToolBox toolBox = (JobsToolBox)JobsCatalog.getToolboxById(toolBoxId);
			// Setting the toolbox in the application context lets views that inject JobsToolBox,
			// such as JobsView.setActiveToolBox, receive it; the cast requires the catalog to
			// return a JobsToolBox.
			application.getContext().set(JobsToolBox.class, toolBox);
		}
		WorkflowUI.OpenJobsMainView(partService, eModelService, window);
	}
}
