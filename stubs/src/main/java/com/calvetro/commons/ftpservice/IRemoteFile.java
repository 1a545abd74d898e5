// Stand-in for a file on the FTP server (here a file under the user's remote home on this machine).
package com.calvetro.commons.ftpservice;

public interface IRemoteFile {

	boolean exists();

	long getFileSize();

	boolean isFolder();

	String getPath();

	String getName();

	long getLastModifiedTime();
}
