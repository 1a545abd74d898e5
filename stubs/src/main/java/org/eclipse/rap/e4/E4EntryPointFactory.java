// Stand-in for RAP's E4 workbench bundle (org.eclipse.rap.e4, not on Maven Central): the entry point factory that
// runs one E4 workbench per UI session (com.calvetro.stubs.e4.E4Workbench).
package org.eclipse.rap.e4;

import org.eclipse.rap.rwt.application.EntryPoint;
import org.eclipse.rap.rwt.application.EntryPointFactory;

import com.calvetro.stubs.e4.E4Workbench;

public class E4EntryPointFactory implements EntryPointFactory {

	private final E4ApplicationConfig config;

	public E4EntryPointFactory(E4ApplicationConfig config) {
		this.config = config;
	}

	@Override
	public EntryPoint create() {
		return () -> new E4Workbench(config.xmiURI, config.lifecycleURI).createUI();
	}
}
