package com.calvetro.rap.ui;

import org.eclipse.rap.rwt.RWT;
import org.eclipse.rap.rwt.application.Application;
import org.eclipse.rap.rwt.service.ResourceLoader;

/**
 * Registers the app's theme contribution and the static resources it serves with the RAP
 * application. Both are read from the class path.
 */
public class ResourceRegisterer {

	static final ResourceLoader LOADER = name -> ResourceRegisterer.class.getClassLoader().getResourceAsStream(name);

	public static void registerThemeableWidgets(Application application) {
		application.addStyleSheet(RWT.DEFAULT_THEME_ID, "theme/calvetro.css", LOADER);
	}

	public static void registerResources(Application application) {
		application.addResource("images/16x16.png", LOADER);
	}
}
