// Stand-in for the FTP client session: remote paths are files under the user's remote home on
// this machine (relative paths are taken from the home, as on an FTP login).
package com.calvetro.commons.ftpservice;

import java.io.File;
import java.io.IOException;

import com.calvetro.users.UserManager;

import jakarta.inject.Inject;

public class IFTPManager {

	private final String home;

	@Inject
	public IFTPManager(UserManager userManager) {
		home = userManager.getHostPathManager().getUserHomePath();
	}

	public File toFile(String remotePath) {
		return remotePath.startsWith("/") ? new File(remotePath) : new File(home, remotePath);
	}

	public IRemoteFile resolveRemoteFile(String path) throws IOException {
		return new RemoteFile(toFile(path));
	}

	public IRemoteFile[] listFiles(String folder) throws IOException {
		File[] files = toFile(folder).listFiles();
		if (files == null)
			throw new IOException("No such folder " + folder);
		IRemoteFile[] remoteFiles = new IRemoteFile[files.length];
		for (int i = 0; i < files.length; i++)
			remoteFiles[i] = new RemoteFile(files[i]);
		return remoteFiles;
	}

	private static class RemoteFile implements IRemoteFile {

		private final File file;

		RemoteFile(File file) {
			this.file = file;
		}

		public boolean exists() {
			return file.exists();
		}

		public long getFileSize() {
			return file.length();
		}

		public boolean isFolder() {
			return file.isDirectory();
		}

		public String getPath() {
			return file.getPath();
		}

		public String getName() {
			return file.getName();
		}

		public long getLastModifiedTime() {
			return file.lastModified();
		}
	}
}
