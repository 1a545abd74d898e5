/*
 * Keeps one shared, periodically refreshed list of the user's server processes. A timer on the SWT
 * display starts a daemon worker about every 5 seconds; the worker calls ProcessQuery.queryServer,
 * then queues the next timer run. Callers read the latest list through getListProcesses.
 */
package com.calvetro.pipelinestools.utils;

import com.calvetro.users.UserManager;
import com.calvetro.utils.WorkspaceUtils;

import java.util.List;

import org.eclipse.swt.widgets.Display;

public class PipelineProcessQuery {
	private volatile List<ProcessModel> listProcess;
	private ProcessQuery processQuery;
	/**
	 * The field initializer needs the workspace shell, so the first getInstance call must come
	 * after that shell exists.
	 */
	private Display display = WorkspaceUtils.getShell().getDisplay();
	private static PipelineProcessQuery pipelineProcessQuery = null;
	
	private PipelineProcessQuery(UserManager userManager) {
		processQuery = ProcessQuery.getInstance(userManager);

				// refreshes the process list every 5 seconds
				final Runnable timer = new Runnable() {
					// The query runs on a worker thread so the UI thread is not blocked. The next
					// run is scheduled only after refresh returns, so queries never overlap. If
					// scheduling the next run throws, polling stops.
					public void run() {
						final Runnable self = this;
						Thread worker = new Thread(new Runnable() {
							public void run() {
								try {
									refresh();
									display.asyncExec(new Runnable() {
										public void run() {
											display.timerExec(5000, self);
										}
									});
								} catch (Exception ex) {
									ex.printStackTrace();
								}
							}
						});
						worker.setDaemon(true);
						worker.start();
					}
				};

				display.timerExec(5000, timer);
	}
	
	@Deprecated
	public static PipelineProcessQuery getInstance(UserManager userManager) {
		// The first caller's UserManager is kept; arguments passed on later calls are ignored.
		if (pipelineProcessQuery == null) {
			pipelineProcessQuery = new PipelineProcessQuery(userManager);
		}
		return pipelineProcessQuery;
	}

	public void refresh() {
		try {
			// A failed query leaves the previous list in place. The list stays null until the
			// first successful query, and volatile lets UI readers see the worker's write.
			listProcess = processQuery.queryServer();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public List<ProcessModel> getListProcesses() {
		return listProcess;
	}
	
	public ProcessQuery getProcessQuery() {
		return processQuery;
	}
}
