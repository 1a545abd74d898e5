package com.calvetro.workflow.ui.rap;

import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;

import org.eclipse.swt.browser.Browser;

/**
 * Shows a page shipped next to this class (same package on the classpath) in a Browser.
 */
public class HtmlLoader {

	public static void load(Browser browser, String resourceName) {
		try (InputStream in = HtmlLoader.class.getResourceAsStream(resourceName)) {
			browser.setText(new String(in.readAllBytes(), StandardCharsets.UTF_8));
		} catch (IOException e) {
			throw new IllegalStateException("Can not load " + resourceName, e);
		}
	}
}
