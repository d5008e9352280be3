/*
 * Wraps one private SharedPreferences file holding string and boolean values. Each put or delete
 * commits synchronously, so a read that follows, even through a new instance, sees the change.
 */
package com.mivizo.gamecenter.cache;

import android.content.Context;
import android.content.SharedPreferences;

public class PreferencesCache {

	private final SharedPreferences prefs;

	private PreferencesCache(Context context) {
		prefs = context.getSharedPreferences("mivizo_gamecenter", Context.MODE_PRIVATE);
	}

	public static PreferencesCache getInstance(Context context) {
		return new PreferencesCache(context);
	}

	public boolean isExist(String key) {
		return prefs.contains(key);
	}

	public boolean getBoolean(String key) {
		// A missing key reads as false here and as null in getString, so isExist is the way to
		// tell absent from stored.
		return prefs.getBoolean(key, false);
	}

	public void putBoolean(String key, boolean value) {
		prefs.edit().putBoolean(key, value).commit();
	}

	public String getString(String key) {
		return prefs.getString(key, null);
	}

	public void putString(String key, String value) {
		prefs.edit().putString(key, value).commit();
	}

	public void delete(String key) {
		prefs.edit().remove(key).commit();
	}
}
