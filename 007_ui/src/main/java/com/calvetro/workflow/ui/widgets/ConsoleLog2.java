package com.calvetro.workflow.ui.widgets;

import com.calvetro.workflow.submissionhistory.SubmissionHistoryEntry;
import com.calvetro.workflow.tracking.ExecStatus;
import com.calvetro.workflow.tracking.TrackInfo;
import com.calvetro.workflow.tracking.events.ProcessingTrackEvent;

import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.LineStyleEvent;
import org.eclipse.swt.custom.LineStyleListener;
import org.eclipse.swt.custom.StyleRange;
import org.eclipse.swt.custom.StyledText;
import org.eclipse.swt.widgets.Composite;

/**
 * Like ConsoleLog, but the selected task's start line is marked in the style listener, so the mark
 * is reapplied whenever a line is repainted.
 */
public class ConsoleLog2 {

	Composite parentComposite;
	StyledText logText; 

	public ConsoleLog2(Composite parent) {
		parentComposite = parent;
		logText = new StyledText(parent, SWT.READ_ONLY | SWT.V_SCROLL | SWT.H_SCROLL);
		logText.addLineStyleListener(new LineStyleListener() {

			public void lineGetStyle(LineStyleEvent event) {

				// for failed submissions, highlight error lines that are not ##[n]## marker lines
				if(curEntry!=null){
					if(curEntry.getStatus()==ExecStatus.Failed   && !(event.lineText.toLowerCase()).matches("(^##\\[\\d*\\]##).*")    ){
						if( (event.lineText.toLowerCase()).matches(".*(fail|error).*")  ){
							StyleRange styleRange = new StyleRange();
							styleRange.start = event.lineOffset;
							styleRange.length = event.lineText.length();
							styleRange.background =
									parentComposite.getShell().getDisplay().getSystemColor(SWT.COLOR_RED);
							styleRange.fontStyle = SWT.BOLD;
							event.styles = new StyleRange[] { styleRange };

						}

					}
				}
				// mark the line where the selected task starts
				if(startEvent != null) {
					String timestamp = startEvent.getLogLine();
					// This runs after the red check, so a line that is both an error and the task
					// start ends up yellow only.
					if(event.lineText.startsWith(timestamp)) {

						StyleRange styleRange = new StyleRange();
						styleRange.start = event.lineOffset;
						styleRange.length = event.lineText.length();
						styleRange.background =
								parentComposite.getShell().getDisplay().getSystemColor(SWT.COLOR_YELLOW);
						event.styles = new StyleRange[] { styleRange };
					}
				}
			}
		});
	}

	public void updateSelected(ProcessingTrackEvent startEvent2)  {

		// The text is reloaded only when a different start event object is passed in. The marking
		// and scrolling below run every time.
		if(this.startEvent != startEvent2) {
			this.startEvent = startEvent2;
			if (startEvent2 != null) {
				if (currentInfo.getTaskLog() != null) {
					updateLogText(currentInfo);
				}
			}
			if (startEvent2 == null && currentInfo.getTaskLog() != null)
				updateLogText(currentInfo);
		}

		if (startEvent2 != null) {
			String timestamp = startEvent2.getLogLine();
			if (logText != null) {
				for(int i=0;i<logText.getLineCount();i++) {
					String line = logText.getLine(i);

					if (line.startsWith(timestamp)) {
						logText.setLineBackground(i, 1, parentComposite.getShell().getDisplay().getSystemColor(SWT.COLOR_YELLOW)  );
						logText.setTopIndex(i);
					}
				}
			}	
		}
	}

	TrackInfo currentInfo=null;
	ProcessingTrackEvent startEvent= null;

	public void updateLogText(TrackInfo info)  {
		if(currentInfo!=info) {
			this.currentInfo = info;
			// Unlike ConsoleLog, switching logs keeps startEvent, so the new log is loaded through
			// the start-event overload.
			setText();
		} else {
			int vBar=0,hBar=0;
			// setText resets the scroll position, so both offsets are saved first and restored
			// afterwards.
			vBar = logText.getTopIndex();
			hBar = logText.getHorizontalIndex();
			setText();
			logText.setHorizontalIndex(hBar);	
			logText.setTopIndex(vBar);
		}

	}

	/**
	 * Shows the given text without changing currentInfo. The next setText call replaces it.
	 */
	public void setRawText(String logs) {
		try {
			logText.setText(logs);
		}catch(OutOfMemoryError e) {
			logText.setText("Log File is to large to view");
		}
	
	}
	/**
	 * When false and no start event is selected, setText leaves the current text as it is.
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

		if(curEntry != visCurEnrtry) {
			// A different submission clears both the log and the selected start event.
			startEvent= null;
			currentInfo= null;
		}
		curEntry = visCurEnrtry;
		if(curEntry == null)
			updateLogText(null);

	}
}
