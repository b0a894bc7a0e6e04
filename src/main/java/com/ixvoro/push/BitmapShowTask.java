/*
 * Runs on the UI thread and puts the cached icon into the pop-up's title view, skipping the update
 * when the load returned null.
 */
package com.ixvoro.push;

final class BitmapShowTask implements Runnable {
	final BitmapLoadTask loadTask;

	BitmapShowTask(BitmapLoadTask loadTask) {
		this.loadTask = loadTask;
	}

	public final void run() {
		if (PopWinActivity.popBitmap != null) {
			loadTask.activity.titleIcon.setImageBitmap(PopWinActivity.popBitmap);
		}
	}
}
