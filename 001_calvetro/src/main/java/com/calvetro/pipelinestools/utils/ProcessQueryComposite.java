/*
 * Shows the processes that PipelineProcessQuery reports for a user in a four-column table, and
 * lets the user stop one from that table. A self re-arming display timer re-queries the list every
 * 5 seconds until the composite is disposed. A mouse-down on a row's Actions cell asks for
 * confirmation, then kills the PID shown in column 0. The kill is followed by an immediate refresh
 * that asks the server again. Column indexes tie together initializeTable, the label provider and
 * the mouse handler.
 */
package com.calvetro.pipelinestools.utils;

import com.calvetro.commons.SharedImages;
import com.calvetro.users.UserManager;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.viewers.ILabelProviderListener;
import org.eclipse.jface.viewers.IStructuredContentProvider;
import org.eclipse.jface.viewers.ITableLabelProvider;
import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.jface.viewers.TableViewerColumn;
import org.eclipse.jface.viewers.Viewer;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.DisposeListener;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableItem;

public class ProcessQueryComposite extends Composite
{
	private Table table;
	private TableViewer tableViewer;
	private PipelineProcessQuery pipelineProcessQuery;
	/**
	 * Runnable given to Display.timerExec: each run queries, schedules itself again in 5000 ms and
	 * packs the last column.
	 */
	private Runnable timer;

