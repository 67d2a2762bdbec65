/*
 * Trims a user name for display and turns null into an empty string.
 */
package com.veldania.souyue.utils;

/**
 * Display helpers.
 */
public class Utility {

	/** A user name as shown: empty when there is none. */
	public static String getFormatName(String name) {
		return name == null ? "" : name.trim();
	}
}
