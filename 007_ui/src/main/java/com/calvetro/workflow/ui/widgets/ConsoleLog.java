package com.calvetro.workflow.ui.widgets;

import com.calvetro.workflow.submissionhistory.SubmissionHistoryEntry;
import com.calvetro.workflow.tracking.ExecStatus;
import com.calvetro.workflow.tracking.TrackInfo;
import com.calvetro.workflow.tracking.UITaskTrackInfo;

import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.LineStyleEvent;
import org.eclipse.swt.custom.LineStyleListener;
import org.eclipse.swt.custom.StyleRange;
import org.eclipse.swt.custom.StyledText;
import org.eclipse.swt.widgets.Composite;

/**
 * Read-only log viewer. For a failed submission it paints error lines red, and it can scroll to
 * and mark the start line of a selected task.
 */
public class ConsoleLog {

	Composite parentComposite;
	StyledText logText; 

	public ConsoleLog(Composite parent) {
		parentComposite = parent;
		logText = new StyledText(parent, SWT.READ_ONLY | SWT.V_SCROLL | SWT.H_SCROLL);
		logText.addLineStyleListener(new LineStyleListener() {

			public void lineGetStyle(LineStyleEvent event) {

				// for failed submissions, highlight error lines that are not ##[n]## marker lines
				if(curEntry!=null){
					// Lines starting with a ##[digits]## marker are never painted red. Text is
					// lowercased first, so "ERROR" and "Failed" also match.
					if(curEntry.getStatus()==ExecStatus.Failed   && !(event.lineText.toLowerCase()).matches("(^##\\[\\d*\\]##).*")    ){
						if( (event.lineText.toLowerCase()).matches(".*(fail|error).*")  ){
							StyleRange styleRange = new StyleRange();
							styleRange.start = event.lineOffset;
							styleRange.length = event.lineText.length();
							styleRange.background =
									parentComposite.getShell().getDisplay().getSystemColor(SWT.COLOR_RED);
							styleRange.fontStyle = SWT.BOLD;
							// A single range covering the whole line replaces any styles already
							// on the event.
							event.styles = new StyleRange[] { styleRange };

						}

					}
				}
			}
		});
	}

	public void updateSelected(UITaskTrackInfo entry)  {

		// The text is reloaded only when a different entry object is passed in. The marking below
		// runs on every call.
		if(currentTaskInfos != entry) {
			currentTaskInfos = entry;
			if (entry != null) {
				if (entry.startEvent != null && currentInfo.getTaskLog() != null) {
					updateLogText(currentInfo);
				}
			}
			if (entry == null && currentInfo.getTaskLog() != null)
				updateLogText(currentInfo);
		}

		if (entry != null) {
			if (entry.startEvent != null) {
				String timestamp = entry.startEvent.getLogLine();
				if (logText != null) {
					// Every line starting with the timestamp is marked, and the view scrolls to
					// each in turn, so the last match ends up at the top.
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
	}

	TrackInfo currentInfo=null;
	UITaskTrackInfo currentTaskInfos= null;


	/**
	 * Reloads the current log but keeps the scroll position. Does nothing when no log is set.
	 */
	public void updateLogText()  {


		if(currentInfo!=null) {
			int vBar=0,hBar=0;
			vBar = logText.getTopIndex();
			hBar = logText.getHorizontalIndex();
			setText();
			logText.setHorizontalIndex(hBar);	
			logText.setTopIndex(vBar);
		}
	}

	public void updateLogText(TrackInfo info)  {
		if(currentInfo!=info) {
			this.currentInfo = info;
			// Switching to a different log drops the task selection, so setText loads the whole
			// log.
			currentTaskInfos = null;
			setText();
		} else {
			int vBar=0,hBar=0;
			vBar = logText.getTopIndex();
			hBar = logText.getHorizontalIndex();
			setText();
			logText.setHorizontalIndex(hBar);	
			logText.setTopIndex(vBar);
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
				logText.setText("Log File is to large to view");
			}
		}
	}
	private SubmissionHistoryEntry curEntry;
	public void setCurrentEntry(SubmissionHistoryEntry visCurEnrtry) {

		// A different submission clears both the log and the task selection. A null submission
		// also empties the view.
		if(curEntry != visCurEnrtry) {
			currentTaskInfos= null;
			currentInfo= null;
		}
		curEntry = visCurEnrtry;
		if(curEntry == null)
			updateLogText(null);
	}
}
