/* Stand-in for the ad SDK (not available here): told when the ads have been fetched. */
package com.ralrorix.banner;

public interface AdCallback {
	void onAdEvent(AdConfig adConfig);
}
