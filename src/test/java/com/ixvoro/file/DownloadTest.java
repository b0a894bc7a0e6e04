/*
 * Robolectric tests of DownloadTask against a PushServer that serves a 10000-byte file. They cover
 * a full download that opens the installer, a success notification that stays when there is no
 * listener, and a transfer broken at 4096 bytes and resumed through the notification's retry. They
 * also cover a URL with a query saved under a numeric name, and failures for a missing SD card, a
 * missing network and a server without range support.
 */
package com.ixvoro.file;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Environment;

import com.ixvoro.Phone;
import com.valroren.system.app.remover.R;

import java.io.File;
import java.nio.file.Files;
import java.util.Random;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import pushserver.PushServer;

@RunWith(RobolectricTestRunner.class)
public class DownloadTest {
	/**
	 * The last path segment, game.apk, becomes the saved file's name under download/ on external
	 * storage.
	 */
	static final String URL = "http://push.example/files/game.apk";
	PushServer server;
	byte[] apk = new byte[10000];
	Context context = Phone.context();

	@Before
	public void setUp() throws Exception {
		File root = Files.createTempDirectory("files").toFile();
		new File(root, "files").mkdirs();
		// A fixed seed gives the same 10000 bytes on every run, so the saved file can be compared
		// byte for byte.
		new Random(1).nextBytes(apk);
		Files.write(new File(root, "files/game.apk").toPath(), apk);
		server = new PushServer(root);
		// Every test starts on WiFi with a mounted card; individual tests switch these off.
		Phone.network(ConnectivityManager.TYPE_WIFI);
		Phone.sdCard(true);
	}

	@After
	public void tearDown() {
		server.stop();
	}

	File downloaded() {
		return new File(Environment.getExternalStorageDirectory(), "download/game.apk");
	}

	Notification notification() {
		// Id 5 is the notification id passed as DownloadTask's third argument.
		return shadowOf((NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE)).getNotification(5);
	}

	/** waits for the task's end: the installer started, or a notification with that ticker */
	Intent download(DownloadListener listener, String ticker) throws Exception {
		new DownloadTask(context, URL, 5, "游戏", listener, 0L, 0L).start();
		return await(ticker);
	}

	Intent await(String ticker) throws Exception {
		// The wait ends when an activity has started, or when notification 5 carries the given
		// ticker. With a null ticker only a started activity ends it, or else the thirty-second
		// limit. peek leaves the intent queued for the get below, which returns null if only the
		// notification appeared.
		Phone.waitFor(() -> shadowOf(Phone.context()).peekNextStartedActivity() != null || (notification() != null
				&& ticker != null && ticker.equals(String.valueOf(notification().tickerText))));
		return shadowOf(Phone.context()).getNextStartedActivity();
	}

	@Test
	public void downloadSavesTheFileAndOpensTheInstaller() throws Exception {
		Intent install = download(new DownloadCallback(), null);
		assertEquals(Intent.ACTION_VIEW, install.getAction());
		assertEquals("application/vnd.android.package-archive", install.getType());
		assertEquals(downloaded().getPath(), install.getData().getPath());
		assertArrayEquals(apk, Files.readAllBytes(downloaded().toPath()));
		// On success with a listener, the progress notification is gone.
		assertNull(notification());
	}

	@Test
	public void withoutListenerTheSuccessNotificationStays() throws Exception {
		// With no listener, nothing is started, so the wait can only end on the success ticker.
		download(null, context.getString(R.string.str_download_success));
		assertEquals(context.getString(R.string.str_download_success), notification().tickerText);
		assertArrayEquals(apk, Files.readAllBytes(downloaded().toPath()));
	}

	@Test
	public void brokenTransferResumesThroughTheRetryFromWhereItBroke() throws Exception {
		// The server cuts the body off after 4096 bytes. The retry intent must then carry 4096 as
		// the start and 10000 as the total, and the partial file must hold exactly 4096 bytes.
		server.breakAfter = 4096;
		download(new DownloadCallback(), context.getString(R.string.str_download_fail));
		Intent retry = shadowOf(notification().contentIntent).getSavedIntent();
		assertEquals("download.ACTION_DOWNLOAD_RETRY", retry.getAction());
		assertEquals(4096, retry.getLongExtra("INTENT_FILE_START_POS", 0));
		assertEquals(10000, retry.getLongExtra("INTENT_FILE_TOTAL_SIZE", 0));
		assertEquals(4096, downloaded().length());

		// Sending the notification's intent replays the retry. The file ends up equal to all 10000
		// bytes, so bytes 4096 to 9999 were appended after the kept prefix.
		notification().contentIntent.send();
		Intent install = await(null);
		assertEquals(downloaded().getPath(), install.getData().getPath());
		assertArrayEquals(apk, Files.readAllBytes(downloaded().toPath()));
	}

	@Test
	public void aFileNameWithAQueryIsReplacedByATimeName() throws Exception {
		// With "?id=1&v=2" appended, the saved name must match digits followed by .apk instead of
		// game.apk.
		new DownloadTask(context, URL + "?id=1&v=2", 5, "游戏", new DownloadCallback(), 0L, 0L).start();
		File file = new File(await(null).getData().getPath());
		assertTrue(file.getName().matches("[0-9]+\\.apk"));
		assertArrayEquals(apk, Files.readAllBytes(file.toPath()));
	}

	@Test
	public void noSdCardNoNetworkAndServerWithoutRange() throws Exception {
		String fail = context.getString(R.string.str_download_fail);
		Phone.sdCard(false);
		download(null, fail);
		// A missing card shows the SD-card toast and ends in the failure ticker.
		assertEquals(context.getString(R.string.str_pop_sdcard_not_ready), ShadowToast.getTextOfLatestToast());
		Phone.sdCard(true);
		Phone.network(-1);
		// Clearing the previous failure's ticker keeps the next wait from ending at once on that
		// old notification.
		notification().tickerText = null;
		download(null, fail);
		assertEquals(context.getString(R.string.str_pop_not_net), ShadowToast.getTextOfLatestToast());

		Phone.network(ConnectivityManager.TYPE_WIFI);
		// The server now ignores ranges. A 4096-byte zero file plus a retry broadcast asking to
		// resume at 4096 must still yield the exact file, so the task has to rewrite from byte 0
		// rather than append. Otherwise the zero prefix would remain.
		server.rangeSupported = false;
		downloaded().getParentFile().mkdirs();
		Files.write(downloaded().toPath(), new byte[4096]);
		context.sendBroadcast(new Intent("download.ACTION_DOWNLOAD_RETRY").putExtra("INTENT_FILE_TOTAL_SIZE", 10000L)
				.putExtra("INTENT_FILE_START_POS", 4096L).putExtra("INTENT_KEY_NOTIFICATION_ID", 5)
				.putExtra("INTENT_KEY_NOTIFICATION_TITLE", "游戏").putExtra("INTENT_KEY_REMOTE_URL", URL)
				.putExtra("INTENT_KEY_FILE_HANDLER", new DownloadCallback()));
		await(null);
		assertArrayEquals(apk, Files.readAllBytes(downloaded().toPath()));
	}
}
