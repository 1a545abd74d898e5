/*
 * Broadcasts workflow change events to bound observers and passes a WorkflowConstants event code
 * as the argument. Each notify method marks the state changed first, because Observable skips
 * notifyObservers otherwise.
 */
package com.calvetro.workflow;

import java.util.Observable;
import java.util.Observer;

public class WorkflowObservable extends Observable {
	public void bind(Observer jobComposite) {
		super.addObserver(jobComposite);
	}

	public boolean notifyLayoutchanged() {
		setChanged();
		this.notifyObservers(WorkflowConstants.EVENT_LAYOUT_CHANGED);
		return true;
	}

	public boolean notifyValueschanged() {
		setChanged();
		this.notifyObservers(WorkflowConstants.EVENT_VALUES_CHANGED);
		return true;
	}

	/*
	 * tells observers that the workflow structure changed
	 */
	public boolean notifyStructurechanged() {
		setChanged();
		this.notifyObservers(WorkflowConstants.EVENT_STRUCTURE_CHANGED);
		return true;
	}

}
