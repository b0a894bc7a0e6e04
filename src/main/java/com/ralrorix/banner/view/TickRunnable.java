package com.ralrorix.banner.view;

import android.view.View;

import com.ralrorix.banner.AdPool;

/**
 * One tick on the view's thread: shows the next ad of the pool.
 */
final class TickRunnable implements Runnable {
	final CountdownTask task;

	TickRunnable(CountdownTask task) {
		this.task = task;
	}

	@Override
	public final void run() {
		BannerAdView view = task.bannerView;
		AdPool pool = AdPool.getInstance();
		int count = pool.getAdCount();
		// An empty pool asks for ads; the next tick shows them.
		if (count == 0) {
			view.reset();
			return;
		}
		// After the current ad comes the next one, wrapping round; with no current ad the first.
		int next = (pool.getAds().indexOf(view.adInfo) + 1) % count;
		view.adInfo = pool.getAd(next);
		if (view.adInfo.type == 0) {
			BannerAdView.showIcon(view);
		} else {
			BannerAdView.showBanner(view);
		}
		BannerAdView.saveAdState(view);
		BannerAdView.resetElapsed(view);
		view.setVisibility(View.VISIBLE);
	}
}
