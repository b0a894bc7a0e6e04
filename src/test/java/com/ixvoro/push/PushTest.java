/*
 * Robolectric tests of the push flow against a PushServer that answers checks from push/1001.json.
 * A check, started by any of the receivers or by PushManager, is allowed by the push switch, the
 * network and the spacing since the last check. It skips pushes for installed packages, opens
 * type-1 pushes at once and schedules an alarm for the others. The alarm posts a notification that
 * opens PopWinActivity, whose window shows the push, loads pictures, posts feedback and acts on
 * its go button by package. A last test covers launch counts that hide the ad wall and the push
 * check.
 */
package com.ixvoro.push;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.ConnectivityManager;
import android.preference.PreferenceManager;
import android.telephony.TelephonyManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.ixvoro.Phone;
import com.ixvoro.Target;
import com.ixvoro.util.ResourceIdHelper;

import java.io.File;
import java.nio.file.Files;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlarmManager;

import pushserver.PushServer;

@RunWith(RobolectricTestRunner.class)
public class PushTest {
	PushServer server;
	Context context = Phone.context();

	@Before
	public void setUp() throws Exception {
		File root = Files.createTempDirectory("push").toFile();
		new File(root, "push").mkdirs();
		new File(root, "files").mkdirs();
		// Every served file is the app's own icon.png, so the icon, the screenshots and even the
		// downloaded package decode as real images.
		byte[] png = Files.readAllBytes(new File("src/main/res/drawable/icon.png").toPath());
		for (String name : new String[] {"icon.png", "shot0.png", "shot1.png", "game.apk"}) {
			Files.write(new File(root, "files/" + name).toPath(), png);
		}
		server = new PushServer(root);
		Phone.network(ConnectivityManager.TYPE_WIFI);
		Phone.sdCard(true);
		// This device id is sent as the imei field, both in checks and in feedback.
		shadowOf((TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE)).setDeviceId("86001");
		// The pop window keeps its bitmap in a static field, so it is cleared to stop a picture
		// from an earlier test carrying over.
		PopWinActivity.popBitmap = null;
	}

	@After
	public void tearDown() {
		server.stop();
	}

	/**
	 * Builds one push as JSON. The 60000 delay places the alarm a minute ahead. The type decides
	 * whether the pop window opens at once, ring picks the notification defaults, and pkg chooses
	 * installed, web, local or download behaviour.
	 */
	static String push(long id, int type, int ring, String pkg) {
		return "{\"push_id\":" + id + ",\"delay\":60000,\"notify_title\":\"新游戏\",\"notify_content\":\"点击查看\","
				+ "\"pop_title\":\"游戏 " + id + "\",\"pop_content\":\"好玩\",\"pop_button\":\"下载\","
				+ "\"pop_button_link\":\"http://push.example/files/game.apk\",\"pop_app_size\":\"1.2M\","
				+ "\"pop_app_version_name\":\"1.0\",\"pop_app_pkgname\":\"" + pkg + "\","
				+ "\"push_icon_url\":\"http://push.example/files/icon.png\","
				+ "\"pop_app_shot_urls\":\"http://push.example/files/shot0.png;http://push.example/files/shot1.png\","
				+ "\"push_type\":" + type + ",\"ring_type\":" + ring + "}";
	}

	void store(String... pushes) throws Exception {
		Files.writeString(new File(server.root, "push/1001.json").toPath(), "[" + String.join(",", pushes) + "]");
	}

	ShadowAlarmManager alarms() {
		return shadowOf((AlarmManager) context.getSystemService(Context.ALARM_SERVICE));
	}

	/** a push check, then waits until the server has got n checks in all */
	void check(int n) throws Exception {
		PushManager.checkPushAsync(context);
		await(n);
	}

	/** waits until the server has got n checks in all and the last one is noted */
	void await(int n) throws Exception {
		// A stored last-check time above zero counts as the check having been recorded, so the
		// wait covers the server's receipt and the app's own bookkeeping.
		Phone.waitFor(() -> server.checks.size() >= n && PreferenceManager.getDefaultSharedPreferences(context)
				.getLong("KEY_LAST_CHECK_FOR_PUSH_TIME", 0) > 0);
	}

	void forgetLastCheck() {
		// Without a stored time, the spacing rule cannot block the next check.
		PreferenceManager.getDefaultSharedPreferences(context).edit().remove("KEY_LAST_CHECK_FOR_PUSH_TIME").commit();
	}

