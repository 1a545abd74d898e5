// Stand-in for the FTP transfers between the local app folder and the user's remote home on the
// compute host: plain file copies on this machine.
package com.calvetro.commons.model;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;

import org.apache.commons.io.FileUtils;
import org.eclipse.core.runtime.IProgressMonitor;

import com.calvetro.commons.ftpservice.IFTPManager;
import com.calvetro.commons.ftpservice.IRemoteFile;
import com.calvetro.users.UserManager;

import jakarta.inject.Inject;

public class FTPHelper {

	private final IFTPManager ftpManager;

	@Inject
	public FTPHelper(UserManager userManager) {
		ftpManager = new IFTPManager(userManager);
	}

	public IFTPManager getFTPManager() {
		return ftpManager;
	}

	/** Copies the local file into the remote folder, keeping its name. */
	public void uploadFile(String localPath, String remoteFolder, IProgressMonitor monitor) throws IOException {
		FileUtils.copyFileToDirectory(new File(localPath), ftpManager.toFile(remoteFolder));
	}

	public void uploadFileFromString(String content, String remoteFolder, String fileName, IProgressMonitor monitor)
			throws IOException {
		FileUtils.writeStringToFile(new File(ftpManager.toFile(remoteFolder), fileName), content, StandardCharsets.UTF_8);
	}

	/** Copies the remote folder into <localFolder>/<name of the remote folder>. */
	public void downloadFolder(String remoteFolder, String localFolder) throws IOException {
		FileUtils.copyDirectoryToDirectory(ftpManager.toFile(remoteFolder), new File(localFolder));
	}

	/** Copies the remote file into the local folder, keeping its name; false if it does not exist. */
	public boolean downloadFile(String remotePath, String localFolder) throws IOException {
		File file = ftpManager.toFile(remotePath);
		if (!file.isFile())
			return false;
		FileUtils.copyFileToDirectory(file, new File(localFolder));
		return true;
	}

	public boolean downloadFile(IRemoteFile remoteFile, String localFolder) throws IOException {
		return downloadFile(remoteFile.getPath(), localFolder);
	}
}
