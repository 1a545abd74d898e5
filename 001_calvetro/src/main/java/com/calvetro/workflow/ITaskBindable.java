package com.calvetro.workflow;

import java.util.Observable;
import java.util.Observer;

/**
 *ITaskBindable version of IBindable. This version will bubble the binding
 *notification to the parents as well (Task,Workflow)
 * 
 * 
 */
public class ITaskBindable extends Observable
{
	public ITaskBindable()
	{}

	/**
	 *Register Job's Variable Composite (or Task) to receive value change or validation messages.
	 */
	public void addObserver(Observer jobObserver)
	{
		super.addObserver(jobObserver);
	}

	// Override by Task class
	public Object getParent()
	{
		return null;
	}

	/**
	 * A Workflow parent is notified and local observers still fire; a Task parent returning true
	 * skips local observers. Always returns true.
	 */
	public boolean notifyLayoutchanged()
	{
		if (getParent() != null && getParent() instanceof Workflow)
			((Workflow) getParent()).notifyLayoutchanged();

		if (getParent() != null && getParent() instanceof Task)
			if (((Task) getParent()).notifyLayoutchanged())
				return true;

		// Codes: 100 layout, 200 values, 300 visibility, 400 validation. Observers run on the
		// calling thread, unlike IBindable.
		setChanged();
		notifyObservers(Integer.valueOf(WorkflowConstants.EVENT_LAYOUT_CHANGED));

		return true;
	}

	public void notifyVisablitychanged()
	{
		setChanged();
		notifyObservers(Integer.valueOf(WorkflowConstants.EVENT_VISABLITY_CHANGED));
	}

	/**
	 *Notify all the Components that is bind to the Task that the Schema has been changed. Used to update all the Input Widgets values.
	 */
	public void notifyValueschanged()
	{
		setChanged();
		notifyObservers(Integer.valueOf(WorkflowConstants.EVENT_VALUES_CHANGED));
	}

	/**
	 *Notify all the Components that is bind to the Task that one of the Values of the running Task has been changed. Used to update the validation of the Task.
	 */
	public void notifyValidationchanged()
	{
		setChanged();
		notifyObservers(Integer.valueOf(WorkflowConstants.EVENT_VALIDATION_CHANGED));
	}

	public boolean isBinded()
	{
		if (countObservers() > 0)
			return true;
		return false;
	}

}
