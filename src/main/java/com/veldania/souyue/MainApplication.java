/*
 * Keeps the running Application in a static field set in onCreate, so getInstance returns null
 * before that runs; inputContents is a string shared across screens.
 */
package com.veldania.souyue;

import android.app.Application;

/**
 * The application: gives the app's context to code that has none of its own.
 */
public class MainApplication extends Application {
	private static MainApplication instance;
	/** Text typed into a comment or share box, kept while the user moves between screens. */
	public static String inputContents = "";

	public static MainApplication getInstance() {
		return instance;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		instance = this;
	}
}
