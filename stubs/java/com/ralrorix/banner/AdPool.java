/* Stand-in for the ad SDK (not available here): the one list of ads to show. */
package com.ralrorix.banner;

import java.util.ArrayList;
import java.util.List;

public class AdPool {
	private static final AdPool instance = new AdPool();
	private final List<Ad> ads = new ArrayList<Ad>();

	public static AdPool getInstance() {
		return instance;
	}

	public int getAdCount() {
		return ads.size();
	}

	public Ad getAd(int index) {
		return ads.get(index);
	}

	public List<Ad> getAds() {
		return ads;
	}

	public void removeAd(Ad ad) {
		ads.remove(ad);
	}

	void setAds(List<Ad> newAds) {
		ads.clear();
		ads.addAll(newAds);
	}
}
