/*
 * UI-thread step that shows the first screenshot bitmap loaded by ImageLoadTask.
 */
package com.ixvoro.push;

final class Image0ShowTask implements Runnable {
	final ImageLoadTask loadTask;

	Image0ShowTask(ImageLoadTask loadTask) {
		this.loadTask = loadTask;
	}

	public final void run() {
		loadTask.image0View.setImageBitmap(loadTask.image0Bitmap);
	}
}
