/*
 * A lazily created singleton over MainApplication's private "souyue" preferences file. Every write
 * commits synchronously, so a get right afterwards sees it. SYUserManager and SettingsManager both
 * read and write through getInstance.
 */
package com.veldania.souyue.utils;

import android.content.Context;
import android.content.SharedPreferences;

import com.veldania.souyue.MainApplication;

/**
 * The app's one preferences file.
 */
public class SYSharedPreferences {
	private static SYSharedPreferences instance;
	/**
	 * The application is kept so getInstance can tell whether the cached instance belongs to the
	 * current one.
	 */
	private final MainApplication app;
	private final SharedPreferences sp;

	private SYSharedPreferences() {
		app = MainApplication.getInstance();
		sp = app.getSharedPreferences("souyue", Context.MODE_PRIVATE);
	}

	public static synchronized SYSharedPreferences getInstance() {
		// A new application (as in each test) gets a new instance.
		if (instance == null || instance.app != MainApplication.getInstance())
			instance = new SYSharedPreferences();
		return instance;
	}

	public void putString(String key, String value) {
		// commit blocks until the value is written to disk.
		sp.edit().putString(key, value).commit();
	}

	public String getString(String key, String def) {
		return sp.getString(key, def);
	}

	public void putBoolean(String key, boolean value) {
		sp.edit().putBoolean(key, value).commit();
	}

	public boolean getBoolean(String key, boolean def) {
		return sp.getBoolean(key, def);
	}

	/**
	 * Removing a key that is not there changes nothing.
	 */
	public void remove(String key) {
		sp.edit().remove(key).commit();
	}
}