	public ProcessQueryComposite(Composite parent, int style, UserManager userManager)
	{
		super(parent, style);
		// Obtained from PipelineProcessQuery.getInstance; the timer query, the kill and refresh
		// all go through this object.
		pipelineProcessQuery = PipelineProcessQuery.getInstance(userManager);
		setLayout(new GridLayout(1, false));
		setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));

		Label labelRunning = new Label(this, SWT.NONE);
		labelRunning.setText("Running programs:");

		tableViewer = new TableViewer(this, SWT.MULTI | SWT.H_SCROLL | SWT.V_SCROLL | SWT.BORDER | SWT.FULL_SELECTION);

		table = tableViewer.getTable();
		GridData gridData = new GridData(SWT.FILL, SWT.CENTER, true, false);
		// The table gets a 200-pixel height hint and no vertical grab, so the note label below
		// keeps its place.
		gridData.heightHint = 200;
		table.setLayoutData(gridData);
		table.setHeaderVisible(true);
		table.setLinesVisible(true);

		Label labelTimer = new Label(this, SWT.WRAP);
		labelTimer.setText("Note: running process list refreshes every 5 seconds.\nIf your process lasts less than this interval, you may not see that process in the list.");

		// Clicking the "Actions" column (index 2) of a row asks to stop that process
		table.addListener(SWT.MouseDown, new Listener()
		{

			public void handleEvent(Event event)
			{
				Rectangle clientArea = table.getClientArea();
				Point pt = new Point(event.x, event.y);
				// Walks rows from the first visible one; the first row with no cell intersecting
				// the client area ends the scan, so only displayed rows are hit-tested.
				int index = table.getTopIndex();
				while (index < table.getItemCount())
				{
					boolean visible = false;
					final TableItem item = table.getItem(index);
					for (int i = 0; i < table.getColumnCount(); i++)
					{
						Rectangle rect = item.getBounds(i);
						if (rect.contains(pt) && i == 2)
						{
							// The PID comes from the text of column 0, so it depends on
							// getColumnText writing the pid there.
							String pid = table.getItem(index).getText(0);
							if (MessageDialog.openConfirm(
									getShell(),
									"Kill process",
									"Do you really want to stop this currently running process?"))
							{
								try
								{
									// A non-numeric PID or a failing kill call lands in the catch
									// below and shows the dialog; refresh failures are only
									// printed inside killProcess.
									killProcess(Integer.parseInt(pid));
								} catch (Exception e)
								{
									MessageDialog.openInformation(
											getShell(),
											"Stop process",
											"Error canceling selected process.\nPlease, close Omic analysis inerface and try again");
								}
							}
						}
						if (!visible && rect.intersects(clientArea))
						{
							visible = true;
						}
					}
					if (!visible)
						return;
					index++;
				}
			}
		});

		initializeTable();
		addProviders();

		timer = new Runnable()
		{

			public void run()
			{
				// Once the composite is disposed the timer stops, and is not re-armed.
				if (isDisposed())
					return;
				queryProcesses();
				getShell().getDisplay().timerExec(5000, this);
				tableViewer.getTable().layout();
				// After each update, the last column (Command) is resized to its content.
				tableViewer.getTable().getColumn(tableViewer.getTable().getColumnCount() - 1).pack();
			}
		};

		// The first run comes 5000 ms after construction, and the constructor does not query, so
		// the table stays empty until then.
		getShell().getDisplay().timerExec(5000, timer);
	}

	public void addDisposeListener(DisposeListener listener)
	{
		super.addDisposeListener(listener);
	}

	@SuppressWarnings("unchecked")
	private void queryProcesses()
	{
		try
		{
			if (pipelineProcessQuery != null)
			{
				List<ProcessModel> listProcesses = pipelineProcessQuery.getListProcesses();
				// A null list keeps the previous rows; exceptions are only printed, so run() still
				// re-arms the timer after this returns.
				if (listProcesses != null)
				{
					tableViewer.setInput(listProcesses);
				}
			}

		} catch (Exception ex)
		{
			ex.printStackTrace();
		}
	}

	private void killProcess(int pid)
	{
		// The refresh runs right after the kill so the stopped process leaves the table without
		// waiting for the next timer tick.
		pipelineProcessQuery.getProcessQuery().killProcess(pid);
		try
		{
			refresh();
		} catch (Exception e)
		{
			e.printStackTrace();
		}
	}

	private void initializeTable()
	{
		// Creation order fixes the indexes: 0 PID, 1 Time, 2 Actions, 3 Command, matching
		// getColumnText, getColumnImage and the mouse handler; columns are not moveable, so
		// display order matches these indexes.
		TableViewerColumn colPid = new TableViewerColumn(tableViewer, SWT.NONE);
		colPid.getColumn().setText("PID");
		colPid.getColumn().setWidth(60);
		colPid.getColumn().setResizable(true);
		colPid.getColumn().setMoveable(false);
		colPid.getColumn().setAlignment(SWT.CENTER);

		TableViewerColumn colTime = new TableViewerColumn(tableViewer, SWT.NONE);
		colTime.getColumn().setText("Time");
		colTime.getColumn().setWidth(60);
		colTime.getColumn().setResizable(true);
		colTime.getColumn().setMoveable(false);

		TableViewerColumn colActions = new TableViewerColumn(tableViewer, SWT.NONE);
		colActions.getColumn().setText("Actions");
		colActions.getColumn().setWidth(60);
		colActions.getColumn().setResizable(true);
		colActions.getColumn().setMoveable(false);

		TableViewerColumn colCmd = new TableViewerColumn(tableViewer, SWT.NONE);
		colCmd.getColumn().setText("Command");
		colCmd.getColumn().setWidth(500);
		colCmd.getColumn().setResizable(true);
		colCmd.getColumn().setMoveable(false);
	}

	private void addProviders()
	{
		tableViewer.setContentProvider(new IStructuredContentProvider()
		{

			public void inputChanged(Viewer viewer, Object oldInput, Object newInput)
			{
			}

			public void dispose()
			{
			}

			public Object[] getElements(Object inputElement)
			{
				ArrayList<ProcessModel> listProcess = (ArrayList<ProcessModel>) inputElement;
				return listProcess.toArray(new Object[listProcess.size()]);
			}
		});

		tableViewer.setLabelProvider(new ITableLabelProvider()
		{

			public void removeListener(ILabelProviderListener listener)
			{
			}

			public boolean isLabelProperty(Object element, String property)
			{
				return false;
			}

			public void dispose()
			{
			}

			public void addListener(ILabelProviderListener listener)
			{
			}

			public String getColumnText(Object element, int columnIndex)
			{
				ProcessModel pm = (ProcessModel) element;

				switch (columnIndex)
				{
					case 0:
						return String.valueOf(pm.getPid());
					case 1:
						return pm.getTime();
					case 2:
						return "Stop";
					case 3:
						return pm.getCmd();
				}

				// Any index beyond 3 gets no text.
				return null;
			}

			public Image getColumnImage(Object element, int columnIndex)
			{
				// Only the Actions column gets the cancel image, beside its "Stop" text, marking
				// the cell the mouse handler reacts to.
				if (columnIndex == 2)
					return SharedImages.CANCEL;
				else
					return null;
			}
		});
	}

	@SuppressWarnings("unchecked")
	public void refresh()
	{
		try
		{
			// Unlike the timer, which calls getListProcesses, this asks the server through
			// queryServer; on an exception the error is printed and the table keeps its rows.
			List<ProcessModel> listProcess = pipelineProcessQuery.getProcessQuery().queryServer();
			tableViewer.setInput(listProcess);
		} catch (Exception e)
		{
			e.printStackTrace();
		}
	}

}
