package com.calvetro.workflow;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.StringJoiner;

import org.eclipse.core.runtime.Assert;

public class WorkflowValidationSet extends ValidationResult {

	public WorkflowValidationSet() {
		super(0, 0, "");

	}

	public WorkflowValidationSet(int severity, int code, String message) {
		super(severity, code, message);
	}

	public WorkflowValidationSet(int severity, int code, String message,
			Throwable exception) {
		super(severity, code, message, exception);
	}

	private boolean isValid = true;

	private ArrayList<IValidationResult> children = new ArrayList<>();

	/**
	 * Adds a status object as a child of this object.
	 * 
	 * @param vRes
	 *            status to add
	 */
	public void add(IValidationResult vRes) {
		Assert.isLegal(vRes != null);
		children.add(vRes);
		int newSev = vRes.getSeverity();
		if (newSev > getSeverity())
			setSeverity(newSev);
	}

	/**
	 * Adds all children of the given status (if any) to this complex status.
	 * 
	 * @param status
	 *            the status to merge. Must not be <code>null</code>.
	 */
	public void addAll(IValidationResult status) {
		Assert.isLegal(status != null);
		addAllInternal(status.getChildren());
	}

	/**
	 * Adds the given set of children to this status.
	 */
	private void addAllInternal(IValidationResult[] newChildren) {
		// recompute the severity if necessary
		int maxSeverity = getSeverity();
		for (IValidationResult child : newChildren) {
			Assert.isLegal(child != null);
			int severity = child.getSeverity();
			if (severity > maxSeverity)
				maxSeverity = severity;
		}
		children.addAll(Arrays.asList(newChildren));
		setSeverity(maxSeverity);
	}

	@Override
	public IValidationResult[] getChildren() {
		return children.toArray(new IValidationResult[0]);
	}
	
	/**
	 * Since this implementation of the <code>IValidationResult</code> interface represents a "multi-status" status
	 * object, this method always returns <code>true</code>.
	 * 
	 * @return <code>true</code>
	 */
	@Override
	public boolean isMultiValidation() {
		return true;
	}
	
	public void merge(IValidationResult status) {
		Assert.isLegal(status != null);
		if (!status.isMultiValidation()) {
			add(status);
		} else {
			addAll(status);
		}
	}
	 @Override
	public String toString() {
		StringJoiner joiner = new StringJoiner(" ", 
				super.toString() + " children=[", "]");
		for (IValidationResult child : children) {
			joiner.add(child.toString());
		}
		return joiner.toString();
	}


}
