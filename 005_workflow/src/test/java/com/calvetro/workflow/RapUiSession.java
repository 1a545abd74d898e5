/*
 * Starts an embedded Jetty server on a free port and registers the RAP servlet with
 * TestApplication as its configuration. It then sends one initial RAP request so the entry point
 * runs the test body on the session's UI thread. The body and its outcome pass through two static
 * volatile fields, so only one run may be in progress at a time. After the server stops, any
 * failure recorded is rethrown in the caller's thread.
 */
package com.calvetro.workflow;

import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.nio.file.Path;

import org.eclipse.jetty.server.Server;
import org.eclipse.jetty.server.ServerConnector;
import org.eclipse.jetty.servlet.ServletContextHandler;
import org.eclipse.jface.operation.ModalContext;
import org.eclipse.rap.rwt.application.Application;
import org.eclipse.rap.rwt.application.ApplicationConfiguration;
import org.eclipse.rap.rwt.engine.RWTServlet;
import org.eclipse.rap.rwt.engine.RWTServletContextListener;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;

/**
 * Runs a test body in a RAP UI session of its own (a Display with one Shell; progress dialogs run
 * in the UI thread), for code that needs widgets or dialogs. Fails when the session never runs.
 */
public class RapUiSession {

	public interface Body {
		void run() throws Throwable;
	}

	/**
	 * Both fields are written by one thread and read by another; volatile makes each write visible
	 * across them.
	 */
	static volatile Body uiBody;
	static volatile Throwable uiFailure;

	public static class TestApplication implements ApplicationConfiguration {
		@Override
		public void configure(Application application) {
			application.setOperationMode(Application.OperationMode.SWT_COMPATIBILITY);
			application.addEntryPoint("/test", () -> () -> {
				// The shell is made before the body runs, so bodies can find it as
				// Display.getCurrent().getShells()[0].
				new Shell(new Display());
				// This is set before the body, so any ModalContext operation inside it runs
				// without an event loop of its own.
				ModalContext.setAllowReadAndDispatch(false);
				try {
					uiBody.run();
					// The failure is cleared only on success, replacing the sentinel that run set.
					uiFailure = null;
				} catch (Throwable e) {
					uiFailure = e;
				}
				// The body runs once and the entry point returns right after; no event loop
				// follows it.
				return 0;
			}, null);
		}
	}

	public static void run(Path webContext, Body body) throws Throwable {
		// Port 0 lets Jetty bind a free port, which is read back from the first connector below.
		Server server = new Server(0);
		ServletContextHandler context = new ServletContextHandler(ServletContextHandler.SESSIONS);
		context.setResourceBase(webContext.toString());
		context.setInitParameter(ApplicationConfiguration.CONFIGURATION_PARAM, TestApplication.class.getName());
		context.addEventListener(new RWTServletContextListener());
		context.addServlet(RWTServlet.class, "/test");
		server.setHandler(context);
		server.start();
		try {
			uiBody = body;
			// Sentinel failure: if the entry point never runs, this value stays and is thrown at
			// the end.
			uiFailure = new AssertionError("the UI session did not run");
			int port = ((ServerConnector) server.getConnectors()[0]).getLocalPort();
			// the browser's first request, which makes RAP run the entry point
			HttpClient.newHttpClient().send(HttpRequest.newBuilder(URI.create("http://localhost:" + port + "/test"))
					.header("Content-Type", "application/json")
					.POST(HttpRequest.BodyPublishers.ofString("{\"head\":{\"rwt_initialize\":true,\"requestCounter\":0},\"operations\":[]}"))
					.build(), HttpResponse.BodyHandlers.discarding());
		} finally {
			// The server is stopped in finally so a failed request does not leave it running; the
			// outcome is only checked afterwards.
			server.stop();
		}
		if (uiFailure != null)
			throw uiFailure;
	}
}
