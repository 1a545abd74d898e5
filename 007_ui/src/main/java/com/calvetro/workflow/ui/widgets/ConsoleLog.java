/*
 * Shows a task log in a read-only SWT text and highlights where a selected task starts.
 * setCurrentEntry drops the log and task state when the submission entry changes. updateLogText
 * chooses which TrackInfo is shown. updateSelected records the selected task, reloads the text and
 * then selects the lines that begin with its start event's log line. setText shows either the log
 * for the selected task's start event or the whole log, so currentTaskInfos must be set before any
 * reload.
 */
package com.calvetro.workflow.ui.widgets;

import com.calvetro.workflow.submissionhistory.SubmissionHistoryEntry;
import com.calvetro.workflow.tracking.TrackInfo;
import com.calvetro.workflow.tracking.UITaskTrackInfo;

import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Text;

/**
 * Read-only log viewer. It can scroll to and select the start line of a selected task.
 */
public class ConsoleLog {

	Composite parentComposite;
	Text logText; 

	public ConsoleLog(Composite parent) {
		parentComposite = parent;
		logText = new Text(parent, SWT.MULTI | SWT.READ_ONLY | SWT.V_SCROLL | SWT.H_SCROLL);
	}

	public void updateSelected(UITaskTrackInfo entry)  {

		// Only a change of task reloads the text; selecting the same task again just reruns the
		// line search below.
		if(currentTaskInfos != entry) {
			currentTaskInfos = entry;
			if (entry != null) {
				if (entry.startEvent != null && currentInfo != null && currentInfo.getTaskLog() != null) {
					// currentInfo is passed back in, so updateLogText takes its same-log branch
					// and keeps currentTaskInfos.
					updateLogText(currentInfo);
				}
			}
			if (entry == null && currentInfo != null && currentInfo.getTaskLog() != null)
				updateLogText(currentInfo);
		}

		if (entry != null) {
			if (entry.startEvent != null) {
				String timestamp = entry.startEvent.getLogLine();
				if (logText != null) {
					// Every line starting with the timestamp is selected in turn, so the last
					// match stays selected.
					int offset = 0;
					for(String line : logText.getText().split("\n", -1)) {

						if (line.startsWith(timestamp)) {
							logText.setSelection(offset, offset + line.length());
						}
						// The +1 counts the newline that split removed, and the limit -1 keeps
						// trailing empty lines, so offsets match the widget text; with lines "ab"
						// and "cd", the second starts at offset 3.
						offset += line.length() + 1;
					}
				}	
			}

		}
	}

	TrackInfo currentInfo=null;
	UITaskTrackInfo currentTaskInfos= null;


	/**
	 * Reloads the current log but keeps the selection. Does nothing when no log is set.
	 */
	public void updateLogText()  {


		if(currentInfo!=null) {
			Point selection = logText.getSelection();
			setText();
			logText.setSelection(selection);
		}
	}

	public void updateLogText(TrackInfo info)  {
		if(currentInfo!=info) {
			this.currentInfo = info;
			// A new log clears the task filter, so setText shows the whole log.
			currentTaskInfos = null;
			setText();
		} else {
			Point selection = logText.getSelection();
			setText();
			logText.setSelection(selection);
		}

	}

	private void setText() {
		if(currentInfo==null)
			logText.setText("");
		else {
			try {
				if(currentTaskInfos != null && currentTaskInfos.startEvent != null )
					logText.setText(currentInfo.getLogMsg(currentTaskInfos.startEvent));
				else
					logText.setText(currentInfo.getLogMsg());

			}catch(OutOfMemoryError e) {
				// A log too large to build or display is replaced by this message instead of
				// failing.
				logText.setText("Log File is to large to view");
			}
		}
	}
	private SubmissionHistoryEntry curEntry;
	public void setCurrentEntry(SubmissionHistoryEntry visCurEnrtry) {

		// A different entry discards the log and task, and a null entry also empties the widget
		// through updateLogText(null).
		if(curEntry != visCurEnrtry) {
			currentTaskInfos= null;
			currentInfo= null;
		}
		curEntry = visCurEnrtry;
		if(curEntry == null)
			updateLogText(null);
	}
}
