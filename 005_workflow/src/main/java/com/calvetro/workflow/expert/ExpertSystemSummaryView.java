/*
 * Shows a summary of the current diagnose request, and of any selected command task, inside a
 * forms Section. createSection must run first: it attaches a refresh tool button and sets the
 * section's layout. After that, update and both setSelection overloads store their input and call
 * updateDescSection. That method throws away the section's client composite and rebuilds it from
 * the stored request and tracker. The refresh button calls updateRequestStatus, which queries the
 * expert system API on a background thread. It also pushes label changes and resolutions back to
 * the UI thread through the view's UI sync.
 */
package com.calvetro.workflow.expert;

import com.calvetro.commons.SharedImages;
import com.calvetro.workflow.tracking.ExecStatus;
import com.calvetro.workflow.tracking.tasks.CMDTaskTracker;
import com.calvetro.workflow.ui.internal.ExpertSystemView;

import java.lang.reflect.InvocationTargetException;
import java.util.Map;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.fieldassist.ControlDecoration;
import org.eclipse.jface.layout.GridDataFactory;
import org.eclipse.jface.operation.IRunnableWithProgress;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.graphics.FontData;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.ToolBar;
import org.eclipse.swt.widgets.ToolItem;
import org.eclipse.ui.forms.widgets.FormToolkit;
import org.eclipse.ui.forms.widgets.Section;

public class ExpertSystemSummaryView {

	ExpertSystemView expertSystemView;
	Section summarySection;
	FormToolkit toolkit;
	DiagnoseRequest diagnoseRequest;
	CMDTaskTracker cmdTaskTracker;
	CMDTaskTracker.FilesTask filesTask;
	/**
	 * A new bold font is made on every rebuild, and the client made with it disposes it.
	 */
	private Font boldFont;
	/**
	 * This label is replaced on each rebuild, so a reference held from an earlier one may already
	 * be disposed.
	 */
	Label requestStatusLabel;
	ControlDecoration requestStatusLabelDecoration;

	public ExpertSystemSummaryView(ExpertSystemView expertSystemView,
			Section summarySection, FormToolkit toolkit) {
		this.expertSystemView = expertSystemView;
		this.summarySection = summarySection;
		this.toolkit = toolkit;
	}

	public void createSection() {
		/*
		 * Create the tool bar
		 */
		final ToolBar tbar = new ToolBar(summarySection, SWT.FLAT
				| SWT.HORIZONTAL);
		ToolItem titem = new ToolItem(tbar, SWT.PUSH);
		titem.setImage(SharedImages.REFRESH);
		titem.setToolTipText("Check Request Status");
		titem.addSelectionListener(new SelectionListener() {

			@Override
			public void widgetSelected(SelectionEvent e) {
				// Nothing can be refreshed until update has supplied a request and a rebuild has
				// created the status label.
				if (diagnoseRequest != null && requestStatusLabel != null
						&& !requestStatusLabel.isDisposed()) {
					updateRequestStatus();
				}
			}

			@Override
			public void widgetDefaultSelected(SelectionEvent e) {
			}
		});
		tbar.pack();
		summarySection.setTextClient(tbar);
		GridData gd = new GridData(SWT.FILL, SWT.CENTER, true, false);
		gd.horizontalIndent = 5;
		summarySection.setLayoutData(gd);
		summarySection.setLayout(new GridLayout(3, true));

	}

