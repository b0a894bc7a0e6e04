/*
 * Stand-in for the analytics SDK that the app was built with (not available here).
 * Session calls do nothing; a(Context, String) returns an online parameter as the service
 * would have left it on the phone: read from the SharedPreferences file "umeng_online_params",
 * which nothing but a test's own call fills.
 */
package com.umeng.a;

import android.content.Context;

public class a {
	/** session pause */
	public static void a(Context context) {
	}

	/** session resume */
	public static void b(Context context) {
	}

	/** asks the service for the online parameters */
	public static void c(Context context) {
	}

	/** the online parameter of that name, or "" */
	public static String a(Context context, String key) {
		return context.getSharedPreferences("umeng_online_params", Context.MODE_PRIVATE).getString(key, "");
	}
}
