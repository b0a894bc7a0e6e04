/*
 * Dismiss listener that, on a rooted device where the warning preference is unset, shows a
 * non-cancelable warning dialog and records in preferences that it was shown.
 */
package com.valroren.system.app.remover;

import android.app.AlertDialog;
import android.content.DialogInterface;

@SuppressWarnings("UnusedDeclaration")
final class WarningDismissListener implements DialogInterface.OnDismissListener {
	WarningDismissListener(SystemAppRemover remover) {
		this.remover = remover;
	}

	final SystemAppRemover remover;

    /**
     * Shows the app warning once, the first time on a rooted device.
     */
    @Override
    public final void onDismiss(DialogInterface dialog) {
        // A missing preference reads as false, so a fresh install shows the warning.
        if ((!this.remover.prefs.getBoolean("prefs_shown_app_warning", false))
                && (this.remover.rooted)) {
            AlertDialog.Builder warningDialog = new AlertDialog.Builder(this.remover);
            warningDialog
                    .setMessage(R.string.dialog_app_warning)
                    .setCancelable(false)
                    .setPositiveButton("确定",
                            new WarningOkListener(this)).show();

            // The flag is written right after show, not when OK is pressed, so the warning is not
            // shown again even if that dialog is never answered.
            this.remover.prefs.edit().putBoolean("prefs_shown_app_warning", true)
                    .commit();
        }
    }
}