	/**
	 * The progress service runs the runnable forked (true) and not cancelable (false), so every
	 * widget change inside it goes through syncExec or asyncExec.
	 */
	protected void updateRequestStatus() {
		try {
			expertSystemView.getProgressService().run(true, false,
					new IRunnableWithProgress() {
						@Override
						public void run(IProgressMonitor monitor)
								throws InvocationTargetException,
								InterruptedException {
							// -1 is IProgressMonitor.UNKNOWN, so the monitor shows indeterminate
							// progress.
							monitor.beginTask("Update in Progress, Please wait", -1);
							try {
								// This runs synchronously before the API call, so "Updating ..."
								// and an emptied resolution view are shown first. Clearing here
								// also stops results from repeated refreshes from piling up.
								expertSystemView.getUiSync().syncExec(
										new Runnable() {
											public void run() {
												updateRequestStatusLabel(true);
												expertSystemView.getResolutionView().clear();
											}
										});
								expertSystemView.getExpertSystemAPI()
										.updateRequestStatus(diagnoseRequest);
								// The resolutions list is read from diagnoseRequest only after the
								// status call above, and a null list adds nothing.
								if (diagnoseRequest.resolutions != null) {
									for (Integer id : diagnoseRequest.resolutions) {
										Map<String, String> res = expertSystemView
												.getExpertSystemAPI()
												.getRequestResolution(
														id
														);
										// Each fetched map's "resolution" entry is posted without
										// blocking, so the worker can fetch the next id.
										expertSystemView.getUiSync().asyncExec(
												() -> expertSystemView.getResolutionView().addResolution(res.get("resolution")));
									}
								}
								monitor.done();
								// Once the fetches finish, the label is switched from "Updating
								// ..." back to the request's status.
								expertSystemView.getUiSync().syncExec(
										new Runnable() {
											public void run() {
												updateRequestStatusLabel(false);
											}
										});
							} catch (ExpertSystemAPI.APIError | ExpertSystemAPI.NoAPIConnection e) {
								e.printStackTrace();
								throw new InvocationTargetException(e,
										"Can not update request at the moment");
							}
						}
					});
		} catch (InvocationTargetException e) {
			e.printStackTrace();
			// This resets a label that was left at "Updating ...", but only if the view still
			// exists.
			if (requestStatusLabel != null && !requestStatusLabel.isDisposed()) {
				updateRequestStatusLabel(false);
			}
			MessageDialog.openError(summarySection.getShell(), "Check Request Status",
					"Can not update request at the moment");
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
	}

	/**
	 * A new request clears any task selection, so the rebuilt summary shows only the request rows.
	 */
	public void update(DiagnoseRequest diagnoseRequest) {
		this.diagnoseRequest = diagnoseRequest;
		this.cmdTaskTracker = null;
		filesTask = null;
		updateDescSection();
	}

	/**
	 * The whole client is rebuilt rather than patched, so every label and decoration reflects the
	 * current fields.
	 */
	private void updateDescSection() {
		if (summarySection.getClient() != null
				&& !summarySection.getClient().isDisposed()) {
			// Disposing the old client also frees its bold font (see its dispose listener).
			summarySection.getClient().dispose();
		}
		final Composite client = toolkit.createComposite(summarySection);
		FontData fontdata = client.getFont().getFontData()[0];
		fontdata.setStyle(SWT.BOLD);
		boldFont = new Font(client.getDisplay(), fontdata);
		// The lambda captures this local copy so that each client disposes its own font, not
		// whatever boldFont points to later.
		final Font clientFont = boldFont;
		client.addDisposeListener(e -> clientFont.dispose());

		// Six columns hold one row each. For a request the cells are title, value, two blanks,
		// title and value. For a task they are title, value and four blanks.
		GridLayout layout = new GridLayout();
		layout.numColumns = 6;
		layout.makeColumnsEqualWidth = false;
		client.setLayout(layout);
		GridData layoutDataTitle = new GridData(SWT.BEGINNING, SWT.BEGINNING,
				false, false);
		layoutDataTitle.horizontalIndent = 25;
		GridData layoutData = new GridData(SWT.FILL, SWT.BEGINNING, true, false);

		if (diagnoseRequest != null) {
			Label label = toolkit.createLabel(client, "Request Id", SWT.WRAP);
			label.setLayoutData(GridDataFactory.copyData(layoutDataTitle));
			ControlDecoration decoration = new ControlDecoration(label,
					SWT.LEFT);
			decoration.setMarginWidth(2);
			label = toolkit.createLabel(client, "", SWT.BORDER);
			label.setLayoutData(layoutData);
			label.setFont(boldFont);
			// A null id marks a request that was never submitted, shown with a cancel icon.
			if (diagnoseRequest.id == null) {
				label.setText("no request");
				decoration.setImage(SharedImages.CANCEL);
				decoration
						.setDescriptionText("Request was not send to the Expert System");
			} else {
				label.setText(": #" + diagnoseRequest.id);
				decoration.setImage(SharedImages.ACCEPT);
				decoration
						.setDescriptionText("Request successfully submitted to the Expert System");
			}
			createBlankField(client);
			label = toolkit.createLabel(client, "Request Status", SWT.WRAP);
			label.setLayoutData(GridDataFactory.copyData(layoutDataTitle));
			requestStatusLabelDecoration = new ControlDecoration(label,
					SWT.LEFT);
			requestStatusLabelDecoration.setMarginWidth(2);
			requestStatusLabel = toolkit.createLabel(client, "", SWT.BORDER);
			requestStatusLabel.setLayoutData(layoutData);
			requestStatusLabel.setFont(boldFont);
			updateRequestStatusLabel(false);
		}
		// This row appears only after a setSelection call and lasts until the next update.
		if (cmdTaskTracker != null) {
			Label label = toolkit.createLabel(client, "Sub Task", SWT.WRAP);
			label.setLayoutData(GridDataFactory.copyData(layoutDataTitle));
			ControlDecoration decoration = new ControlDecoration(label,
					SWT.LEFT);
			label = toolkit.createLabel(client, "", SWT.BORDER);
			label.setText(": " + cmdTaskTracker.getTaskId());
			label.setLayoutData(layoutData);
			label.setFont(boldFont);
			decoration.setMarginWidth(2);
			// The status name is the default tooltip, and only Finished replaces it with a
			// sentence.
			decoration.setDescriptionText(cmdTaskTracker.getStatus().name());
			if (cmdTaskTracker.getStatus() == ExecStatus.Failed) {
				decoration.setImage(SharedImages.ERROR);
			} else if (cmdTaskTracker.getStatus() == ExecStatus.Finished) {

				decoration.setImage(SharedImages.ACCEPT);
				decoration
						.setDescriptionText("The selected Process has finished correctly and has no problem");
			} else if (cmdTaskTracker.getStatus() == ExecStatus.Warning) {

				decoration.setImage(SharedImages.WARNNING_YELLOW);
			} else if (cmdTaskTracker.getStatus() == ExecStatus.Canceled) {
				decoration.setImage(SharedImages.CANCEL);
			} else {
				decoration.setImage(SharedImages.WARNNING_RED);
			}
			createBlankField(client);
			createBlankField(client);
		}
		// The section is given the new client before layout, and updateLayout then lets the
		// surrounding view resize to fit.
		summarySection.setClient(client);
		client.layout();
		summarySection.layout(true);
		expertSystemView.updateLayout();
	}

	/**
	 * Must run on the UI thread. true shows the refresh icon as a busy state. false shows the
	 * request's status name. Statuses other than Pending, Processing and Finished keep whatever
	 * icon and tooltip were set before.
	 */
	private void updateRequestStatusLabel(boolean updateing) {
		if (updateing) {
			requestStatusLabel.setText(": Updating ...");
			requestStatusLabelDecoration.setImage(SharedImages.REFRESH);
		} else {
			requestStatusLabel.setText(": " + diagnoseRequest.status.name());
			if (diagnoseRequest.status == DiagnoseRequest.DiagnosticRequestStatus.Pending) {
				requestStatusLabelDecoration
						.setDescriptionText("Please wait while Your request has been submitted  to the expert system");
				requestStatusLabelDecoration
						.setImage(SharedImages.WARNNING_YELLOW);
			}
			if (diagnoseRequest.status == DiagnoseRequest.DiagnosticRequestStatus.Processing) {
				requestStatusLabelDecoration
						.setDescriptionText("Your request will be processed soon by the expert system");
				requestStatusLabelDecoration
						.setImage(SharedImages.WARNNING_YELLOW);
			}
			if (diagnoseRequest.status == DiagnoseRequest.DiagnosticRequestStatus.Finished) {
				requestStatusLabelDecoration.setDescriptionText("");
				requestStatusLabelDecoration.setImage(SharedImages.ACCEPT);
			}
		}

	}

	/**
	 * Replaces the task row and keeps the current request.
	 */
	public void setSelection(CMDTaskTracker cmdTaskTracker) {
		this.cmdTaskTracker = cmdTaskTracker;
		filesTask = null;
		updateDescSection();
	}

	/**
	 * A files task shows its owning command tracker in the task row.
	 */
	public void setSelection(CMDTaskTracker.FilesTask filesTask) {
		this.filesTask = filesTask;
		this.cmdTaskTracker = filesTask.getCMDTaskTracker();
		updateDescSection();
	}

	/**
	 * Fills two grid cells with empty 50-pixel labels; the first is indented 25 like a title cell,
	 * so rows stay aligned with the label and value pairs.
	 */
	public void createBlankField(Composite composite) {
		Label label = toolkit.createLabel(composite, "", SWT.NONE);
		GridData layoutData = new GridData(SWT.BEGINNING, SWT.BEGINNING, false,
				false);
		layoutData.horizontalIndent = 25;
		layoutData.widthHint = 50;
		label.setLayoutData(layoutData);

		label = toolkit.createLabel(composite, "", SWT.NONE);
		layoutData = new GridData(SWT.BEGINNING, SWT.BEGINNING, false, false);
		layoutData.widthHint = 50;
		label.setLayoutData(layoutData);
	}

}
