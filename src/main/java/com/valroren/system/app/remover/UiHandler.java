/*
 * Handler bound to the looper of the thread that creates it: message 1 disables the system apps
 * button, message 0 cancels the loading dialog, and any other code is ignored.
 */
package com.valroren.system.app.remover;

import android.os.Handler;
import android.os.Message;

/**
 * Handler for UI messages
 */
final class UiHandler extends Handler {
	final SystemAppRemover remover;

	UiHandler(SystemAppRemover remover) {
		this.remover = remover;
	}

	@Override
	public final void handleMessage(Message message) {
		switch (message.what) {
			case 1:
				remover.systemAppsButton.setEnabled(false);
			break;
			case 0:
				remover.loadingDialog.cancel();
			break;
			default:
				break;
		}
	}
}
