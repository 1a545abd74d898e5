/*
 * OSGi bundle activator with empty start and stop hooks; it only holds the bundle's id as a
 * constant.
 */
package com.calvetro.statools;

import org.osgi.framework.BundleActivator;
import org.osgi.framework.BundleContext;

public class Activator implements BundleActivator {

	public void start(BundleContext context) throws Exception {
	}

	public void stop(BundleContext context) throws Exception {
	}

	static public final String BUNDLE_ID = "com.calvetro.statools";
}
