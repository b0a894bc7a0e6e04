/*
 * Click handler for a list of file names: for the picked index it opens a yes/no dialog, and each
 * answer restores names[which] through the remover, true for yes and false for no.
 */
package com.valroren.system.app.remover;

import android.app.AlertDialog;
import android.content.DialogInterface;

/**
 * Asks whether the chosen file is a system app before restoring it.
 */
final class SystemConfirmListener implements DialogInterface.OnClickListener {
	final SystemAppRemover remover;
	private final String[] names;

	SystemConfirmListener(SystemAppRemover remover, String[] names) {
		this.remover = remover;
		this.names = names;
	}

	@Override
	public final void onClick(DialogInterface dialog, final int which) {
		AlertDialog.Builder builder = new AlertDialog.Builder(this.remover);
		builder
				.setMessage("这是一个系统程序吗？")
				.setPositiveButton("是",
						new ConfirmYesListener(this, this.names, which))
				.setNegativeButton("否",
						new ConfirmNoListener(this, this.names, which));
		builder.create().show();
	}
}
