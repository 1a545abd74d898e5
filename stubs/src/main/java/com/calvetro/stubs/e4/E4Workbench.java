// Stand-in for RAP's E4 workbench (org.eclipse.rap.e4), one per UI session: loads the application model, builds
// the application context with the real e4 DI and services, runs the lifecycle's @PostContextCreate, the model
// processors of the plugin.xml files and the addons, renders the main window (E4PartService), sends
// APP_STARTUP_COMPLETE and runs the event loop (SWT_COMPATIBILITY). It also creates the model's contributions
// (bundleclass://<bundle>/<class>, the class found by name).
package com.calvetro.stubs.e4;

import java.io.IOException;
import java.io.InputStream;
import java.io.UncheckedIOException;

import org.eclipse.core.runtime.IConfigurationElement;
import org.eclipse.core.runtime.IExtensionRegistry;
import org.eclipse.e4.core.commands.CommandServiceAddon;
import org.eclipse.e4.core.contexts.ContextInjectionFactory;
import org.eclipse.e4.core.contexts.EclipseContextFactory;
import org.eclipse.e4.core.contexts.IEclipseContext;
import org.eclipse.e4.core.di.annotations.Execute;
import org.eclipse.e4.core.services.contributions.IContributionFactory;
import org.eclipse.e4.core.services.events.IEventBroker;
import org.eclipse.e4.core.services.log.Logger;
import org.eclipse.e4.ui.di.UISynchronize;
import org.eclipse.e4.ui.internal.workbench.E4XMIResourceFactory;
import org.eclipse.e4.ui.internal.workbench.ModelServiceImpl;
import org.eclipse.e4.ui.model.application.MAddon;
import org.eclipse.e4.ui.model.application.MApplication;
import org.eclipse.e4.ui.model.application.impl.ApplicationPackageImpl;
import org.eclipse.e4.ui.model.application.ui.basic.MWindow;
import org.eclipse.e4.ui.workbench.IWorkbench;
import org.eclipse.e4.ui.workbench.UIEvents;
import org.eclipse.e4.ui.workbench.lifecycle.PostContextCreate;
import org.eclipse.e4.ui.workbench.modeling.EModelService;
import org.eclipse.e4.ui.workbench.modeling.EPartService;
import org.eclipse.emf.common.util.URI;
import org.eclipse.emf.ecore.resource.Resource;
import org.eclipse.rap.rwt.RWT;
import org.eclipse.rap.rwt.service.ServerPushSession;
import org.eclipse.swt.custom.BusyIndicator;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.osgi.framework.Bundle;
import org.osgi.framework.FrameworkUtil;

import com.calvetro.users.IUsersService;
import com.calvetro.users.UsersService;

public class E4Workbench implements IWorkbench, IContributionFactory {

	private final String xmiURI;
	private final String lifecycleURI;
	private MApplication application;
	private Display display;
	private Shell shell;
	private boolean closed;
	E4EventBroker broker;

	public E4Workbench(String xmiURI, String lifecycleURI) {
		this.xmiURI = xmiURI;
		this.lifecycleURI = lifecycleURI;
	}

	/** The workbench of the current UI session. */
	static E4Workbench current() {
		return (E4Workbench) RWT.getUISession().getAttribute(E4Workbench.class.getName());
	}

