/*
 * Wraps one SharedPreferences file named "config" in a lazily created singleton. The store, the
 * context and the instance are static, so every caller shares the same preferences whatever
 * context it passes later. Getters return a fixed default or the caller's default when a key is
 * absent.
 */
package com.galnovik.camera.util;

import android.content.Context;
import android.content.SharedPreferences;

public class ConfigPrefs {

	static SharedPreferences prefs;
	static Context appContext;
	static ConfigPrefs instance;

	private ConfigPrefs(Context context) {
		appContext = context;
		prefs = appContext.getSharedPreferences("config",
				Context.MODE_APPEND);
	}

	/**
	 * Only the first call, while prefs is still null, keeps its context; later calls return the
	 * existing instance and ignore their argument.
	 */
	public static ConfigPrefs getInstance(Context context) {
		if (prefs == null) {
			appContext = context;
			instance = new ConfigPrefs(context);
			prefs = appContext.getSharedPreferences("config",
					Context.MODE_APPEND);
		}
		return instance;
	}

	public String getString(String key) {
		return prefs.getString(key, null);
	}

	public void putInt(String key, int value) {
		SharedPreferences.Editor editor = prefs.edit();
		editor.putInt(key, value);
		// apply() updates the in-memory map at once and writes to disk in the background, so a
		// following get already sees the value.
		editor.apply();
	}

	public void putLong(String key, long value) {
		SharedPreferences.Editor editor = prefs.edit();
		editor.putLong(key, value);
		editor.apply();
	}

	public void putString(String key, String value) {
		SharedPreferences.Editor editor = prefs.edit();
		editor.putString(key, value);
		editor.apply();
	}

	public void putBoolean(String key, boolean value) {
		SharedPreferences.Editor editor = prefs.edit();
		editor.putBoolean(key, value);
		editor.apply();
	}
	public int getInt(String key) {
		return prefs.getInt(key, -1);
	}

	public int getInt(String key, int defValue) {
		return prefs.getInt(key, defValue);
	}

	public String getString(String key, String defaultStr) {
		return prefs.getString(key, defaultStr);
	}

	public boolean getBoolean(String key, boolean value) {
		return prefs.getBoolean(key, value);
	}

	public long getLong(String key) {
		return prefs.getLong(key, 0);
	}
}
