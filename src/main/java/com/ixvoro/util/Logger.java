/*
 * Thin wrappers over android.util.Log that write nothing unless AppHelper.debugEnabled is true.
 * Overloads taking an Object use its simple class name as the tag, or MyLog for null. Overloads
 * taking a String use it directly as the tag.
 */
package com.ixvoro.util;

import android.util.Log;

public final class Logger {

	public static void logInfo(final Object clsObj, final String logInfo) {
		if(AppHelper.debugEnabled ){
			String clsname = "MyLog";
			if (clsObj != null) {
				clsname = clsObj.getClass().getSimpleName();
			}
			Log.i(clsname, logInfo);
		}
	}

	/**
	 * No logDebug takes a String, String and Throwable, so a string first argument with an
	 * exception lands here and gets the tag String.
	 */
	public static void logDebug(final Object clsObj, final String logInfo,
			final Throwable ex) {
		if (AppHelper.debugEnabled) {
			String clsname = "MyLog";
			if (clsObj != null) {
				clsname = clsObj.getClass().getSimpleName();
			}
			// A null exception logs the message without a stack trace.
			if (ex != null) {
				Log.d(clsname, logInfo, ex);
			} else {
				Log.d(clsname, logInfo);
			}
		}
	}

	public static void logDebug(final String prefix, final String logInfo) {
		if (AppHelper.debugEnabled) {
			Log.d(prefix, logInfo);
		}
	}

	public static void logError(final String prefix, final String logInfo,
			final Throwable ex) {
		if (AppHelper.debugEnabled) {
			Log.e(prefix, logInfo, ex);
		}
	}


	public static void logError(final Object clsObj, final String logInfo,
			final Throwable ex) {
		if (AppHelper.debugEnabled) {
			String clsname = "MyLog";
			if (clsObj != null) {
				clsname = clsObj.getClass().getSimpleName();
			}
			if (ex != null) {
				Log.e(clsname, logInfo, ex);
			} else {
				Log.e(clsname, logInfo);
			}
		}
	}

	public static void logError(final String prefix, final String logInfo) {
		if (AppHelper.debugEnabled) {
			Log.e(prefix, logInfo);
		}
	}
}
