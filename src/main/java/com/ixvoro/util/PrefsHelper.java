/*
 * Stores int values in the app's default SharedPreferences. A missing key reads as 0, and each
 * write commits synchronously and returns whether it was saved.
 */
package com.ixvoro.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

/**
 * using system prefs to save some infomations
 */
public final class PrefsHelper {
	private SharedPreferences preferences;

	public PrefsHelper(Context context){
		preferences = PreferenceManager.getDefaultSharedPreferences(context);
	}
	
	public final int readInt(final String key){
		return preferences.getInt(key, 0);
	}
	
	public final boolean writeInt(String key,int value){
		return preferences.edit().putInt(key, value).commit();
	}
	
}
