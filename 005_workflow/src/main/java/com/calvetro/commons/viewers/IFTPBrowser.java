package com.calvetro.commons.viewers;

/**
 * A browser of the remote host's files.
 */
public interface IFTPBrowser {

	/**
	 * Shows and selects the given remote path; false when it cannot be opened.
	 */
	boolean selectPath(String path);
}
