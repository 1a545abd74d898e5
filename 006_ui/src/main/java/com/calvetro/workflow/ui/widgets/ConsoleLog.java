/*
 * Holds a current submission history entry and offers entry points for log text, tracking info, a
 * selected task and plain text, but every method body here is empty.
 */
package com.calvetro.workflow.ui.widgets;

import com.calvetro.workflow.submissionhistory.SubmissionHistoryEntry;
import com.calvetro.workflow.tracking.TrackInfo;
import com.calvetro.workflow.tracking.UITaskTrackInfo;

import org.eclipse.swt.widgets.Composite;

public class ConsoleLog {

	public ConsoleLog(Composite parent) {
	}

	public void setCurrentEntry(SubmissionHistoryEntry entry) {

	}

	public void updateLogText() {

	}

	public void updateLogText(TrackInfo trackInfo) {
	}

	public void updateSelected(UITaskTrackInfo updateTask) {

	}

	public void setText(String string) {

	}

	private SubmissionHistoryEntry curEntry;

}
