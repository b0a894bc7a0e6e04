/*
 * Handles the download.ACTION_DOWNLOAD_RETRY broadcast by reading a download's remote URL,
 * notification id and title, listener and byte positions from the intent extras. It starts a new
 * DownloadTask with them.
 */
package com.ixvoro.file;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.ixvoro.util.Logger;

public class FileDownloadRetryReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		String action = intent.getAction();
		// Any other action is ignored, and putting the literal first keeps a null action from
		// throwing.
		if ("download.ACTION_DOWNLOAD_RETRY".equals(action)) {
			Bundle extrasBundle = intent.getExtras();
			Logger.logInfo(this, "action:" + action);
			// The total size and start position default to 0 when the extras lack them.
			long lastFileTotalSize = extrasBundle.getLong(
					"INTENT_FILE_TOTAL_SIZE", 0);
			long lastFileBreakPos = extrasBundle.getLong(
					"INTENT_FILE_START_POS", 0);
			int notificationId = extrasBundle
					.getInt("INTENT_KEY_NOTIFICATION_ID");
			String notificationTitle = extrasBundle
					.getString("INTENT_KEY_NOTIFICATION_TITLE");
			String remoteUrl = extrasBundle
					.getString("INTENT_KEY_REMOTE_URL");
			// The listener arrives as a Serializable extra and is cast back to DownloadListener.
			DownloadListener callback = (DownloadListener) extrasBundle
					.getSerializable("INTENT_KEY_FILE_HANDLER");
			Logger.logInfo(this, "in receiver...remoteUrl:" + remoteUrl
					+ ",notificationId:" + notificationId + ",notificationTitle:"
					+ notificationTitle + ",lastFileTotalSize:"
					+ lastFileTotalSize + ",lastFileBreakPos:" + lastFileBreakPos);
			new DownloadTask(context, remoteUrl, notificationId,
					notificationTitle, callback, lastFileTotalSize,
					lastFileBreakPos).start();
		}
	}
}
