package com.ixvoro;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Environment;
import android.os.Looper;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.function.BooleanSupplier;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;

/** The phone the tests run on: its network, SD card and the root folders made on this machine. */
public final class Phone {
	public static final File SYSTEM_APP = new File("/system/app");

	public static android.app.Application context() {
		return RuntimeEnvironment.getApplication();
	}

	/** type -1: no network */
	public static void network(int type) {
		ConnectivityManager cm = (ConnectivityManager) context().getSystemService(Context.CONNECTIVITY_SERVICE);
		shadowOf(cm).setActiveNetworkInfo(type < 0 ? null : ShadowNetworkInfo.newInstance(
				NetworkInfo.DetailedState.CONNECTED, type, 0, true, NetworkInfo.State.CONNECTED));
	}

	public static void sdCard(boolean mounted) {
		ShadowEnvironment.setExternalStorageState(mounted ? Environment.MEDIA_MOUNTED : Environment.MEDIA_REMOVED);
	}

	/** a fresh /system/app holding these files */
	public static void systemApps(String... names) throws IOException {
		removeRootFolders();
		SYSTEM_APP.mkdirs();
		for (String name : names) {
			Files.write(new File(SYSTEM_APP, name).toPath(), new byte[1024]);
		}
	}

	/** removes what the tests made: /system/app, /system/xbin and /data/data/com.example.* */
	public static void removeRootFolders() {
		delete(SYSTEM_APP);
		delete(new File("/system/xbin"));
		new File("/system").delete();
		File data = new File("/data/data");
		for (File f : data.exists() ? data.listFiles() : new File[0]) {
			if (f.getName().startsWith("com.example")) {
				delete(f);
			}
		}
		data.delete();
		new File("/data").delete();
	}

	public static void delete(File f) {
		File[] children = f.isDirectory() && !Files.isSymbolicLink(f.toPath()) ? f.listFiles() : null;
		for (File c : children == null ? new File[0] : children) {
			delete(c);
		}
		f.delete();
	}

	/** runs the main looper until done holds, for up to thirty seconds */
	public static void waitFor(BooleanSupplier done) throws InterruptedException {
		for (int i = 0; i < 600 && !done.getAsBoolean(); i++) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(50);
		}
		shadowOf(Looper.getMainLooper()).idle();
	}
}
