/*
 * Application add-on that waits for the startup-complete event. It then builds a
 * SubmissionHistoryManager by injection from the received context and stores it in the application
 * context under its class, so later injections can get that same instance.
 */
package com.calvetro.workflow.ui;

import com.calvetro.workflow.SubmissionHistoryManager;

import jakarta.annotation.PostConstruct;
import jakarta.inject.Inject;

import org.eclipse.e4.core.contexts.ContextInjectionFactory;
import org.eclipse.e4.core.contexts.IEclipseContext;
import org.eclipse.e4.core.di.annotations.Optional;
import org.eclipse.e4.core.di.extensions.EventTopic;
import org.eclipse.e4.ui.model.application.MApplication;
import org.eclipse.e4.ui.workbench.UIEvents;
import org.osgi.service.event.Event;

public class WorkflowUiAddon {
	@PostConstruct
	public void init(MApplication application, IEclipseContext context) {
	}
	@Inject @Optional
    public void applicationStarted(@EventTopic(UIEvents.UILifeCycle.APP_STARTUP_COMPLETE) Event t, MApplication application, IEclipseContext context) {
        // ContextInjectionFactory.make creates the instance and fills its injected members from
        // this context.
        SubmissionHistoryManager createdOne = ContextInjectionFactory.make(SubmissionHistoryManager.class, context);
        
        IEclipseContext appContext = application.getContext();
        appContext.set(SubmissionHistoryManager.class, createdOne);
    }
	
	
}
