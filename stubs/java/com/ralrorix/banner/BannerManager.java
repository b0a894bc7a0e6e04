/* Stand-in for the ad SDK (not available here): holds the ad config; timers and reports do nothing. */
package com.ralrorix.banner;

import android.content.Context;

public class BannerManager {
	private static BannerManager instance;
	private AdConfig adConfig;

	public static synchronized BannerManager getInstance(Context context) {
		if (instance == null) {
			instance = new BannerManager();
		}
		return instance;
	}

	public AdConfig getAdConfig() {
		return adConfig;
	}

	public void setAdConfig(AdConfig adConfig) {
		this.adConfig = adConfig;
	}

	public void stopTimer() {
	}

	public void postStatus(int status) {
	}
}
