/*
 * Click handler that opens the remover's user app picker, ignoring which button was pressed.
 */
package com.valroren.system.app.remover;

import android.content.DialogInterface;

@SuppressWarnings("UnusedDeclaration")
final class ScanClickListener implements DialogInterface.OnClickListener {
	ScanClickListener(SystemAppRemover remover) {
		this.remover = remover;
	}

	final SystemAppRemover remover;

	@Override
	public final void onClick(DialogInterface dialog, int which) {
		this.remover.showUserAppPicker();
	}
}
