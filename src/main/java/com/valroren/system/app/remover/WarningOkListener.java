/*
 * Click handler for the warning's OK button; it does nothing, so pressing it only closes the
 * dialog.
 */
package com.valroren.system.app.remover;

import android.content.DialogInterface;

@SuppressWarnings("UnusedDeclaration")
final class WarningOkListener implements DialogInterface.OnClickListener {
	final WarningDismissListener parent;

	WarningOkListener(WarningDismissListener parent) {
		this.parent = parent;
	}

	@Override
	public final void onClick(DialogInterface dialog, int which) {
	}
}
