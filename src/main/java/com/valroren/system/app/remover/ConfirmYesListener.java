/*
 * Dialog button handler that restores the name at the index captured when it was built, passing
 * true, through the confirming listener's remover.
 */
package com.valroren.system.app.remover;

import android.content.DialogInterface;

@SuppressWarnings("UnusedDeclaration")
final class ConfirmYesListener implements DialogInterface.OnClickListener {
	ConfirmYesListener(SystemConfirmListener parent, String[] names, int index) {
		this.parent = parent;
		this.names = names;
		this.index = index;
	}

	final SystemConfirmListener parent;
	private final String[] names;
	private final int index;

	@Override
	public final void onClick(DialogInterface dialog, int which) {
		this.parent.remover.restoreApp(this.names[this.index], true);
	}
}
