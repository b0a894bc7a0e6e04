/*
 * Turns one PackageInfo into an AppInfo and appends it to the remover's shared userApps list,
 * reading label, icon, enabled setting, version and the size of the APK at sourceDir.
 */
package com.valroren.system.app.remover;

import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.text.format.Formatter;

import java.io.File;

/**
 * Adds one installed non-system package to the user app list.
 */
final class InstalledAppLoader implements Runnable {
	final SystemAppRemover remover;
	private final PackageInfo info;
	private final PackageManager packageManager;

	InstalledAppLoader(SystemAppRemover remover, PackageInfo info,
			PackageManager packageManager) {
		this.remover = remover;
		this.info = info;
		this.packageManager = packageManager;
	}

	@Override
	public final void run() {
		// Only packages without FLAG_SYSTEM are considered.
		if ((this.info.applicationInfo.flags & ApplicationInfo.FLAG_SYSTEM) == 0) {
			AppInfo appInfo = new AppInfo(remover);
			appInfo.label = this.info.applicationInfo.loadLabel(this.remover
					.getPackageManager()).toString();
			appInfo.packageName = this.info.packageName;
			appInfo.fileName = this.info.applicationInfo.sourceDir;
			appInfo.enabledState = this.packageManager.getApplicationEnabledSetting(appInfo.packageName);
			File apkfile = new File(this.info.applicationInfo.sourceDir);
			// The size is a localized string; an APK path that does not exist reads as length 0.
			appInfo.sizeText = Formatter.formatFileSize(this.remover.getApplicationContext(),
					apkfile.length());
			appInfo.versionName = this.info.versionName;
			appInfo.icon = this.info.applicationInfo.loadIcon(this.remover.getPackageManager());
			// Entries whose localized label contains this text are dropped; it is a plain
			// substring test, so any label holding it is left out.
			if (!appInfo.label.contains("Android 系统"))
				this.remover.userApps.add(appInfo);
		}
	}
}
