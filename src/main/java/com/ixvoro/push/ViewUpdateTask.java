/*
 * Final UI-thread step after ImageLoadTask. It hides the progress bar, then uses hasImages to
 * either show the screenshot row and hide the load link, or hide the row and show the link again.
 */
package com.ixvoro.push;

import android.view.View;

final class ViewUpdateTask implements Runnable {
	final ImageLoadTask loadTask;

	ViewUpdateTask(ImageLoadTask loadTask) {
		this.loadTask = loadTask;
	}

	public final void run() {
		int vi = View.GONE;

		if (loadTask.hasImages) {
			vi = View.VISIBLE;
		}

		loadTask.activity.imageLayout.setVisibility(vi);
		loadTask.activity.loadProgress.setVisibility(View.GONE);
		loadTask.activity.loadPicView.setVisibility(loadTask.hasImages ? View.GONE : View.VISIBLE);
	}

}
