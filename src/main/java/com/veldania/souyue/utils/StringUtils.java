package com.veldania.souyue.utils;

/**
 * String helpers.
 */
public class StringUtils {

	public static boolean isEmpty(Object s) {
		return s == null || s.toString().trim().length() == 0;
	}

	/** The title of a share: the title, or the description when there is no title. */
	public static String shareTitle(String title, String description) {
		return isEmpty(title) ? (description == null ? "" : description.trim()) : title.trim();
	}
}
