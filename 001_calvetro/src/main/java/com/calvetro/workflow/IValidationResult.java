package com.calvetro.workflow;

/**
 * <p>
 * Defines an interface for reporting the results of the validation of a task (JOB/WORKFLOW)
 * </p>
 * <p>
 * A validation has a severity, a status code, message, possibly an exception or children,
 * </p>
 */
public interface IValidationResult
{
	/** Status severity constant (value 0) indicating this status represents the nominal case. */
	public static final int OK = 0;
	/** Status severity constant (value 1) indicating this status is informational only. */
	public static final int INFO = 1 << 0;
	/** Status severity constant (value 2) indicating this status represents a warning. */
	public static final int WARNING = 1 << 1;
	/** Status severity constant (value 4) indicating this status represents an error. */
	public static final int ERROR = 1 << 2;
	/** Status severity constant (value 8) indicating this status represents cancelation. */
	public static final int CANCEL = 1 << 3;

	/**
	 * Returns a list of more detailed information on what might have gone wrong.
	 *
	 * @return a list of status objects, or an empty array if none
	 */
	public IValidationResult[] getChildren();

	/**
	 * Returns this status code. The meaning of this code is
	 * identifier within a given validation provider.
	 *
	 * @return a status code
	 */
	public int getCode();

	/**
	 * Returns the exception related to this status, or <code>null</code>
	 * if this status has no related exception.
	 * <p>
	 * The purpose of the exception returned by this method is to provide additional information on why this status is in ERROR mode.
	 * A status whose severity is ERROR may or may not have a related exception.
	 * </p>
	 *
	 * @return a low-level exception, or <code>null</code>
	 */
	public Throwable getException();

	/**
	 * Returns a message describing this status, intended to be
	 * suitable for presentation to an end user. The message should not contain any formatting characters such as new line,
	 * depending on the receipt context.
	 *
	 * @return a human-readable message, localized to the current locale
	 */
	public String getMessage();

	/**
	 * Returns a severity constant indicating how bad this status is.
	 * The severity of a multi validation status is defined as the worst (numerically highest) severity of all of its children.
	 *
	 * @return the severity: one of <code>OK</code>, <code>ERROR</code>,
	 *          <code>INFO</code>, <code>WARNING</code>, or <code>CANCEL</code>
	 */
	public int getSeverity();

	/**
	 * Returns whether this status is a multi-status.
	 *
	 * @return <code>true</code> for a multi-status, and <code>false</code>otherwise
	 * @see #getChildren()
	 */
	public boolean isMultiValidation();

	/**
	 * Returns whether this status indicates everything is okay (neither info, warning, nor error).
	 *
	 * @return <code>true</code> if this status has severity OK, <code>false</code> otherwise
	 */
	public boolean isOK();

	/**
	 * A matcher type to match a severity
	 * Returns whether this status matches the given severity mask.
	 * Note that a status with a severity of OK (=0) and the requested mask cannot match.
	 * <p>
	 * Also note that this method also handle concatenations of severity masks, such as ERROR | INFO. This is a convenient shortcut
	 * to check directly if this status is of one these severities (and will return true if at least one of these will match).
	 * </p>
	 *
	 * @param severityMask the mask to match; bit-wise or of severity masks
	 * @return <code>true</code> if there is a match, <code>false</code> otherwise
	 */
	public boolean matches(int severityMask);

}
