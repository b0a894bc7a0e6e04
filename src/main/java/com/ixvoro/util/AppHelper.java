/*
 * Static helpers for package info, manifest meta-data, the device ID and directory creation, plus
 * the check that decides whether the ad wall or push is hidden. isHiddenForChannel reads
 * UMENG_CHANNEL and HIDDEN_FIRST_TIMES through getMetaData and keeps per-type counts through
 * PrefsHelper. It then falls back to the string that com.umeng.a.a.a returns for ad_hidden. Every
 * Logger method checks debugEnabled before writing anything.
 */
package com.ixvoro.util;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Environment;
import android.telephony.TelephonyManager;

import java.io.File;
import java.io.Serializable;
import java.text.SimpleDateFormat;

public final class AppHelper {
	public static boolean debugEnabled= false;
	private static final SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

	/**
	 * get current package's versionCode
	 */
	public static int getVersionCode(Context context) {
		// Stays 0 when the app's own package cannot be found.
		int v = 0;
		try {
			v = context.getPackageManager().getPackageInfo(
					context.getPackageName(), 0).versionCode;
		} catch (PackageManager.NameNotFoundException e) {
			// ignore forever
		}
		return v;
	}

	/**
	 * Returns the raw manifest meta-data value, or null when the key is absent or the lookup
	 * fails. The NullPointerException catch covers an application with no meta-data bundle, where
	 * info.metaData is null.
	 */
	private static Object getMetaData(Context context, String key) {
		Serializable obj = null;
		try {
			ApplicationInfo info = context.getPackageManager()
					.getApplicationInfo(context.getPackageName(),
							PackageManager.GET_META_DATA);
			obj = info.metaData.getSerializable(key);
			Logger.logDebug("CommonUtil", "metaKey:" + key + ",metaValue:"
					+ obj);
		} catch (PackageManager.NameNotFoundException nnfe) {
			Logger.logError("CommonUtil",
					"Failed to load meta-data, NameNotFound: " + nnfe.getMessage());
		} catch (NullPointerException npe) {
			Logger.logError("CommonUtil",
					"Failed to load meta-data, NullPointer: " + npe.getMessage());
		}
		return obj;
	}

	/**
	 * create directories recursively
	 */
	public static boolean createDirectories(String path) {
		boolean isSuccess = false;
		// Paths under external storage fail early with false when storage is not mounted, while
		// other paths go straight to creation.
		if (path.startsWith(Environment.getExternalStorageDirectory() + "")
				&& !Environment.getExternalStorageState().equals(
						android.os.Environment.MEDIA_MOUNTED)) {
			// SD卡不存在
			return isSuccess;
		}

		StringBuilder sBuilder = new StringBuilder();
		// Splitting on slash yields empty pieces for leading, doubled or trailing slashes, and
		// those are skipped. Each remaining piece is appended after a slash, so /sdcard//a/b
		// creates /sdcard, then /sdcard/a, then /sdcard/a/b. A relative a/b is built as /a/b.
		String dirStrs[] = path.split("/");
		for (String dir : dirStrs) {
			if (dir != null && !dir.trim().equals("")) {
				sBuilder.append("/");
				sBuilder.append(dir);
				File file = new File(sBuilder.toString());
				if (!file.exists()) {
					Logger.logDebug("CommonUtil",
							"making dir:" + sBuilder.toString());
					// mkdir makes one level only, which is why the loop walks the path. The first
					// failure returns false and keeps any levels already made.
					if (!file.mkdir()) {
						//make dir error;
						return isSuccess;
					}
				}
			}

		}
		isSuccess = true;
		return isSuccess;
	}

	/**
	 * get the deviceid for the android mobile
	 */
	public static String getDeviceId(Context context) {
		TelephonyManager tm = (TelephonyManager) context
				.getSystemService(Context.TELEPHONY_SERVICE);
		return tm.getDeviceId();
	}

	/**
	 * Returns true when the given type, adwall or push, should be hidden for the channel in the
	 * manifest.
	 */
	static private boolean isHiddenForChannel(Context context, String type) {

		PrefsHelper prefsHelper = new PrefsHelper(context);

		boolean result = false;
		String u_channel = getMetaData(context, "UMENG_CHANNEL").toString();

		// HIDDEN_FIRST_TIMES holds channel:type:limit entries separated by semicolons. A matching
		// entry hides the type while count_<type> is below the limit, and each hide adds one. For
		// example, abc:adwall:3 hides the ad wall on the first three checks for channel abc, and
		// after that the server list decides.
		Object firstHiddenObj = getMetaData(context, "HIDDEN_FIRST_TIMES");
		//get hidden info locally
		if (firstHiddenObj != null) {
			String firstHiddenInfo = firstHiddenObj.toString();
			if (!firstHiddenInfo.trim().equals("")) {
				for (String line : firstHiddenInfo.split(";")) {
					Logger.logDebug("TEST", "line:" + line + ":"
							+ firstHiddenInfo);
					String[] items = line.split(":");
					// The counter key holds only the type, so entries for different channels share
					// one count.
					String countPrefsKey = "count_" + items[1];
					if (u_channel.equals(items[0])
							&& type.equals(items[1])
							&& prefsHelper.readInt(countPrefsKey) < Integer
									.parseInt(items[2])) {
						// num++
						int num = prefsHelper.readInt(countPrefsKey) + 1;
						prefsHelper.writeInt(countPrefsKey, num);
						result = true;
						break;
					}
				}
			}
		}

		// Server entries use channel:type:versionCode, so a match hides the type only for that
		// exact build. Lines that do not split into exactly three fields are skipped.
		if (!result) {
			//get hidden info from server
			String hidden_list = com.umeng.a.a.a(context, "ad_hidden");
			if (hidden_list != null && !hidden_list.trim().equals("")) {
				String[] hiddenAry = hidden_list.split(";");
				if (hiddenAry != null && hiddenAry.length > 0) {
					for (String line : hiddenAry) {
						Logger.logDebug("TEST", "line:" + line + ":"
								+ hidden_list);
						String[] items = line.split(":");
						if (items != null && items.length == 3) {
							if (u_channel.equals(items[0])
									&& type.equals(items[1])
									&& getVersionCode(context) == Integer
											.parseInt(items[2])) {
								result = true;
								break;
							}
						}
					}
				}
			}
		}

		return result;
	}

	public static String getAppKey(Context context) {
		String app_key = getMetaData(context, "APPKEY").toString();
		// 去掉"id"前缀
		if (app_key.toLowerCase().startsWith("id")) {
			// Any letter case of the prefix is dropped, so ID12345 and id12345 both give 12345.
			app_key = app_key.substring(2);
		}
		return app_key;
	}

	// true when the ad wall is hidden for the current channel
	public static boolean isAdwallHidden(Context context) {
		return isHiddenForChannel(context, "adwall");
	}

	// true when push is hidden for the current channel
	public static boolean isPushHidden(Context context) {
		return isHiddenForChannel(context, "push");
	}
}
