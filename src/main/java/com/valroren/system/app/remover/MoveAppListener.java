/*
 * Click handler for the user app picker that copies the chosen APK into /system/app under the same
 * file name, then replaces the original with a symbolic link to the copy, all through shell
 * commands run by the remover. Each step is checked only by whether the destination or source file
 * exists afterwards, and a toast reports the outcome.
 */
package com.valroren.system.app.remover;

import android.content.DialogInterface;

import java.io.File;
import java.io.IOException;

/**
 * 将选中的用户应用程序移动到/system/app并在原位置创建链接
 */
final class MoveAppListener implements DialogInterface.OnClickListener {
	final SystemAppRemover remover;

	MoveAppListener(SystemAppRemover remover) {
		this.remover = remover;
	}

	@Override
	public final void onClick(DialogInterface dialog, int which) {
		// which is the picked row, so it must index userApps in the same order the picker listed
		// them.
		File src = new File(((AppInfo) this.remover.userApps.get(which)).fileName);
		File dst = new File("/system/app/" + src.getName());
		try {
			// An existing link raises a toast. One to the destination means the app is moved already:
			// removing the destination would lose its only file.
			if (SystemAppRemover.isSymbolicLink(src)) {
				this.remover.showToast("文件已被创建链接");
				if (src.getCanonicalFile().equals(dst.getCanonicalFile()))
					return;
			}
		} catch (IOException e) {
		}
		// An existing destination is removed first so the copy replaces it.
		if (dst.exists())
			this.remover.runCommand("rm " + dst.toString());
		this.remover.runCommand("cp " + src.toString() + " " + dst.toString());
		// The original is deleted only after the copy is seen, so a failed copy leaves the app
		// where it was.
		if (dst.exists()) {
			this.remover.runCommand("rm " + src.toString());
			this.remover.runCommand("ln -s " + dst.toString() + " " + src.toString());
			// File.exists follows links, so src exists here only if the link was made and resolves
			// to the copy.
			if (src.exists())
                this.remover.showToast("应用程序已被移动并创建链接");
			else
                this.remover.showToast("应用程序已被移动但未创建链接");
		} else {
            this.remover.showToast("应用程序未被移动或创建链接");
		}
	}
}
