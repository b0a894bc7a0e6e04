/*
 * Stand-in for the update-check SDK that the app was built with (not available here): does nothing.
 */
package com.umeng.b;

import android.content.Context;

public class b {
	/** checks for an update of the app */
	public static void a(Context context) {
	}
}
