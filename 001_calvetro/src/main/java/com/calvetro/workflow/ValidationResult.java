/*
 * Holds one validation outcome as plain fields set by the constructors. It never has children and
 * reports itself as a single result, so WorkflowValidationSet can tell it from a multi result when
 * merging.
 */
package com.calvetro.workflow;

/**
 * A single validation result: severity, code, message and an optional exception. The
 * multi-result form is {@link WorkflowValidationSet}.
 */
public class ValidationResult implements IValidationResult {

	/** The shared OK result; nothing may change it. */
	public static final ValidationResult Valid_RESULT = new ValidationResult(OK, 0, "OK");

	/**
	 * Holds one of the IValidationResult severity constants, which matches tests bitwise against a
	 * mask.
	 */
	private int severity;
	private int code;
	private String message;
	private Throwable exception;

	public ValidationResult(int severity, int code, String message) {
		this(severity, code, message, null);
	}

	public ValidationResult(int severity, int code, String message, Throwable exception) {
		this.severity = severity;
		this.code = code;
		this.message = message;
		this.exception = exception;
	}

	@Override
	public IValidationResult[] getChildren() {
		// A new empty array is returned on each call, so a caller can iterate it without a null
		// check.
		return new IValidationResult[0];
	}

	@Override
	public int getCode() {
		return code;
	}

	@Override
	public Throwable getException() {
		return exception;
	}

	@Override
	public String getMessage() {
		return message;
	}

	@Override
	public int getSeverity() {
		return severity;
	}

	protected void setSeverity(int severity) {
		this.severity = severity;
	}

	public void appendMessage(String msg) {
		// This mutates the result in place, including the shared Valid_RESULT if called on it; a
		// null message becomes the text "null" followed by msg.
		this.message += msg;
	}

	@Override
	public boolean isMultiValidation() {
		return false;
	}

	@Override
	public boolean isOK() {
		return severity == OK;
	}

	@Override
	public boolean matches(int severityMask) {
		// For example, a WARNING result tested with the mask WARNING|ERROR gives a non-zero AND,
		// so it is true; tested with ERROR alone it is false.
		return (severity & severityMask) != 0;
	}

	@Override
	public String toString() {
		// The exception part is added only when an exception is present.
		return "ValidationResult severity=" + severity + " code=" + code + " message=" + message
				+ (exception == null ? "" : " exception=" + exception);
	}
}
