package com.veldania.souyue.utils;

/**
 * String helpers.
 */
public class StringUtils {

	public static boolean isEmpty(Object s) {
		return s == null || s.toString().trim().length() == 0;
	}
}
