package com.calvetro.workflow.wizards.pages;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.calvetro.workflow.Workflow;
import com.calvetro.workflow.configuration.IConfigurationWithReference;

import java.lang.reflect.Proxy;
import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.nio.file.Path;

import org.eclipse.jetty.server.Server;
import org.eclipse.jetty.server.ServerConnector;
import org.eclipse.jetty.servlet.ServletContextHandler;
import org.eclipse.rap.rwt.application.Application;
import org.eclipse.rap.rwt.application.ApplicationConfiguration;
import org.eclipse.rap.rwt.engine.RWTServlet;
import org.eclipse.rap.rwt.engine.RWTServletContextListener;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.junit.jupiter.api.io.TempDir;
import org.junit.jupiter.params.ParameterizedTest;
import org.junit.jupiter.params.provider.CsvSource;

class MapperReferenceJobCollectorTest {

	/** The collector writes to an SWT label, so each case runs in a RAP UI session of its own. */
	static volatile Runnable uiBody;
	static volatile Throwable uiFailure;

	public static class TestApplication implements ApplicationConfiguration {
		@Override
		public void configure(Application application) {
			application.addEntryPoint("/test", () -> () -> {
				new Shell(new Display());
				try {
					uiBody.run();
					uiFailure = null;
				} catch (Throwable e) {
					uiFailure = e;
				}
				return 0;
			}, null);
		}
	}

	@TempDir
	Path webContext;

	void runInUi(Runnable body) throws Throwable {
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
			uiFailure = new AssertionError("the UI session did not run");
			int port = ((ServerConnector) server.getConnectors()[0]).getLocalPort();
			// the browser's first request, which makes RAP run the entry point
			HttpClient.newHttpClient().send(HttpRequest.newBuilder(URI.create("http://localhost:" + port + "/test"))
					.header("Content-Type", "application/json")
					.POST(HttpRequest.BodyPublishers.ofString("{\"head\":{\"rwt_initialize\":true,\"requestCounter\":0},\"operations\":[]}"))
					.build(), HttpResponse.BodyHandlers.discarding());
		} finally {
			server.stop();
		}
		if (uiFailure != null)
			throw uiFailure;
	}

	@ParameterizedTest
	@CsvSource({
			// Bowtie2 index files carry two suffixes over the index base
			"/data/ref/genome.1.bt2, /data/ref/genome, Bowtie2",
			// Hisat2 reverse files carry a third one
			"/data/ref/genome.rev.1.ht2, /data/ref/genome, hisat2",
			// BWA files carry one
			"/data/ref/genome.fa.amb, /data/ref/genome.fa, bwa",
			// anything else is kept as it is, with no mapper
			"/data/ref/genome.fa, /data/ref/genome.fa, ''" })
	void indexFileGivesTheBaseOfItsIndexSetAndTheMapper(String file, String base, String mapper) throws Throwable {
		Workflow workflow = new Workflow();
		IConfigurationWithReference config = (IConfigurationWithReference) Proxy.newProxyInstance(
				getClass().getClassLoader(), new Class<?>[] { IConfigurationWithReference.class },
				(proxy, method, args) -> method.getName().equals("getWorkflow") ? workflow
						: method.getReturnType() == boolean.class ? false : null);
		runInUi(() -> {
			Label infoLabel = new Label(Display.getCurrent().getShells()[0], SWT.NONE);
			MapperReferenceJobCollector job = new MapperReferenceJobCollector(config, infoLabel, null);

			assertEquals(base, job.notifyVarValueChanging(MapperReferenceJobCollector.INPUT_INDEX_FILE, file));
			assertEquals(mapper, job.getValue(MapperReferenceJobCollector.INPUT_INDEX_MAPPER));
		});
	}
}
