/*
 * Click handler that, whatever button was pressed, shows a dialog from the stored builder; each
 * click builds and shows a new dialog.
 */
package com.valroren.system.app.remover;

import android.app.AlertDialog;
import android.content.DialogInterface;

@SuppressWarnings("UnusedDeclaration")
final class DialogShowListener implements DialogInterface.OnClickListener {
	final SystemAppRemover remover;
	private final AlertDialog.Builder builder;

	DialogShowListener(SystemAppRemover remover, AlertDialog.Builder builder) {
		this.remover = remover;
		this.builder = builder;
	}

	@Override
	public final void onClick(DialogInterface dialog, int which) {
		this.builder.show();
	}
}
