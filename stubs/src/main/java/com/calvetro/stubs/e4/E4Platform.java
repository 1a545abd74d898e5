// Stand-in for the OSGi runtime that RAP's E4 workbench runs in: one embedded Equinox framework whose system bundle
// FrameworkUtil.getBundle(...) answers for the classes on the class path (FrameworkUtilHelper SPI, see
// META-INF/services), holding the IWorkbench service (the current UI session's workbench), the suppliers of
// @EventTopic/@UIEventTopic and the log behind the e4 Logger; and the extension registry, read from the plugin.xml
// files on the class path.
package com.calvetro.stubs.e4;

import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;
import java.util.Collections;
import java.util.Hashtable;
import java.util.Map;
import java.util.Optional;

import org.eclipse.core.runtime.ContributorFactorySimple;
import org.eclipse.core.runtime.IExtensionRegistry;
import org.eclipse.core.runtime.RegistryFactory;
import org.eclipse.e4.core.contexts.ContextInjectionFactory;
import org.eclipse.e4.core.contexts.EclipseContextFactory;
import org.eclipse.e4.core.di.extensions.EventTopic;
import org.eclipse.e4.core.di.suppliers.ExtendedObjectSupplier;
import org.eclipse.e4.core.services.log.Logger;
import org.eclipse.e4.ui.di.UIEventTopic;
import org.eclipse.e4.ui.internal.workbench.WorkbenchLogger;
import org.eclipse.e4.ui.model.application.MApplication;
import org.eclipse.e4.ui.workbench.IWorkbench;
import org.eclipse.osgi.launch.EquinoxFactory;
import org.osgi.framework.Bundle;
import org.osgi.framework.BundleContext;
import org.osgi.framework.Constants;
import org.osgi.framework.connect.FrameworkUtilHelper;
import org.osgi.framework.launch.Framework;

public class E4Platform implements FrameworkUtilHelper {

	private static Framework framework;
	static IExtensionRegistry registry;
	static Logger logger;

	@Override
	public Optional<Bundle> getBundle(Class<?> classFromBundle) {
		// Every class gets the framework's system bundle, and none until start has finished,
		// whereas OSGi's FrameworkUtil.getBundle answers with the bundle whose class loader
		// defined the class.
		return Optional.ofNullable(framework);
	}

	static synchronized void start() throws Exception {
		if (framework != null)
			return;
		Framework equinox = new EquinoxFactory().newFramework(Map.of("eclipse.consoleLog", "true",
				Constants.FRAMEWORK_STORAGE, Files.createTempDirectory("calvetro-osgi").toString()));
		equinox.start();
		BundleContext context = equinox.getBundleContext();
		logger = ContextInjectionFactory.make(WorkbenchLogger.class, EclipseContextFactory.getServiceContext(context));
		context.registerService(IWorkbench.class, new IWorkbench() {
			@Override
			public boolean close() {
				return E4Workbench.current().close();
			}

			@Override
			public MApplication getApplication() {
				return E4Workbench.current().getApplication();
			}

			@Override
			public String getId() {
				return E4Workbench.current().getId();
			}

			@Override
			public boolean restart() {
				return E4Workbench.current().restart();
			}
		}, null);
		ExtendedObjectSupplier events = new E4EventBroker.Supplier();
		context.registerService(ExtendedObjectSupplier.class, events,
				new Hashtable<>(Map.of(ExtendedObjectSupplier.SERVICE_CONTEXT_KEY, EventTopic.class.getName())));
		context.registerService(ExtendedObjectSupplier.class, events,
				new Hashtable<>(Map.of(ExtendedObjectSupplier.SERVICE_CONTEXT_KEY, UIEventTopic.class.getName())));
		registry = RegistryFactory.createRegistry(null, E4Platform.class, E4Platform.class);
		for (URL url : Collections.list(E4Platform.class.getClassLoader().getResources("plugin.xml")))
			try (InputStream in = url.openStream()) {
				registry.addContribution(in, ContributorFactorySimple.createContributor(url.toString()), false,
						url.toString(), null, E4Platform.class);
			}
		framework = equinox;
	}
}
