/*
 * The start: plays the phone's launcher under Robolectric. It starts the push server stand-in
 * with a small store, gives the phone a WiFi network and an SD card, makes /system/app with two
 * sample apks when the machine has none, launches com.ixvoro.Main, follows its intent to Target,
 * prints the main screen's texts and saves a screenshot in target/start-screen.png.
 * Run it with: mvn -B -Pstart test
 */
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.ixvoro.Main;
import com.ixvoro.Target;
import com.valroren.system.app.remover.R;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;

import pushserver.PushServer;

/**
 * Robolectric runs the activities on the JVM, and native graphics mode lets the decor view draw
 * real pixels for the screenshot at the end.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {
	@Test
	public void start() throws Exception {
		// The temp folder is the push server's root: check_push.php answers a request whose app_no
		// is 1001 with push/1001.json, here one push with a 60000 delay, and any other app_no with
		// [].
		File root = Files.createTempDirectory("push").toFile();
		new File(root, "push").mkdirs();
		Files.writeString(new File(root, "push/1001.json").toPath(), "[{\"push_id\":7,\"delay\":60000,"
				+ "\"notify_title\":\"新游戏\",\"notify_content\":\"点击查看\",\"pop_title\":\"新游戏\","
				+ "\"pop_content\":\"好玩的新游戏\",\"pop_button\":\"下载\",\"pop_button_link\":\"http://push.example/game.apk\","
				+ "\"pop_app_size\":\"1.2M\",\"pop_app_version_name\":\"1.0\",\"pop_app_pkgname\":\"com.example.game\","
				+ "\"push_icon_url\":\"\",\"pop_app_shot_urls\":\"\",\"push_type\":0,\"ring_type\":1}]");
		// The constructor sets the JVM's http.proxyHost and http.proxyPort, so the app's HTTP
		// requests in this test reach this server.
		PushServer server = new PushServer(root);
		File systemApp = new File("/system/app");
		// madeSystem records whether this run created /system/app, so the finally block deletes
		// only what it made. The two apks are zero-filled files of 2048 and 4096 bytes.
		boolean madeSystem = !systemApp.exists();
		if (madeSystem) {
			systemApp.mkdirs();
			Files.write(new File(systemApp, "Browser.apk").toPath(), new byte[2048]);
			Files.write(new File(systemApp, "Calendar.apk").toPath(), new byte[4096]);
		}
		try {
			ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication()
					.getSystemService(android.content.Context.CONNECTIVITY_SERVICE);
			// The WiFi network and the mounted SD card are set before Main is built, because
			// setup() runs onCreate through onResume at once.
			shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
					ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
			ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);

			Activity main = Robolectric.buildActivity(Main.class).setup().get();
			// This is the intent Main started. If Main started none, next is null and the
			// following line throws a NullPointerException.
			Intent next = shadowOf(main).getNextStartedActivity();
			System.out.println("Main finished: " + main.isFinishing() + ", starts " + next.getComponent().getClassName());
			Target target = Robolectric.buildActivity(Target.class, next).setup().get();
			// The 50 rounds of 100 ms give background threads about five seconds. Each idle runs
			// the main-looper tasks posted meanwhile, so their results reach the views before they
			// are read.
			for (int i = 0; i < 50; i++) {
				Thread.sleep(100);
				shadowOf(Looper.getMainLooper()).idle();
			}
			System.out.println(((TextView) target.findViewById(R.id.version)).getText());
			System.out.println(((TextView) target.findViewById(R.id.change)).getText());
			System.out.println(((TextView) target.findViewById(R.id.statusbox)).getText());
			// checks holds each check_push.php request body, decoded as GBK.
			System.out.println("push checks the server got: " + server.checks);

			View screen = target.getWindow().getDecorView();
			Bitmap shot = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
			screen.draw(new Canvas(shot));
			File png = new File("target/start-screen.png");
			try (FileOutputStream out = new FileOutputStream(png)) {
				shot.compress(Bitmap.CompressFormat.PNG, 100, out);
			}
			System.out.println("screenshot: " + png.getAbsolutePath());
		} finally {
			// This runs even when a step fails, clearing the proxy settings. Deleting /system
			// succeeds only when it is empty, so an existing /system is left in place.
			server.stop();
			if (madeSystem) {
				for (File f : systemApp.listFiles()) {
					f.delete();
				}
				systemApp.delete();
				new File("/system").delete();
			}
		}
	}
}
