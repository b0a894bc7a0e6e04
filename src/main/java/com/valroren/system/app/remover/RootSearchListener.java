/*
 * Click handler that starts a web search for root instructions made from Build.MANUFACTURER and
 * Build.MODEL, then finishes the activity.
 */
package com.valroren.system.app.remover;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Build;

@SuppressWarnings("UnusedDeclaration")
final class RootSearchListener implements DialogInterface.OnClickListener {
	final SystemAppRemover remover;

	RootSearchListener(SystemAppRemover remover) {
		this.remover = remover;
	}

	@Override
	public final void onClick(DialogInterface dialog, int which) {
		Intent searchIntent = new Intent(Intent.ACTION_WEB_SEARCH);
		searchIntent.putExtra("query", "ROOT " + Build.MANUFACTURER + " "
				+ Build.MODEL);
		// If nothing handles ACTION_WEB_SEARCH this throws ActivityNotFoundException and finish is
		// not reached.
		this.remover.startActivity(searchIntent);
		this.remover.finish();
	}
}
