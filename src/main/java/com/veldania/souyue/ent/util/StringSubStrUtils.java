/*
 * Cuts a string by column width with one static method; null in gives null out.
 */
package com.veldania.souyue.ent.util;

/**
 * Cuts strings by display width: a character outside ASCII (a Chinese character, say) is two
 * columns wide, an ASCII one is one column.
 */
public class StringSubStrUtils {

	/** The characters of s wholly within columns [start, end): substring("门店abc", 0, 5) is "门店a". */
	public static String substring(String s, int start, int end) {
		if (s == null) {
			return null;
		}
		StringBuilder sb = new StringBuilder();
		int col = 0;
		for (int i = 0; i < s.length() && col < end; i++) {
			char c = s.charAt(i);
			int w = c < 128 ? 1 : 2;
			// A wide character crossing start or end is dropped: substring("门店abc", 1, 5) skips 门
			// at column 0 and gives "店a".
			if (col >= start && col + w <= end) {
				sb.append(c);
			}
			col += w;
		}
		return sb.toString();
	}
}
