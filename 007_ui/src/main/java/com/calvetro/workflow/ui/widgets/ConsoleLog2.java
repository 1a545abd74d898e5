/*
 * Works like ConsoleLog, but tracks the selected task by its ProcessingTrackEvent and can also
 * show text passed in as a plain string. updateSelected stores the event, reloads the log filtered
 * by it, and selects each line that starts with the event's log line, so the last match stays
 * selected. setRawText skips TrackInfo and reruns that selection on the new text.
 */
package com.calvetro.workflow.ui.widgets;

import com.calvetro.workflow.submissionhistory.SubmissionHistoryEntry;
import com.calvetro.workflow.tracking.TrackInfo;
import com.calvetro.workflow.tracking.events.ProcessingTrackEvent;

import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Text;

/**
 * Like ConsoleLog, but the selected task is given by its start event, and raw text can be shown.
 */
public class ConsoleLog2 {

	Composite parentComposite;
	Text logText; 

	public ConsoleLog2(Composite parent) {
		parentComposite = parent;
		logText = new Text(parent, SWT.MULTI | SWT.READ_ONLY | SWT.V_SCROLL | SWT.H_SCROLL);
	}

	public void updateSelected(ProcessingTrackEvent startEvent2)  {

		// A new start event reloads the log before the search, so the search runs over the
		// filtered text.
		if(this.startEvent != startEvent2) {
			this.startEvent = startEvent2;
			if (startEvent2 != null) {
				if (currentInfo != null && currentInfo.getTaskLog() != null) {
					updateLogText(currentInfo);
				}
			}
			if (startEvent2 == null && currentInfo != null && currentInfo.getTaskLog() != null)
				updateLogText(currentInfo);
		}

		if (startEvent2 != null) {
			String timestamp = startEvent2.getLogLine();
			if (logText != null) {
				// Each line's offset adds its length plus one for the newline removed by split,
				// and the -1 limit keeps trailing empty lines.
				int offset = 0;
				for(String line : logText.getText().split("\n", -1)) {

					if (line.startsWith(timestamp)) {
						logText.setSelection(offset, offset + line.length());
					}
					offset += line.length() + 1;
				}
			}	
		}
	}

	TrackInfo currentInfo=null;
	ProcessingTrackEvent startEvent= null;

	public void updateLogText(TrackInfo info)  {
		if(currentInfo!=info) {
			// Unlike ConsoleLog, startEvent is kept when the log changes, so the new log is
			// filtered by the same event.
			this.currentInfo = info;
			setText();
		} else {
			// setText resets the selection, so it is saved first and restored afterwards.
			Point selection = logText.getSelection();
			setText();
			logText.setSelection(selection);
		}

	}

	public void setRawText(String logs) {
		try {
			logText.setText(logs);
		}catch(OutOfMemoryError e) {
			logText.setText("Log File is to large to view");
		}
		// selects the start line of the selected task in the new text
		updateSelected(startEvent);
	}
	/**
	 * When this is false and no start event is set, setText leaves the previous text in place.
	 */
	boolean showAll = true;
	private void setText() {
		if(currentInfo==null)
			logText.setText("");
		else {
			try {
				if(startEvent != null)
					logText.setText(currentInfo.getLogMsg(startEvent));
				else if (showAll)
					logText.setText(currentInfo.getLogMsg());

			}catch(OutOfMemoryError e) {
				logText.setText("Log File is to large to view");
			}
		}
	}
	private SubmissionHistoryEntry curEntry;
	public void setCurrentEntry(SubmissionHistoryEntry visCurEnrtry) {

		// A new entry drops both the log and the start event, and a null entry empties the widget.
		if(curEntry != visCurEnrtry) {
			startEvent= null;
			currentInfo= null;
		}
		curEntry = visCurEnrtry;
		if(curEntry == null)
			updateLogText(null);

	}
}