	@Test
	public void everyReceiverChecksForPushesAndSchedulesTheAlarm() throws Exception {
		store(push(7, 0, 1, "com.example.game"));
		// Robolectric hands manifest receivers only broadcasts without data, so the media and
		// package broadcasts go without theirs.
		String[] broadcasts = {Intent.ACTION_BOOT_COMPLETED, ConnectivityManager.CONNECTIVITY_ACTION,
				Intent.ACTION_MEDIA_MOUNTED, Intent.ACTION_PACKAGE_ADDED, Intent.ACTION_USER_PRESENT,
				"android.net.wifi.WIFI_STATE_CHANGED"};
		for (int i = 0; i < broadcasts.length; i++) {
			// Clearing the time before each broadcast lets every receiver make exactly one new
			// check, so the count rises 1, 2, … 6.
			forgetLastCheck();
			context.sendBroadcast(new Intent(broadcasts[i]));
			await(i + 1);
			assertEquals(broadcasts[i], i + 1, server.checks.size());
		}
		assertEquals("1001", PushServer.field(server.checks.get(0), "app_no"));
		assertEquals("86001", PushServer.field(server.checks.get(0), "imei"));
		ShadowAlarmManager.ScheduledAlarm alarm = alarms().peekNextScheduledAlarm();
		// Allows 5 seconds of slack around now plus the push's 60000 ms delay.
		assertEquals(System.currentTimeMillis() + 60000, alarm.triggerAtTime, 5000);
		assertEquals("ACTION_PUSH_ALARM", shadowOf(alarm.operation).getSavedIntent().getAction());
	}

	@Test
	public void checkRulesSwitchNetworkSpacingInstalledAndType() throws Exception {
		// Push 7 targets this app's own, installed package; push 8 is type 1 for another package.
		store(push(7, 0, 1, context.getPackageName()), push(8, 1, 0, "com.example.game"));
		// Three checks must each be refused: the switch is off, then there is no network, then the
		// last check was 11 hours ago. After half a second the server has seen none.
		PreferenceManager.getDefaultSharedPreferences(context).edit().putBoolean("KEY_SWITCHER_APP_PUSH", false).commit();
		PushManager.checkPushAsync(context);
		PreferenceManager.getDefaultSharedPreferences(context).edit().putBoolean("KEY_SWITCHER_APP_PUSH", true).commit();
		Phone.network(-1);
		PushManager.checkPushAsync(context);
		Phone.network(ConnectivityManager.TYPE_WIFI);
		PreferenceManager.getDefaultSharedPreferences(context).edit()
				.putLong("KEY_LAST_CHECK_FOR_PUSH_TIME", System.currentTimeMillis() - 11 * 3600 * 1000).commit();
		PushManager.checkPushAsync(context);
		Thread.sleep(500);
		assertEquals(0, server.checks.size());

		// A last check 13 hours ago is allowed, so the spacing limit lies between 11 and 13 hours.
		PreferenceManager.getDefaultSharedPreferences(context).edit()
				.putLong("KEY_LAST_CHECK_FOR_PUSH_TIME", System.currentTimeMillis() - 13 * 3600 * 1000).commit();
		check(1);
		Phone.waitFor(() -> shadowOf(Phone.context()).peekNextStartedActivity() != null);
		// No alarm means push 7 was dropped for its installed package, while type-1 push 8 opened
		// the pop window directly.
		assertNull(alarms().peekNextScheduledAlarm());
		Intent pop = shadowOf(Phone.context()).getNextStartedActivity();
		assertEquals(PopWinActivity.class.getName(), pop.getComponent().getClassName());
		assertEquals("游戏 8", pop.getStringExtra("pop_title"));

		// an answer that breaks off is no successful check
		server.breakAfter = 10;
		// An answer broken off after 10 bytes makes the request report failure.
		assertFalse(PushManager.requestAndSchedulePushes(context, 1));
	}

