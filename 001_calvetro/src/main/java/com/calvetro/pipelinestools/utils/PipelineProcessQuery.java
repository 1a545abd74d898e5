package com.calvetro.pipelinestools.utils;

import com.calvetro.users.UserManager;
import com.calvetro.utils.WorkspaceUtils;

import java.util.List;

import org.eclipse.swt.widgets.Display;

public class PipelineProcessQuery {
	private List<ProcessModel> listProcess;
	private ProcessQuery processQuery;
	private Display display = WorkspaceUtils.getShell().getDisplay();
	private static PipelineProcessQuery pipelineProcessQuery = null;
	
	private PipelineProcessQuery(UserManager userManager) {
		processQuery = ProcessQuery.getInstance(userManager);

				// refreshes the process list every 5 seconds
				final Runnable timer = new Runnable() {
					public void run() {
						try {
							refresh();
							display.timerExec(5000, this);
						} catch (Exception ex) {
							ex.printStackTrace();
						}
					}
				};

				display.timerExec(5000, timer);
	}
	
	@Deprecated
	public static PipelineProcessQuery getInstance(UserManager userManager) {
		if (pipelineProcessQuery == null) {
			pipelineProcessQuery = new PipelineProcessQuery(userManager);
		}
		return pipelineProcessQuery;
	}

	public void refresh() {
		try {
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
