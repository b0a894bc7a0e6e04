/*
 * Click handler that opens the remover's send-log dialog with a fixed no-root message, whatever
 * button was pressed.
 */
package com.valroren.system.app.remover;

import android.content.DialogInterface;

@SuppressWarnings("UnusedDeclaration")
final class NoRootListener implements DialogInterface.OnClickListener {
	final SystemAppRemover remover;

	NoRootListener(SystemAppRemover remover) {
		this.remover = remover;
	}

	@Override
	public final void onClick(DialogInterface dialog, int which) {
		this.remover.showSendLogDialog("未找到 ROOT 权限");
	}
}
