/* Stand-in for the ad SDK (not available here): decodes image files and wraps Bitmaps. */
package com.ralrorix.banner.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;

public class ImageUtil {
	public static Bitmap decodeBitmap(String path) {
		return BitmapFactory.decodeFile(path);
	}

	public static Drawable toDrawable(Context context, Bitmap bitmap) {
		return new BitmapDrawable(context.getResources(), bitmap);
	}

	public static Drawable loadDrawable(Context context, String path) {
		return toDrawable(context, decodeBitmap(path));
	}
}
