/*
 * Observable whose observers receive an Integer event code for value or validation changes,
 * delivered through Display.syncExec so they run on the SWT display thread while the caller waits.
 */
package com.calvetro.workflow;

import java.util.Observable;
import java.util.Observer;

import org.eclipse.swt.widgets.Display;

public class IBindable extends Observable
{
	public void setBinding(Observer jobVariableComposite)
	{
		addObserver(jobVariableComposite);
	}

	public void notifyValueChanged()
	{
		// setChanged must come first, since notifyObservers only calls observers while the changed
		// flag is set.
		setChanged();
		Display display = Display.getDefault();
		if (display != null)
		{
			display.syncExec(new Runnable()
			{
				public void run()
				{
					notifyObservers(Integer.valueOf(WorkflowConstants.EVENT_VALUES_CHANGED));
				}
			});
		}
	}

	public void notifyValidationChanged()
	{
		setChanged();
		Display display = Display.getDefault();
		if (display != null)
		{
			display.syncExec(new Runnable()
			{
				public void run()
				{
					notifyObservers(Integer.valueOf(WorkflowConstants.EVENT_VALIDATION_CHANGED));
				}
			});
		}
	}

	protected boolean isBinded()
	{
		if (super.countObservers() > 0)
			return true;
		return false;
	}

}
