/*
 * Filename filter that accepts only names ending in ".apk", case-sensitive, without looking at the
 * directory.
 */
package com.valroren.system.app.remover;

import java.io.File;
import java.io.FilenameFilter;

@SuppressWarnings("UnusedDeclaration")
final class SystemApkFilter implements FilenameFilter {
	SystemApkFilter(SystemAppRemover remover) {
		this.remover = remover;
	}

	final SystemAppRemover remover;

	@Override
	public final boolean accept(File dir, String name) {
		return name.endsWith(".apk");
	}
}
