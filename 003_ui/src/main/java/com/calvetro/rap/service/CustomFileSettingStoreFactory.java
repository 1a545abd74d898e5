package com.calvetro.rap.service;

import com.calvetro.stubs.HostSettings;

import java.io.File;
import java.io.IOException;

import org.eclipse.rap.rwt.service.FileSettingStore;
import org.eclipse.rap.rwt.service.SettingStore;
import org.eclipse.rap.rwt.service.SettingStoreFactory;

/**
 * Keeps RAP's session settings as files in the local app folder (calvetro.local), under
 * "settings", instead of the servlet container's temporary folder.
 */
public class CustomFileSettingStoreFactory implements SettingStoreFactory {

	@Override
	public SettingStore createSettingStore(String storeId) {
		File dir = new File(HostSettings.local(), "settings");
		dir.mkdirs();
		SettingStore store = new FileSettingStore(dir);
		try {
			store.loadById(storeId);
		} catch (IOException e) {
			e.printStackTrace(System.err);
		}
		return store;
	}
}
