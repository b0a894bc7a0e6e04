/*
 * Mutable record of one app's display data, filled in by the loaders and read by the list adapter
 * and the name comparator.
 */
package com.valroren.system.app.remover;

import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;

/**
 * Data holder for one listed app.
 */
final class AppInfo {
	AppInfo(SystemAppRemover remover) {
		this.remover = remover;
		// Entries start as disabled until a loader reads the real enabled setting.
		this.enabledState = PackageManager.COMPONENT_ENABLED_STATE_DISABLED;
	}

	final SystemAppRemover remover;
	int enabledState;
	String fileName;
	String label;
	String packageName;
	String sizeText;
	String versionName;

	Drawable icon;
}
