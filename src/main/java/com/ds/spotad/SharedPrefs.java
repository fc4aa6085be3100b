/*
 * Static helpers that read and write single values in one private SharedPreferences file. Each
 * write opens its own editor and commits it synchronously, so the value is stored when the call
 * returns.
 */
package com.ds.spotad;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The library's settings, all in the SharedPreferences file "spotad_share".
 */
final class SharedPrefs {
	static final String PREFS_NAME = "spotad_share";

	private static SharedPreferences prefs(Context context) {
		return context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
	}

	static void put(Context context, String key, int value) {
		prefs(context).edit().putInt(key, value).commit();
	}

	static void put(Context context, String key, String value) {
		prefs(context).edit().putString(key, value).commit();
	}

	static void putBoolean(Context context, String key, boolean value) {
		prefs(context).edit().putBoolean(key, value).commit();
	}

	static boolean getBoolean(Context context, String key) {
		// A key that was never set reads as false.
		return prefs(context).getBoolean(key, false);
	}

	static String getString(Context context, String key, String defaultValue) {
		return prefs(context).getString(key, defaultValue);
	}
}
