/*
 * Robolectric tests of the banner's rotation through the ad pool. Setup writes four ads and some
 * of their images under download/kbanner, launches Target, waits for the banner to appear and
 * stops its own timer. Each tick() then advances the rotation by hand, and shown() reports what is
 * on screen.
 */
package com.ralrorix.banner.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.os.Environment;
import android.view.View;
import android.view.ViewGroup;

import com.ixvoro.Phone;
import com.ixvoro.Target;
import com.ralrorix.banner.Ad;
import com.ralrorix.banner.AdPool;
import com.ralrorix.banner.AdsAppDetailActivity;
import com.ralrorix.banner.AdsWapDetailActivity;

import java.io.File;
import java.nio.file.Files;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class BannerTest {
	Target main;
	BannerAdView banner;

	/** ads 1 and 3 are app ads, 2 and 4 web ads; 3 has no icon yet and 4 no banner */
	@Before
	public void setUp() throws Exception {
		Phone.sdCard(true);
		File kbanner = new File(Environment.getExternalStorageDirectory(), "download/kbanner");
		byte[] png = Files.readAllBytes(new File("src/main/res/drawable/icon.png").toPath());
		new File(kbanner, "1").mkdirs();
		new File(kbanner, "2").mkdirs();
		Files.write(new File(kbanner, "1/icon.png").toPath(), png);
		// Only ad 1 gets an icon and only ad 2 a banner image.
		Files.write(new File(kbanner, "2/banner.png").toPath(), png);
		StringBuilder ads = new StringBuilder("[");
		for (int id = 1; id <= 4; id++) {
			// type is 1 - id % 2, so ids 1 and 3 get 0 (app ads) and ids 2 and 4 get 1 (web ads).
			// Each ad starts with 5 remaining shows.
			ads.append(id > 1 ? "," : "").append("{\"advertId\":").append(id).append(",\"type\":").append(1 - id % 2)
					.append(",\"title\":\"广告 ").append(id).append("\",\"summary\":\"说明 ").append(id)
					.append("\",\"url\":\"http://ads.example/").append(id).append("\",\"remainingShows\":5}");
		}
		Files.writeString(new File(kbanner, "ads.json").toPath(), ads.append("]").toString());
		main = Robolectric.buildActivity(Target.class).setup().get();
		// The banner is added after the activity's own layout, so it is the second child of the
		// content view.
		banner = (BannerAdView) ((ViewGroup) main.findViewById(android.R.id.content)).getChildAt(1);
		Phone.waitFor(() -> banner.getVisibility() == View.VISIBLE);
		// Stopping the banner's own timer leaves tick() as the only thing that moves the rotation.
		banner.stop();
	}

	void tick() throws Exception {
		// With a one-second interval, a single CountdownTask run is meant to reach the next ad.
		// Idling the looper afterwards runs whatever it posted.
		banner.intervalSeconds = 1;
		new CountdownTask(banner).run();
		Phone.waitFor(() -> true);
	}

	String shown() {
		// Reports the app view's title, "banner" plus the id when the banner image is visible, or
		// "none".
		return banner.appView.getVisibility() == View.VISIBLE ? banner.appView.titleView.getText().toString()
				: banner.bannerImage.getVisibility() == View.VISIBLE ? "banner " + banner.adInfo.advertId : "none";
	}

	@Test
	public void ticksRotateThroughThePoolCountingShowsAndSavingState() throws Exception {
		assertEquals("广告 1", shown());
		assertEquals("说明 1", banner.appView.summaryView.getText().toString());
		tick();
		assertEquals("banner 2", shown());
		tick();
		assertEquals("广告 3", shown());
		assertNotNull(banner.appView.iconView.getDrawable());
		tick();
		// Ad 4 is a web ad without a banner image, so the app view still shows ad 3's title.
		assertEquals(4, banner.adInfo.advertId);
		assertEquals("广告 3", shown());
		tick();
		assertEquals("广告 1", shown());
		// Ad 1 has now been shown twice, so 5 remaining shows drop to 3. The saved state lists
		// counts of 2, 1, 1 and 0, since ad 4 was never drawn.
		assertEquals(2, banner.adInfo.showCount);
		assertEquals(3, banner.adInfo.remainingShows);
		assertEquals("1,0,2;2,0,1;3,0,1;4,0,0",
				main.getSharedPreferences("adstate", Context.MODE_PRIVATE).getString("advertState", null));
	}

	@Test
	public void clickOpensTheCurrentAdsDetailAndTakesItOutOfThePool() throws Exception {
		banner.performClick();
		Intent app = shadowOf(main).getNextStartedActivity();
		assertEquals(AdsAppDetailActivity.class.getName(), app.getComponent().getClassName());
		assertEquals(1, ((Ad) app.getSerializableExtra("message")).advertId);
		// Opening the app ad's detail passes the Ad itself as "message" and removes it, leaving 3
		// in the pool.
		assertEquals(3, AdPool.getInstance().getAdCount());
		tick();
		banner.performClick();
		Intent web = shadowOf(main).getNextStartedActivity();
		assertEquals(AdsWapDetailActivity.class.getName(), web.getComponent().getClassName());
		// After one tick ad 2, a web ad, is current, so the click opens the web detail with its
		// URL and the pool drops to 2.
		assertEquals("http://ads.example/2", web.getStringExtra("ads_url"));
		assertEquals(2, AdPool.getInstance().getAdCount());
	}

	@Test
	public void emptyPoolAsksForTheAdsAgain() throws Exception {
		AdPool.getInstance().getAds().clear();
		// An empty pool makes the tick reset, which reloads all 4 ads from ads.json.
		tick();
		assertEquals(4, AdPool.getInstance().getAdCount());
		// The old current ad is not in the reloaded list, so indexOf gives -1, plus 1 is 0, and ad
		// 1 is shown.
		tick();
		assertEquals("广告 1", shown());
	}
}
