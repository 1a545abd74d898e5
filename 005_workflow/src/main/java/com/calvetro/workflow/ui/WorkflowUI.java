/*
 * Holds the IDs of the workbench parts and show commands and a command parameter name, plus static
 * helpers. The helpers open a part in an E4 window, creating it if needed, and fetch the
 * application's Eclipse context from the OSGi service layer.
 */
package com.calvetro.workflow.ui;

import org.eclipse.e4.core.contexts.EclipseContextFactory;
import org.eclipse.e4.core.contexts.IEclipseContext;
import org.eclipse.e4.ui.model.application.ui.basic.MPart;
import org.eclipse.e4.ui.model.application.ui.basic.MWindow;
import org.eclipse.e4.ui.workbench.IWorkbench;
import org.eclipse.e4.ui.workbench.modeling.EModelService;
import org.eclipse.e4.ui.workbench.modeling.EPartService;
import org.osgi.framework.FrameworkUtil;

public class WorkflowUI {

	public static final String JOBS_MAIN_VIEW_ID	 				= "com.calvetro.workflow.ui.JobsView";
	public static final String JOBS_MAIN_VIEW_SHOW_COMMAND_ID 					= "com.calvetro.workflow.ui.command.show.JobsView";
	public static final String JOBS_MAIN_VIEW_SHOW_COMMAND_PARAMETER_TOOLBOX_ID = "com.calvetro.workflow.ui.command.show.JobsView.ToolboxId";
														
	public static final String WORKFLOW_VIEW_ID	 					= "com.calvetro.workflow.ui.WorkflowView";
	public static final String WORKFLOW_VIEW_SHOW_COMMAND_ID 		= "com.calvetro.workflow.ui.command.show.WorkflowView";
	public static final String WORKFLOW_VIEW_SHOW_COMMAND_PARAM_WORFLOW_ID = "workflow_id";
														
	
	public static final String JOB_VIEW_ID	 						= "com.calvetro.workflow.ui.JobView";
	
	public static final String ALL_PIPELINES_VIEW_ID					= "com.calvetro.workflow.ui.PipelineSelectorView";
	public static final String ALL_PIPELINES_VIEW_SHOW_COMMAND_ID 				= "com.calvetro.workflow.ui.command.show.AllPipelinesView";
	public static final String Submission_History_VIEW_ID				= "com.calvetro.workflow.ui.SubmissionHistoryView";
	public static final String Submission_History_VIEW_SHOW_COMMAND_ID 			= "com.calvetro.workflow.ui.command.show.SubmissionHistoryView";
	public static final String EXPERT_SYSETM_VIEW_ID					= "com.calvetro.workflow.ui.ExpertSystemView";
								
	
	/**
	 * Same as the four-argument overload, with a null icon URI.
	 */
	public static void OpenJobsMainView(final EPartService partService, EModelService eModelService, MWindow window) 
	{
		OpenJobsMainView(partService, eModelService, window, null);
	}
	
	/**
	 * The part is looked up in the window's model first and created only when it is absent. A new
	 * part is shown VISIBLE before its icon is set, and then it is activated. A part that already
	 * exists keeps its current icon, and iconUri is ignored.
	 */
	public static void OpenJobsMainView(final EPartService partService, EModelService eModelService, MWindow window, String iconUri) 
	{
		MPart part = (MPart) eModelService.find(JOBS_MAIN_VIEW_ID, window);
		if(part == null)
		{
			part = partService.createPart(JOBS_MAIN_VIEW_ID);
			if(part!=null)
			{
				partService.showPart(part, EPartService.PartState.VISIBLE);
				part.setIconURI(iconUri);
			}
		}
		// If createPart gave no part, the method returns without showing anything.
		if(part == null)
			return;
		
		partService.showPart(part, EPartService.PartState.ACTIVATE);
	}
	
	/**
	 * Follows the same find-or-create path as OpenJobsMainView, but it sets no icon and skips the
	 * VISIBLE step.
	 */
	public static void OpenExpertSystemMainView(final EPartService partService, EModelService eModelService, MWindow window) 
	{
		MPart part = (MPart) eModelService.find(EXPERT_SYSETM_VIEW_ID, window);
		if(part== null) {
			part = partService.createPart(EXPERT_SYSETM_VIEW_ID);
		}
		if(part==null)
			return;
		
		partService.showPart(part, EPartService.PartState.ACTIVATE);
	}
	
	
	/**
	 * Gets the service-level context for this class's bundle, then takes the IWorkbench from it
	 * and returns the application's context. It depends on the class being loaded by an OSGi
	 * bundle and on an IWorkbench being registered in that context.
	 */
	public static IEclipseContext getEclipseContext() 
	{
		IEclipseContext serviceContext = EclipseContextFactory.getServiceContext(FrameworkUtil.getBundle(WorkflowUI.class).getBundleContext());
		IEclipseContext eclipseContext = serviceContext.get(IWorkbench.class).getApplication().getContext();
		return eclipseContext;
	}


}
