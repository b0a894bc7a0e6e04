/*
 * UI-thread step that shows the second screenshot bitmap loaded by ImageLoadTask.
 */
package com.ixvoro.push;

final class Image1ShowTask implements Runnable {
	final ImageLoadTask loadTask;

	Image1ShowTask(ImageLoadTask loadTask) {
		this.loadTask = loadTask;
	}

	public final void run() {
		loadTask.image1View.setImageBitmap(loadTask.image1Bitmap);
	}
}
