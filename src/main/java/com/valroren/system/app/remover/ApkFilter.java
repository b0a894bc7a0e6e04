/*
 * Filename filter for directory listings that accepts only names ending in ".apk"; the match is
 * case-sensitive and the directory argument is not read.
 */
package com.valroren.system.app.remover;

import java.io.File;
import java.io.FilenameFilter;

@SuppressWarnings("UnusedDeclaration")
final class ApkFilter implements FilenameFilter {
	ApkFilter(SystemAppRemover context) {
		remover = context;
	}

	final SystemAppRemover remover;

	@Override
	public final boolean accept(File dir, String name) {
		return name.endsWith(".apk");
	}
}