	@Test
	public void alarmPostsNotificationThatOpensThePopWindow() throws Exception {
		store(push(7, 0, 1, "com.example.game"));
		check(1);
		alarms().peekNextScheduledAlarm().operation.send();
		// The condition is already true, so this only runs the main looper's queued work once.
		Phone.waitFor(() -> true);
		// The notification id is the push id, 7.
		Notification n = shadowOf((NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE)).getNotification(7);
		assertEquals("新游戏", n.tickerText.toString());
		Intent open = shadowOf(n.contentIntent).getSavedIntent();
		assertEquals(PopWinActivity.class.getName(), open.getComponent().getClassName());
		assertEquals("游戏 7", open.getStringExtra("pop_title"));
		assertEquals("http://push.example/files/game.apk", open.getStringExtra("download_url"));
	}

	@Test
	public void ringTypeGivesSoundVibrateOrBoth() {
		NotificationManager nm = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
		int[] defaults = {0, Notification.DEFAULT_SOUND, Notification.DEFAULT_VIBRATE,
				Notification.DEFAULT_SOUND | Notification.DEFAULT_VIBRATE};
		// Ring types 0 to 3 map to no defaults, sound, vibrate, and both; each uses push id 20
		// plus ring as its notification id so the four stay apart.
		for (int ring = 0; ring < 4; ring++) {
			new PushAlarmReceiver().onReceive(context, new Intent("ACTION_PUSH_ALARM").putExtra("push_id", 20L + ring)
					.putExtra("ring_type", ring).putExtra("notify_title", "t"));
			assertEquals(defaults[ring], shadowOf(nm).getNotification(20 + ring).defaults);
		}
	}

	static Intent popIntent(String pkg, String version) {
		return new Intent(Phone.context(), PopWinActivity.class).putExtra("push_id", 7L).putExtra("pop_title", "游戏 7")
				.putExtra("pop_content", "好玩").putExtra("pop_button", "下载").putExtra("pop_app_pkgname", pkg)
				.putExtra("download_url", "http://push.example/files/game.apk").putExtra("pop_app_size", "1.2M")
				.putExtra("pop_app_version_name", version).putExtra("pop_app_icon_url", "http://push.example/files/icon.png")
				.putExtra("pop_app_shot_urls", "http://push.example/files/shot0.png;http://push.example/files/shot1.png");
	}

	static View find(PopWinActivity a, String name) {
		// The layout ids are resolved by name at run time through ResourceIdHelper.
		return a.findViewById(ResourceIdHelper.getResourceId(a, "id", name));
	}

	@Test
	public void popWindowShowsThePushLoadsPicturesAndPostsFeedback() throws Exception {
		ActivityController<PopWinActivity> window = Robolectric.buildActivity(PopWinActivity.class,
				popIntent("com.example.game", "1.0")).setup();
		PopWinActivity a = window.get();
		assertEquals("游戏 7", ((TextView) find(a, "tv_popwin_alert_title")).getText().toString());
		assertEquals("好玩", ((TextView) find(a, "tv_popwin_reply_box")).getText().toString());
		assertEquals("版本：1.0 大小：1.2M", ((TextView) find(a, "tv_popwin_app_info")).getText().toString());
		assertEquals("当前为 WiFi 网络", ((TextView) find(a, "tv_popwin_network_tips")).getText().toString());
		// The title icon loads in the background, so the test waits for it.
		Phone.waitFor(() -> a.titleIcon.getDrawable() != null);
		Bitmap icon = ((BitmapDrawable) a.titleIcon.getDrawable()).getBitmap();
		// A second window with another icon URL must end with a different bitmap, so an icon
		// loaded earlier is not reused for a new URL.
		PopWinActivity other = Robolectric.buildActivity(PopWinActivity.class, popIntent("com.example.game", "1.0")
				.putExtra("pop_app_icon_url", "http://push.example/files/shot0.png")).setup().get();
		Phone.waitFor(() -> other.titleIcon.getDrawable() != null
				&& ((BitmapDrawable) other.titleIcon.getDrawable()).getBitmap() != icon);
		assertNotSame(icon, ((BitmapDrawable) other.titleIcon.getDrawable()).getBitmap());

		// Loading the pictures shows the image layout and hides the load button.
		find(a, "tv_pop_load_pic").performClick();
		Phone.waitFor(() -> a.imageLayout.getVisibility() == View.VISIBLE);
		assertEquals(View.VISIBLE, a.imageLayout.getVisibility());
		assertEquals(View.GONE, a.loadPicView.getVisibility());

		// Choosing like and then exit finishes the window. Once it is destroyed, the server holds
		// feedback with attritute=1 for push 7 and this device.
		find(a, "ra_like").performClick();
		find(a, "btn_exit").performClick();
		assertTrue(a.isFinishing());
		window.pause().stop().destroy();
		assertEquals("imei=86001&push_id=7&attritute=1&submit=submitPushFeedBack", server.feedback.get(0));
	}

