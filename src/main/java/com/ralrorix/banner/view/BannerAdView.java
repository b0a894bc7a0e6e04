/*
 * Shows an advert in a horizontal layout either as a full banner image or as an app icon with
 * title and summary, hiding whichever child is not in use. Image files are read from a per-advert
 * folder on external storage, and the AdLoader is asked for them when they are missing.
 * Configuration reported through onAdEvent is handed to BannerManager. start and stop own a Timer
 * running CountdownTask, which posts ticks to this view's handler. openDetail takes the current
 * adInfo out of the shared AdPool, saves its state and launches a detail screen.
 */
package com.ralrorix.banner.view;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.ralrorix.banner.Ad;
import com.ralrorix.banner.AdCallback;
import com.ralrorix.banner.AdConfig;
import com.ralrorix.banner.AdLoader;
import com.ralrorix.banner.AdPool;
import com.ralrorix.banner.AdsAppDetailActivity;
import com.ralrorix.banner.AdsWapDetailActivity;
import com.ralrorix.banner.BannerManager;
import com.ralrorix.banner.util.ImageUtil;

import java.io.File;
import java.util.List;
import java.util.Timer;

public class BannerAdView extends LinearLayout implements AdCallback {
	public BannerAdView(Context context) {
		super(context);
		this.context = context;
		setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
		bannerImage = new ImageView(context);
		addView(bannerImage, new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
		bannerImage.setVisibility(View.GONE);
		appView = new AppIconView(context);
		addView(appView, new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
		appView.setVisibility(View.GONE);
		adLoader = new AdLoader(context);
		adLoader.setCallback(this);
		setOnClickListener(new BannerClickListener(this));
		// Both children and the view itself start GONE; showBanner and showIcon reveal only a
		// child, never this view.
		setVisibility(View.GONE);
	}

	/**
	 * Zeroes the elapsed counter; the return value is always 0.
	 */
	static int resetElapsed(BannerAdView view) {
		view.elapsed = 0;
		return 0;
	}

	static void showBanner(BannerAdView view) {
		// When banner.png is absent, only a download is requested: nothing is shown or counted on
		// this call.
		String path = Environment.getExternalStorageDirectory() + "/download/kbanner/" + view.adInfo.advertId + "/banner.png";
		if (!new File(path).exists()) {
			view.adLoader.downloadBanner(view.adInfo);
		} else if (view.windowFocused) {
			view.adInfo.showCount++;
			view.adInfo.remainingShows--;
			Bitmap bitmap = ImageUtil.decodeBitmap(path);
			view.bannerImage.setImageBitmap(bitmap);
			view.appView.setVisibility(View.GONE);
			view.bannerImage.setVisibility(View.VISIBLE);
		}
	}

	static void showIcon(BannerAdView view) {
		String path = Environment.getExternalStorageDirectory() + "/download/kbanner/" + view.adInfo.advertId + "/icon.png";
		Drawable drawable;
		if (!new File(path).exists()) {
			// Icon not downloaded yet: request it and fall back to the default app icon
			view.adLoader.downloadIcon(view.adInfo);
			Bitmap bitmap = BitmapFactory.decodeResource(view.getResources(), android.R.drawable.sym_def_app_icon);
			drawable = ImageUtil.toDrawable(view.context, bitmap);
		} else {
			drawable = ImageUtil.loadDrawable(view.context, path);
		}
		// Unlike showBanner, a missing icon does not skip the display: the default icon is shown
		// and counted instead.
		if (view.windowFocused) {
			view.adInfo.showCount++;
			view.adInfo.remainingShows--;
			view.appView.setIcon(drawable);
			view.appView.setTitle(view.adInfo.title);
			view.appView.setSummary(view.adInfo.summary);
			view.bannerImage.setVisibility(View.GONE);
			view.appView.setVisibility(View.VISIBLE);
		}
	}

	// Stores "advertId,0,showCount" entries separated by ';' under "advertState"
	static void saveAdState(BannerAdView view) {
		SharedPreferences preferences = view.context.getSharedPreferences("adstate", Context.MODE_PRIVATE);
		StringBuffer buffer = null;
		// With an empty pool nothing is written. Each pass commits the string built so far, so
		// after the last pass the key holds every entry, e.g. two ads give "a,0,3;b,0,1".
		for (int index = 0; index < AdPool.getInstance().getAdCount(); index++) {
			if (buffer == null) {
				buffer = new StringBuffer();
			} else {
				buffer.append(";");
			}
			int showCount = AdPool.getInstance().getAd(index).showCount;
			buffer.append(AdPool.getInstance().getAd(index).advertId);
			buffer.append(",");
			buffer.append(0);
			buffer.append(",");
			buffer.append(showCount);
			SharedPreferences.Editor editor = preferences.edit();
			editor.putString("advertState", buffer.toString());
			editor.commit();
		}
	}

	public final void reset() {
		adLoader.fetchAds(null, null);
	}

	@Override
	public void onAdEvent(AdConfig adConfig) {
		BannerManager.getInstance(context).setAdConfig(adConfig);
	}

	protected final void openDetail() {
		int adsCount = AdPool.getInstance().getAdCount();
		if (adsCount == 0)
			return;
		Intent intent = new Intent();
		if (adInfo == null)
			return;
		// Removes the first pool entry with the current advertId, then saves state 1 and stops
		// BannerManager's timer before any launch.
		for (Ad ad : (List<Ad>) AdPool.getInstance().getAds()) {
			if (ad.advertId == adInfo.advertId) {
				AdPool.getInstance().removeAd(ad);
				break;
			}
		}
		adLoader.saveState(BannerManager.getInstance(context).getAdConfig(),
				adInfo, 1);
		BannerManager.getInstance(context).stopTimer();

		// Type 0 passes the whole Ad as "message"; type 1 posts status 8 and passes the URL as
		// "ads_url"; any other type launches nothing, though the ad is already removed and saved.
		switch (adInfo.type) {
		case 0:
			intent.setClass(context, AdsAppDetailActivity.class);
			Bundle bundle = new Bundle();
			bundle.putSerializable("message", adInfo);
			intent.putExtras(bundle);
			// startActivity from a context that is not an Activity requires NEW_TASK.
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			context.startActivity(intent);
			break;

		case 1:
			BannerManager.getInstance(context).postStatus(8);
			intent.putExtra("ads_url", adInfo.url);
			intent.setClass(context, AdsWapDetailActivity.class);
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			context.startActivity(intent);
			break;
		}
		return;
	}

	/**
	 * A cancelled Timer cannot be scheduled again, so the field is cleared to let start build a
	 * new one.
	 */
	public final void stop() {
		if (timer != null) {
			timer.cancel();
			timer = null;
			timerTask = null;
		}
	}

	/**
	 * Does nothing while a timer exists; the first tick runs at once, then every second.
	 */
	public final void start() {
		if (timer == null) {
			timer = new Timer();

			timerTask = new CountdownTask(this);

			timer.schedule(timerTask, 0L, 1000L);
		}
	}

	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		windowFocused = hasFocus;
	}

	int elapsed;
	int intervalSeconds;
	Ad adInfo;
	AppIconView appView;

	AdLoader adLoader;
	Context context;
	Handler handler;
	ImageView bannerImage;
	boolean windowFocused;

	private Timer timer;
	private CountdownTask timerTask;
	{
		handler = new Handler();
		windowFocused = true;
		elapsed = 0;
		intervalSeconds = 10;
		adInfo = null;
	}
}
