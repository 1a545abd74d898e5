/*
 * E4 handler that creates a part from the pipeline selector view's part descriptor and then shows
 * and activates it.
 */
package com.calvetro.workflow.ui.handlers;

import org.eclipse.e4.core.di.annotations.Execute;
import org.eclipse.e4.ui.model.application.ui.basic.MPart;
import org.eclipse.e4.ui.workbench.modeling.EPartService;

public class ShowAllPipelinesViewHandler {
	@Execute
	public void execute(EPartService partService){
		MPart part = partService.createPart("com.calvetro.workflow.ui.PipelineSelectorView");	
		partService.showPart(part, EPartService.PartState.ACTIVATE);
	}
}
