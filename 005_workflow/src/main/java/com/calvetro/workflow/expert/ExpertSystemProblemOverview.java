/*
 * Shows the problem details for what is selected in the expert-system view's task tree. Both
 * setSelection overloads store a command task and, where given, one of its file sets.
 * updateDescSection then disposes the section's client and builds a new two-column composite from
 * createRow rows. There are three states: nothing selected (a hint), a whole task with each file
 * set, or one file set with its last log line. Each rebuild ends by asking the view to lay out
 * again.
 */
package com.calvetro.workflow.expert;

import com.calvetro.workflow.tracking.ExecStatus;
import com.calvetro.workflow.tracking.tasks.CMDTaskTracker;
import com.calvetro.workflow.ui.internal.ExpertSystemView;

import org.eclipse.jface.fieldassist.ControlDecoration;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.ui.forms.widgets.FormToolkit;
import org.eclipse.ui.forms.widgets.Section;

/**
 * "Problem Overview" panel: for the selected command task, each of its file sets with its status;
 * for a selected file set, its files, status and the last line of its log. The panel is rebuilt
 * on every selection change.
 */
public class ExpertSystemProblemOverview {

	ExpertSystemView expertSystemView;
	Section problemSection;
	FormToolkit toolkit;
	/**
	 * Stays null until the first selection, so createSection shows only the hint.
	 */
	CMDTaskTracker cmdTaskTracker;
	/**
	 * Null while a whole task is selected; the file-set overload sets it together with
	 * cmdTaskTracker.
	 */
	CMDTaskTracker.FilesTask filesTask;

	public ExpertSystemProblemOverview(ExpertSystemView expertSystemView,
			Section problemSection, FormToolkit toolkit) {
		this.expertSystemView = expertSystemView;
		this.problemSection = problemSection;
		this.toolkit = toolkit;
	}

	public void createSection() {
		updateDescSection();
	}

	public void setSelection(CMDTaskTracker cmdTaskTracker) {
		this.cmdTaskTracker = cmdTaskTracker;
		// Clears any earlier file set so the task view is shown, not the previous file set's
		// details.
		filesTask = null;
		updateDescSection();
	}

	public void setSelection(CMDTaskTracker.FilesTask filesTask) {
		this.filesTask = filesTask;
		// The owning task is taken from the file set, so the Task row always belongs to it.
		this.cmdTaskTracker = filesTask.getCMDTaskTracker();
		updateDescSection();
	}

	private void updateDescSection() {
		// The old client is disposed first; otherwise the new composite would be added beside it
		// in the section.
		if (problemSection.getClient() != null && !problemSection.getClient().isDisposed()) {
			problemSection.getClient().dispose();
		}
		Composite client = toolkit.createComposite(problemSection);
		// Two columns match the title and value labels that createRow adds per row.
		client.setLayout(new GridLayout(2, false));

		if (cmdTaskTracker == null) {
			toolkit.createLabel(client, "Select a task or a file set in the task tree.", SWT.WRAP);
		} else if (filesTask == null) {
			createRow(client, "Task", cmdTaskTracker.getTaskId(), cmdTaskTracker.getStatus());
			for (CMDTaskTracker.FilesTask task : cmdTaskTracker.getCmdTasks()) {
				createRow(client, "File Set", task.getTitle(), task.getStatus());
			}
		} else {
			// The task row gets a null status here, so only the file set is decorated.
			createRow(client, "Task", cmdTaskTracker.getTaskId(), null);
			createRow(client, "Files", filesTask.getTitle(), filesTask.getStatus());
			String lastLine = "";
			// Keeps the last non-blank line, trimmed. For example, a log "Loading\nExecution
			// halted\n\n" gives "Execution halted"; an empty or all-blank log gives an empty
			// value.
			for (String line : filesTask.getLog().split("\n")) {
				if (!line.isBlank())
					lastLine = line.trim();
			}
			createRow(client, "Last Log Line", lastLine, null);
		}
		problemSection.setClient(client);
		// The client, then the section, then the whole view are laid out, so the new rows' sizes
		// reach the outer layout.
		client.layout();
		problemSection.layout(true);
		expertSystemView.updateLayout();
	}

	/**
	 * A title and its value; with a status, the title is decorated with the status name and the icon the task tree shows for it.
	 */
	private void createRow(Composite client, String title, String value, ExecStatus status) {
		Label label = toolkit.createLabel(client, title, SWT.WRAP);
		GridData layoutDataTitle = new GridData(SWT.BEGINNING, SWT.BEGINNING, false, false);
		// The indent leaves room for the status decoration drawn to the left of the title.
		layoutDataTitle.horizontalIndent = 25;
		label.setLayoutData(layoutDataTitle);
		if (status != null) {
			ControlDecoration decoration = new ControlDecoration(label, SWT.LEFT);
			decoration.setMarginWidth(2);
			decoration.setDescriptionText(status.name());
			decoration.setImage(ExpertSystemView.getImageFromStatus(status));
		}
		// For example, value "a.csv" with status Finished gives ": a.csv (Finished)"; with no
		// status it gives ": a.csv".
		label = toolkit.createLabel(client, ": " + value + (status == null ? "" : " (" + status.name() + ")"), SWT.WRAP);
		label.setLayoutData(new GridData(SWT.FILL, SWT.BEGINNING, true, false));
	}
}