	public int createUI() {
		try {
			E4Platform.start();
		} catch (Exception e) {
			throw new IllegalStateException("OSGi framework not started", e);
		}
		display = new Display();
		// keeps the browser polling, so that what background threads hand to the UI thread is shown
		new ServerPushSession().start();
		RWT.getUISession().setAttribute(E4Workbench.class.getName(), this);
		application = load(xmiURI);
		IEclipseContext context = EclipseContextFactory.create("application");
		application.setContext(context);
		// @PreDestroy of parts and addons, and the command service's static context stack entry, at the session's end
		RWT.getUISession().addUISessionListener(event -> context.dispose());
		context.set(MApplication.class, application);
		context.set(IWorkbench.class, this);
		context.set(IContributionFactory.class, this);
		context.set(Display.class, display);
		context.set(IExtensionRegistry.class, E4Platform.registry);
		context.set(Logger.class, E4Platform.logger);
		context.set(IEventBroker.class, broker = new E4EventBroker(display));
		context.set(UISynchronize.class, new UISynchronize() {
			@Override
			public void syncExec(Runnable runnable) {
				display.syncExec(runnable);
			}

			@Override
			public void asyncExec(Runnable runnable) {
				display.asyncExec(runnable);
			}

			@Override
			protected boolean isUIThread(Thread thread) {
				return display.getThread() == thread;
			}

			@Override
			protected void showBusyWhile(Runnable runnable) {
				BusyIndicator.showWhile(display, runnable);
			}

			@Override
			protected boolean dispatchEvents() {
				return display.readAndDispatch();
			}
		});
		context.set(EModelService.class, ContextInjectionFactory.make(ModelServiceImpl.class, context));
		E4PartService partService = new E4PartService(context);
		context.set(EPartService.class, partService);
		ContextInjectionFactory.make(CommandServiceAddon.class, context);
		context.set(IUsersService.class, new UsersService());

		if (lifecycleURI != null)
			ContextInjectionFactory.invoke(create(lifecycleURI, context), PostContextCreate.class, context, null);
		if (!closed) {
			for (IConfigurationElement processor : E4Platform.registry
					.getConfigurationElementsFor("org.eclipse.e4.workbench.model"))
				if (processor.getName().equals("processor"))
					ContextInjectionFactory.invoke(create(processor.getAttribute("class"), context), Execute.class,
							context);
			for (MAddon addon : application.getAddons())
				addon.setObject(create(addon.getContributionURI(), context));
			shell = partService.render((MWindow) application.getChildren().get(0));
			broker.send(UIEvents.UILifeCycle.APP_STARTUP_COMPLETE, application);
			while (!shell.isDisposed())
				if (!display.readAndDispatch())
					display.sleep();
		}
		display.dispose();
		return 0;
	}

	private MApplication load(String uri) {
		ApplicationPackageImpl.eINSTANCE.eClass(); // registers the e4 model packages
		Resource resource = new E4XMIResourceFactory().createResource(URI.createURI(uri));
		// The model is read from the class path at the part after the third slash, so
		// platform:/plugin/app/Application.e4xmi splits into platform:, plugin, app and
		// Application.e4xmi and loads Application.e4xmi; the bundle name is ignored, where Eclipse
		// reads the file from the named bundle.
		try (InputStream in = getClass().getClassLoader().getResourceAsStream(uri.split("/", 4)[3])) {
			resource.load(in, null);
		} catch (IOException e) {
			throw new UncheckedIOException(e);
		}
		return (MApplication) resource.getContents().get(0);
	}

	@Override
	public Object create(String uri, IEclipseContext context) {
		return create(uri, context, null);
	}

	@Override
	public Object create(String uri, IEclipseContext context, IEclipseContext staticContext) {
		try {
			// Only the text after the last slash counts, and the class is loaded by name with
			// Class.forName, unlike the e4 contribution factory, which loads a bundleclass URI's
			// class from the bundle it names.
			return ContextInjectionFactory.make(Class.forName(uri.substring(uri.lastIndexOf('/') + 1)), context,
					staticContext);
		} catch (ClassNotFoundException e) {
			throw new IllegalArgumentException(uri, e);
		}
	}

	@Override
	public Bundle getBundle(String uri) {
		// The URI is ignored and every call gives the same bundle, where e4 resolves the bundle
		// named in the URI.
		return FrameworkUtil.getBundle(E4Workbench.class);
	}

	@Override
	public boolean close() {
		closed = true;
		if (shell != null)
			shell.dispose();
		return true;
	}

	@Override
	public MApplication getApplication() {
		return application;
	}

	@Override
	public String getId() {
		return RWT.getUISession().getId();
	}

	@Override
	public boolean restart() {
		return false;
	}
}
