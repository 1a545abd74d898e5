// Stand-in for RAP's E4 workbench bundle (org.eclipse.rap.e4, not on Maven Central): the configuration of an
// E4 entry point, the application model (platform:/plugin/<bundle>/<path>, read from the class path resource
// <path>) and the lifecycle class (bundleclass://<bundle>/<class>).
package org.eclipse.rap.e4;

public class E4ApplicationConfig {

	final String xmiURI;
	final String lifecycleURI;

	private E4ApplicationConfig(String xmiURI, String lifecycleURI) {
		this.xmiURI = xmiURI;
		this.lifecycleURI = lifecycleURI;
	}

	public static E4ApplicationConfig create(String xmiURI, String lifecycleURI) {
		return new E4ApplicationConfig(xmiURI, lifecycleURI);
	}
}
