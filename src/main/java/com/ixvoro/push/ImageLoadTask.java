/*
 * Loads up to two screenshots listed in the activity's appShotUrls on a worker thread. Each
 * non-null bitmap is posted to its own show task, and ViewUpdateTask is always posted last; it
 * reads hasImages to decide which views to show.
 */
package com.ixvoro.push;

import android.graphics.Bitmap;
import android.widget.ImageView;

import com.ixvoro.util.ResourceIdHelper;

final class ImageLoadTask implements Runnable {
	final PopWinActivity activity;
	/**
	 * Starts true and is cleared only when both loads return null, so an exception thrown before
	 * that point leaves it true.
	 */
	boolean hasImages;
	ImageView image0View, image1View;
	Bitmap image0Bitmap, image1Bitmap;

	ImageLoadTask(PopWinActivity activity) {
		this.activity = activity;
		this.hasImages = true;
	}

	public final void run() {

		try {
			// Example: "a;b" gives two URLs, and entries after the second are ignored. A null
			// appShotUrls throws here and skips straight to the final update.
			String str[] = activity.appShotUrls.split(";");
			image0View = (ImageView) activity.findViewById(ResourceIdHelper.getResourceId(activity, "id", "img_pop_image0"));
			image1View = (ImageView) activity.findViewById(ResourceIdHelper.getResourceId(activity, "id", "img_pop_image1"));

			image0Bitmap = PopWinActivity.loadBitmap(activity, str[0]);
			image1Bitmap = str.length > 1 ? PopWinActivity.loadBitmap(activity, str[1]) : null;

			if (image0Bitmap != null) {
				activity.runOnUiThread(new Image0ShowTask(this));
			}

			if (image1Bitmap != null) {
				activity.runOnUiThread(new Image1ShowTask(this));
			}

			if (image0Bitmap == null && image1Bitmap == null) {
				this.hasImages = false;
			}

		} catch (Exception e) {
			e.printStackTrace();
		}

		// Posted outside the try, so the progress bar is hidden even after an exception.
		activity.runOnUiThread(new ViewUpdateTask(this));
	}

}
