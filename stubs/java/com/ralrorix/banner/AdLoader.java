/*
 * Stand-in for the ad SDK's loader (not available here). fetchAds reads the ad server's answer
 * from <external storage>/download/kbanner/ads.json, a JSON array of ads, into the pool. The
 * service would put each ad's images under download/kbanner/<advertId>/; downloads, saved state
 * and timers are left to it and do nothing here.
 */
package com.ralrorix.banner;

import android.content.Context;
import android.os.Environment;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class AdLoader {
	private final Context context;
	private AdCallback callback;

	public AdLoader(Context context) {
		this.context = context;
	}

	public void setCallback(AdCallback callback) {
		this.callback = callback;
	}

	public void fetchAds(AdConfig config, String channel) {
		File answer = new File(Environment.getExternalStorageDirectory(), "download/kbanner/ads.json");
		List<Ad> ads = new ArrayList<Ad>();
		try {
			FileInputStream in = new FileInputStream(answer);
			byte[] data = new byte[(int) answer.length()];
			new DataInputStream(in).readFully(data);
			in.close();
			JSONArray array = new JSONArray(new String(data, "UTF-8"));
			for (int i = 0; i < array.length(); i++) {
				JSONObject o = array.getJSONObject(i);
				Ad ad = new Ad();
				ad.advertId = o.getInt("advertId");
				ad.type = o.getInt("type");
				ad.title = o.optString("title");
				ad.summary = o.optString("summary");
				ad.url = o.optString("url");
				ad.remainingShows = o.optInt("remainingShows");
				ads.add(ad);
			}
		} catch (IOException e) {
			return;
		} catch (org.json.JSONException e) {
			return;
		}
		AdPool.getInstance().setAds(ads);
		if (callback != null) {
			callback.onAdEvent(new AdConfig());
		}
	}

	public void downloadBanner(Ad ad) {
	}

	public void downloadIcon(Ad ad) {
	}

	public void saveState(AdConfig config, Ad ad, int event) {
	}
}
