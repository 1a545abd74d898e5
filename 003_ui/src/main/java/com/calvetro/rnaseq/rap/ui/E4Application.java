/*
 * Configures the RAP web application when the server starts it. It registers one E4 entry point at
 * /app, built from the application model and the RNASeqInit lifecycle class, with a page title and
 * favicon. It then sets SWT-compatibility mode, a custom setting store, shared themeable widgets
 * and resources, and a stderr exception handler. Last, it serves the favicon path from a bundled
 * image. All of this happens inside configure.
 */
package com.calvetro.rnaseq.rap.ui;

import com.calvetro.rap.service.CustomFileSettingStoreFactory;
import com.calvetro.rap.ui.ResourceRegisterer;

import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;

import org.eclipse.rap.e4.E4ApplicationConfig;
import org.eclipse.rap.e4.E4EntryPointFactory;
import org.eclipse.rap.rwt.application.Application;
import org.eclipse.rap.rwt.application.Application.OperationMode;
import org.eclipse.rap.rwt.application.ApplicationConfiguration;
import org.eclipse.rap.rwt.application.ExceptionHandler;
import org.eclipse.rap.rwt.client.WebClient;
import org.eclipse.rap.rwt.service.ResourceLoader;

public class E4Application implements ApplicationConfiguration {

	/**
	 * Platform URI of the application model inside this bundle; the entry point builds the
	 * workbench from it.
	 */
	private static final String E4XMI = "platform:/plugin/com.calvetro.rnaseq.rap.ui/Application.e4xmi";

	@Override
	public void configure(Application application) {
		Map<String, String> properties = new HashMap<String, String>();
		properties.put(WebClient.PAGE_TITLE, "GPRO RNASeq");
		// give the product a favicon for the login page
		properties.put(WebClient.FAVICON, "images/favicon.png");
		// The bundleclass URI names the lifecycle class whose annotated methods the E4 runtime
		// calls, which is where login and context setup happen.
		E4ApplicationConfig config = E4ApplicationConfig.create(E4XMI,
				"bundleclass://com.calvetro.rnaseq.rap.ui/com.calvetro.rnaseq.rap.ui.RNASeqInit");
		E4EntryPointFactory entryPointFactory = new E4EntryPointFactory(config);
		application.addEntryPoint("/app", entryPointFactory, properties);
		// SWT compatibility mode lets code block in nested event loops, which modal dialogs such
		// as a login prompt need.
		application.setOperationMode(OperationMode.SWT_COMPATIBILITY);
		System.out.println("Application Starting");
		application.setSettingStoreFactory(new CustomFileSettingStoreFactory());
		ResourceRegisterer.registerThemeableWidgets(application);

		ResourceRegisterer.registerResources(application);
		// Exceptions reaching the handler are only printed to stderr.
		application.setExceptionHandler(new ExceptionHandler() {
			@Override
			public void handleException(Throwable exception) {
				exception.printStackTrace(System.err);
			}
		});

		// give the product a favicon for the login page
		application.addResource("images/favicon.png", new ResourceLoader() {
			@Override
			public InputStream getResourceAsStream(String resourceName) throws IOException {
				// The requested resource name is ignored; every request for the favicon path
				// returns the 16x16 image from the class loader, or null if it is absent.
				return getClass().getClassLoader().getResourceAsStream("images/16x16.png");
			}
		});

	}

}
