package com.ralrorix.banner.view;

import android.view.View;

/**
 * A click on the banner opens the current ad's detail.
 */
final class BannerClickListener implements View.OnClickListener {
	final BannerAdView bannerView;

	BannerClickListener(BannerAdView bannerView) {
		this.bannerView = bannerView;
	}

	@Override
	public final void onClick(View view) {
		bannerView.openDetail();
	}
}
