package com.calvetro.rap.ui;

import org.eclipse.rap.rwt.application.Application;
import org.eclipse.rap.rwt.internal.application.ApplicationImpl;
import org.eclipse.rap.rwt.internal.service.StartupPage;
import org.eclipse.rap.ui.resources.IResource;
import org.eclipse.ui.forms.internal.widgets.formtextkit.FormTextAdapterResource;
import org.eclipse.ui.forms.internal.widgets.formtextkit.FormTextResource;
import org.eclipse.ui.forms.internal.widgets.hyperlinkkit.HyperlinkAdapterResource;
import org.eclipse.ui.forms.internal.widgets.hyperlinkkit.HyperlinkResource;
import org.eclipse.ui.forms.internal.widgets.togglehyperlinkkit.ToggleHyperlinkAdapterResource;
import org.eclipse.ui.forms.internal.widgets.togglehyperlinkkit.ToggleHyperlinkResource;
import org.eclipse.ui.forms.widgets.FormText;
import org.eclipse.ui.forms.widgets.Hyperlink;

/**
 * Registers with the RAP application what the RAP workbench would take from the plugin.xml of
 * RAP's forms: the forms widgets the views use (FormToolkit sections, hyperlinks, form text) need
 * their theme and their client scripts, which the start page then loads.
 */
public class ResourceRegisterer {

	public static void registerThemeableWidgets(Application application) {
		application.addThemeableWidget(Hyperlink.class);
		application.addThemeableWidget(FormText.class);
	}

	public static void registerResources(Application application) {
		StartupPage startupPage = ((ApplicationImpl) application).getApplicationContext().getStartupPage();
		IResource[] resources = { new ToggleHyperlinkResource(), new ToggleHyperlinkAdapterResource(),
				new HyperlinkResource(), new HyperlinkAdapterResource(), new FormTextResource(),
				new FormTextAdapterResource() };
		for (IResource resource : resources) {
			application.addResource(resource.getLocation(), name -> resource.getLoader().getResourceAsStream(name));
			startupPage.addJsLibrary("rwt-resources/" + resource.getLocation());
		}
	}
}
