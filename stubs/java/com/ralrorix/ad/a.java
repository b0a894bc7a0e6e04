/*
 * Stand-in for the ad SDK's entry (not available here). c(Activity) shows the SDK's banner,
 * a BannerAdView at the bottom of the activity; a(Context), the SDK's push, hands on to the
 * app's own PushManager.
 */
package com.ralrorix.ad;

import android.app.Activity;
import android.content.Context;
import android.view.Gravity;
import android.widget.FrameLayout;

import com.ixvoro.push.PushManager;
import com.ralrorix.banner.view.BannerAdView;

public class a {
	private static a instance;

	public static synchronized a a() {
		if (instance == null) {
			instance = new a();
		}
		return instance;
	}

	/** shows the banner */
	public void c(Activity activity) {
		BannerAdView banner = new BannerAdView(activity);
		activity.addContentView(banner, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
				FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.BOTTOM));
		banner.reset();
		banner.start();
	}

	/** checks for pushes */
	public void a(Context context) {
		PushManager.checkPushAsync(context);
	}
}
