/*
 * Builds workflow widgets inside RapUiSession, with dynamic proxies that answer only getWorkflow
 * or getUserManager. The first case passes if a WorkflowTabsComposite can be built for a
 * description containing an ampersand. The second case counts renderGraph calls on a WorkflowVis
 * subclass after one structure-change update.
 */
package com.calvetro.workflow.views;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.calvetro.commons.model.RemoteServerInfo;
import com.calvetro.commons.model.UserLoginInfo;
import com.calvetro.users.UserManager;
import com.calvetro.workflow.RapUiSession;
import com.calvetro.workflow.Workflow;
import com.calvetro.workflow.WorkflowConstants;
import com.calvetro.workflow.configuration.IPipelineConfiguration;
import com.calvetro.workflow.manager.IWorkflowManager;
import com.calvetro.workflow.ui.widgets.WorkflowVis;

import java.lang.reflect.Proxy;
import java.nio.file.Path;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class WorkflowPreviewTest {

	/** The views are widgets, so each case runs in a RAP UI session of its own. */
	@TempDir
	Path webContext;

	@Test
	void workflowViewShowsADescriptionWithAnAmpersand() throws Throwable {
		Workflow workflow = new Workflow();
		workflow.getMetadata().setDesc("Quality & haplotypes");
		// The proxy returns the workflow for getWorkflow and null for everything else.
		IPipelineConfiguration config = (IPipelineConfiguration) Proxy.newProxyInstance(getClass().getClassLoader(),
				new Class<?>[] { IPipelineConfiguration.class },
				(proxy, method, args) -> method.getName().equals("getWorkflow") ? workflow : null);
		// The data folder is set before UserManager is built, under the same temp dir that serves
		// as the web context.
		System.setProperty("calvetro.data", webContext.toString());
		UserManager userManager = new UserManager(
				new UserLoginInfo("demo", "demo", new RemoteServerInfo("localhost", "localhost")), "Test");
		IWorkflowManager manager = (IWorkflowManager) Proxy.newProxyInstance(getClass().getClassLoader(),
				new Class<?>[] { IWorkflowManager.class },
				(proxy, method, args) -> method.getName().equals("getUserManager") ? userManager : null);
		RapUiSession.run(webContext, () -> {
			// There is no assertion: the test fails only if construction throws, which
			// RapUiSession rethrows.
			new WorkflowTabsComposite(manager, config, null, Display.getCurrent().getShells()[0], SWT.NONE);
		});
	}

	@Test
	void switchingWorkflowsRedrawsTheGraphOncePerChange() throws Throwable {
		RapUiSession.run(webContext, () -> {
			int[] redraws = { 0 };
			Shell shell = Display.getCurrent().getShells()[0];
			WorkflowVis vis = new WorkflowVis(shell, SWT.NONE, null) {
				@Override
				protected void renderGraph(boolean animated) {
					// The graph is not drawn; each render request is only counted.
					redraws[0]++;
				}
			};
			vis.setWorkflow(new Workflow(), false);
			Workflow second = new Workflow();
			vis.setWorkflow(second, false);
			// The count is reset after the two setWorkflow calls, so only redraws caused by update
			// are counted.
			redraws[0] = 0;

			vis.update(second, WorkflowConstants.EVENT_STRUCTURE_CHANGED);

			// One update with a structure-change event must render the graph exactly once.
			assertEquals(1, redraws[0]);
		});
	}
}
