/*
 * E4 command handler that opens the expert-system main view by passing the injected part service,
 * model service and active window to WorkflowUI.
 */
package com.calvetro.workflow.ui.handlers;

import com.calvetro.workflow.ui.WorkflowUI;

import org.eclipse.e4.core.contexts.Active;
import org.eclipse.e4.core.di.annotations.Execute;
import org.eclipse.e4.ui.model.application.MApplication;
import org.eclipse.e4.ui.model.application.ui.basic.MWindow;
import org.eclipse.e4.ui.workbench.modeling.EModelService;
import org.eclipse.e4.ui.workbench.modeling.EPartService;

public class OpenExpertSystemViewViewHandler {
	
	@Execute
	public void execute(EPartService partService,
			EModelService eModelService,
			MApplication application,
			@Active MWindow window){
		WorkflowUI.OpenExpertSystemMainView(partService, eModelService, window);
	}
}
