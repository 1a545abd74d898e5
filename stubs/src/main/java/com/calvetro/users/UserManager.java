// Stand-in for the sign-in service's session of a logged-in user: connection settings and the
// folder layout on the compute host ("remote", here a folder on this machine, see HostSettings)
// and in the local app folder.
package com.calvetro.users;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import com.calvetro.commons.model.UserLoginInfo;
import com.calvetro.commons.model.UserNotifyListener;
import com.calvetro.stubs.HostSettings;

public class UserManager {

	private final UserLoginInfo loginInfo;
	private final String moduleId;
	private final Map<String, String> settings = new HashMap<>();
	private final List<UserNotifyListener> listeners = new ArrayList<>();
	private final RemotePathManager hostPathManager;
	private final LocalPathManager localPathManager;

	public UserManager(UserLoginInfo loginInfo, String moduleId) {
		this.loginInfo = loginInfo;
		this.moduleId = moduleId;
		settings.put("ssh_user", loginInfo.getUserName());
		settings.put("ssh_password", loginInfo.getPassword());
		settings.put("ssh_host", "localhost");
		settings.put("PBS", "NO");
		hostPathManager = new RemotePathManager(HostSettings.remoteHome(loginInfo.getUserName()), moduleId);
		localPathManager = new LocalPathManager(new File(HostSettings.localFolder(loginInfo.getUserName()), moduleId));
	}

	public String get(String key, String def) {
		return settings.getOrDefault(key, def);
	}

	/** false: remote paths are absolute paths under the remote home. */
	public boolean getIsChRooted() {
		return false;
	}

	public String getModuleId() {
		return moduleId;
	}

	public UserLoginInfo getUserLoginInfo() throws InvalidLoginInfoException {
		return loginInfo;
	}

	public void addUserNotiferList(UserNotifyListener listener) {
		listeners.add(listener);
	}

	public boolean isLogin() {
		return loginInfo != null;
	}

	/** The compute host is reachable when the remote home is there. */
	public boolean testConnection() {
		return new File(hostPathManager.getUserHomePath()).isDirectory();
	}

	public RemotePathManager getHostPathManager() {
		return hostPathManager;
	}

	public LocalPathManager getLocalPathManager() {
		return localPathManager;
	}

	/**
	 * Paths on the compute host. The app folder is <home>/.gpro/<module>: it holds the history
	 * file hist.hist, Projects/, Pipelines/ and the folders track/, lock/ and logs/, which exist
	 * from the start, as on a prepared account.
	 */
	public static class RemotePathManager {

		private final String home;
		private final String appFolder;

		RemotePathManager(String home, String moduleId) {
			this.home = home;
			this.appFolder = home + "/.gpro/" + moduleId;
			for (String folder : new String[] { getRemoteAppTrackFolder(), getRemoteLockFolder(), getRemoteAppLogFolder() })
				new File(folder).mkdirs();
		}

		public String getUserHomePath() {
			return home;
		}

		/** Same as PipelineUtils.sanitizeFilePathWithTelda for a user that is not chrooted. */
		public String sanitizeFilePathWithTelda(String path) {
			return path;
		}

		public String getRemoteUserSubmittedPipelinesFolder(String fileName) {
			return appFolder + "/Pipelines/" + fileName;
		}

		public String getRemoteUserSubmittedProjectFolder(String fileName) {
			return appFolder + "/Projects/" + fileName;
		}

		public String getRemoteAppUserFolder() {
			return appFolder;
		}

		public String getRemoteUserHistoryFile() {
			return appFolder + "/hist.hist";
		}

		public String getRemoteAppTrackFolder() {
			return appFolder + "/track/";
		}

		public String getRemoteLockFolder() {
			return appFolder + "/lock/";
		}

		public String getRemoteAppLogFolder() {
			return appFolder + "/logs/";
		}
	}

	/** The user's local app folder for the module, ${calvetro.local}/<user>/<module>. */
	public static class LocalPathManager {

		private final File moduleFolder;

		LocalPathManager(File moduleFolder) {
			this.moduleFolder = moduleFolder;
		}

		public File getModuleFolder() {
			return folder(moduleFolder);
		}

		public File getLogFolder() {
			return folder(new File(moduleFolder, "logs"));
		}

		public File getTrackFolder() {
			return folder(new File(moduleFolder, "track"));
		}

		public File getReportFolder() {
			return folder(new File(moduleFolder, "reports"));
		}

		private static File folder(File folder) {
			folder.mkdirs();
			return folder;
		}
	}
}
