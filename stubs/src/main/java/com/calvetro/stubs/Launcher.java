// Stand-in for the servlet container the program was deployed in: Jetty serving RAP's RWTServlet at /app with the
// application configuration named by the first argument (default the program's E4Application), on the port
// HostSettings.port() (calvetro.port).
package com.calvetro.stubs;

import java.nio.file.Files;

import org.eclipse.jetty.server.Server;
import org.eclipse.jetty.servlet.DefaultServlet;
import org.eclipse.jetty.servlet.ServletContextHandler;
import org.eclipse.rap.rwt.application.ApplicationConfiguration;
import org.eclipse.rap.rwt.engine.RWTServlet;
import org.eclipse.rap.rwt.engine.RWTServletContextListener;

public class Launcher {

	public static void main(String[] args) throws Exception {
		Server server = new Server(HostSettings.port());
		ServletContextHandler context = new ServletContextHandler(ServletContextHandler.SESSIONS);
		// RAP writes its client resources (rwt-resources/) here, the default servlet serves them
		context.setResourceBase(Files.createTempDirectory("calvetro-web").toString());
		context.setInitParameter(ApplicationConfiguration.CONFIGURATION_PARAM,
				args.length > 0 ? args[0] : "com.calvetro.rnaseq.rap.ui.E4Application");
		context.addEventListener(new RWTServletContextListener());
		context.addServlet(RWTServlet.class, "/app");
		context.addServlet(DefaultServlet.class, "/");
		server.setHandler(context);
		server.start();
		System.out.println("http://localhost:" + HostSettings.port() + "/app");
		server.join();
	}
}
