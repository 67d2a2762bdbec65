/*
 * Reads the reader settings through SYSharedPreferences, with images on and font size 16 as
 * defaults.
 */
package com.veldania.souyue.utils;

/**
 * The reader's settings (load images, font size), kept in the app's preferences.
 */
public class SettingsManager {
	private static final SettingsManager instance = new SettingsManager();

	public static SettingsManager getInstance() {
		return instance;
	}

	public boolean isLoadImage() {
		return SYSharedPreferences.getInstance().getBoolean("loadImage", true);
	}

	/** Font size of the article text in px; medium by default. */
	public int getFontSize() {
		// The size is stored as text and parsed on every call, so a non-numeric value throws
		// NumberFormatException.
		return Integer.parseInt(SYSharedPreferences.getInstance().getString("fontSize", "16"));
	}
}
