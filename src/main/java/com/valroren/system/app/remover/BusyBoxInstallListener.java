/*
 * Dialog button handler that sends the user to the market's BusyBox search, started through the
 * remover it was built with.
 */
package com.valroren.system.app.remover;

import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;

@SuppressWarnings("UnusedDeclaration")
final class BusyBoxInstallListener implements DialogInterface.OnClickListener {
	/**
	 * The remover supplies the context whose startActivity opens the search.
	 */
	final SystemAppRemover remover;

	BusyBoxInstallListener(SystemAppRemover remover) {
		this.remover = remover;
	}

	/**
	 * Opens the market's search for BusyBox.
	 */
	@Override
	public final void onClick(DialogInterface dialog, int which) {
		// The which argument is ignored, so every button this listener is attached to does the
		// same thing.
		this.remover.startActivity(new Intent(Intent.ACTION_VIEW,
				Uri.parse("market://search?q=busybox")));
	}
}