	@Test
	public void popWindowHidesMissingVersionAndGoOpensWebOrNothing() throws Exception {
		// The package type.web with no version hides the app info line, and go opens the link in a
		// browser.
		PopWinActivity a = Robolectric.buildActivity(PopWinActivity.class, popIntent("type.web", null)).setup().get();
		assertEquals(View.GONE, find(a, "tv_popwin_app_info").getVisibility());
		find(a, "btn_go").performClick();
		Intent web = shadowOf(a).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, web.getAction());
		assertEquals("http://push.example/files/game.apk", web.getDataString());

		// On mobile data the network tip switches text and turns darkgreen.
		Phone.network(ConnectivityManager.TYPE_MOBILE);
		PopWinActivity local = Robolectric.buildActivity(PopWinActivity.class, popIntent("type.local", "1.0")
				.putExtra("pop_app_shot_urls", "http://push.example/files/shot0.png")).setup().get();
		TextView tip = (TextView) find(local, "tv_popwin_network_tips");
		assertEquals("当前为非 WiFi 网络，下载将消耗流量", tip.getText().toString());
		assertEquals(local.getResources().getColor(ResourceIdHelper.getResourceId(local, "color", "darkgreen")), tip.getCurrentTextColor());
		find(local, "tv_pop_load_pic").performClick();
		Phone.waitFor(() -> ((ImageView) find(local, "img_pop_image0")).getDrawable() != null);
		assertNotNull(((ImageView) find(local, "img_pop_image0")).getDrawable());
		assertEquals(View.VISIBLE, local.imageLayout.getVisibility());
		// For type.local, go starts nothing and just finishes the window.
		find(local, "btn_go").performClick();
		assertNull(shadowOf(local).getNextStartedActivity());
		assertTrue(local.isFinishing());

		PopWinActivity app = Robolectric.buildActivity(PopWinActivity.class, popIntent("com.example.game", "1.0")).setup().get();
		// For any other package, go downloads the file, which then opens in the package installer.
		find(app, "btn_go").performClick();
		Phone.waitFor(() -> shadowOf(Phone.context()).peekNextStartedActivity() != null);
		assertEquals("application/vnd.android.package-archive", shadowOf(Phone.context()).getNextStartedActivity().getType());
	}

	/** launches Target; true when it shows the ad wall, the banner beside the main layout */
	boolean launchShowsAdWall() throws Exception {
		Target t = Robolectric.buildActivity(Target.class).setup().get();
		// Gives the launch's background work time to post, then runs the main looper once.
		Thread.sleep(300);
		Phone.waitFor(() -> true);
		// The content view holds two children when the banner was added next to the main layout.
		return ((ViewGroup) t.findViewById(android.R.id.content)).getChildCount() == 2;
	}

	@Test
	public void channelHidesAdWallAndPushForItsFirstStartsAndByOnlineParameter() throws Exception {
		store(push(7, 0, 1, "com.example.game"));
		shadowOf(context.getPackageManager()).getInternalMutablePackageInfo(context.getPackageName())
				.applicationInfo.metaData.putString("HIDDEN_FIRST_TIMES", "market:adwall:1;market:push:2");
		assertFalse(launchShowsAdWall());
		assertTrue(launchShowsAdWall());
		assertEquals(0, server.checks.size());
		assertTrue(launchShowsAdWall());
		await(1);
		assertEquals(1, server.checks.size());

		forgetLastCheck();
		// The other channel's entry is ignored, so the ad wall shows. The market push entry raises
		// the hidden count to 4, so the fourth launch makes no new check even with the spacing
		// cleared.
		context.getSharedPreferences("umeng_online_params", Context.MODE_PRIVATE).edit()
				.putString("ad_hidden", "other:adwall:4;market:push:4").commit();
		assertTrue(launchShowsAdWall());
		assertEquals(1, server.checks.size());
		// A market ad-wall entry in the online parameters hides the ad wall again on this launch.
		context.getSharedPreferences("umeng_online_params", Context.MODE_PRIVATE).edit().putString("ad_hidden", "market:adwall:4").commit();
		assertFalse(launchShowsAdWall());
	}
}
