/*
 * Fetches the pop-up's title icon on a worker thread, caches the bitmap and its URL in
 * PopWinActivity's static fields, then posts BitmapShowTask to the UI thread.
 */
package com.ixvoro.push;

final class BitmapLoadTask implements Runnable {
	final PopWinActivity activity;

	BitmapLoadTask(PopWinActivity activity) {
		this.activity = activity;
	}

	public final void run() {
		PopWinActivity.popBitmap = PopWinActivity.loadBitmap(activity, activity.appIconUrl);
		PopWinActivity.popBitmapUrl = activity.appIconUrl;
		activity.runOnUiThread(new BitmapShowTask(this));

	}
}
