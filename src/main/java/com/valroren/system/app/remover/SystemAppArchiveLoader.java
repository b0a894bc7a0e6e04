/*
 * Builds an AppInfo for one APK file name under /system/app and appends it to the remover's
 * systemApps list. Package name, version, icon and enabled state come from parsing the archive and
 * asking the package manager; a failure keeps what was read and fills gaps with "n/a" and the
 * default icon. Label, file name and size come from the file, so an entry is added even when
 * parsing fails.
 */
package com.valroren.system.app.remover;

import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.text.format.Formatter;
import android.util.Log;

import java.io.File;

/**
 * /system/app Package info loader
 */
final class SystemAppArchiveLoader implements Runnable {
	private final String apk;
	final SystemAppRemover remover;
	private final PackageManager packageManager;

	@Override
	public final void run() {
		AppInfo appInfo = new AppInfo(remover);
		try {
			PackageInfo packageInfo = this.packageManager.getPackageArchiveInfo(
					"/system/app/" + this.apk, 0);
			// A null result for an archive that cannot be parsed takes the same fallback path as a
			// thrown exception.
			if (packageInfo == null)
				throw new Exception();
			appInfo.packageName = packageInfo.packageName;
			appInfo.versionName = packageInfo.versionName;
			// This lookup fails for a package that is not installed, so the icon and enabled state
			// fall back while name and version are kept.
			appInfo.icon = this.packageManager
					.getApplicationIcon(packageInfo.packageName);
			// If any earlier step fails, the entry keeps the disabled state AppInfo starts with.
			appInfo.enabledState = this.packageManager.getApplicationEnabledSetting(appInfo.packageName);
		} catch (Exception e) {
			Log.d("SystemAppRemover", "Trouble reading : " + this.apk);
			if (appInfo.packageName == null)
				appInfo.packageName = "n/a";
			if (appInfo.versionName == null)
				appInfo.versionName = "n/a";
			if (appInfo.icon == null)
				appInfo.icon = packageManager.getDefaultActivityIcon();
		}
		appInfo.fileName = this.apk;
		File dstAPK = new File("/system/app/" + this.apk);
		// The label is the full path, e.g. "Foo.apk" gives "/system/app/Foo.apk".
		appInfo.label = dstAPK.toString();
		appInfo.sizeText = Formatter.formatFileSize(remover.getApplicationContext(), dstAPK.length());
		remover.systemApps.add(appInfo);
	}

	SystemAppArchiveLoader(SystemAppRemover remover, PackageManager packageManager,
			String apk) {
		this.remover = remover;
		this.packageManager = packageManager;
		this.apk = apk;
	}
}
