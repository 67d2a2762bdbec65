/*
 * Percent-encodes a string one character at a time. ASCII letters, digits and KEEP pass through,
 * and every other character is written as its UTF-8 bytes.
 */
package com.veldania.souyue.utils;

import java.nio.charset.Charset;

/**
 * URI encoding as JavaScript's encodeURI does it: UTF-8 bytes as %XX, except letters, digits and
 * the characters a URI keeps (;,/?:@&=+$-_.!~*'()#).
 */
public class ZSEncode {

	private static final String KEEP = ";,/?:@&=+$-_.!~*'()#";
	private static final char[] HEX = "0123456789ABCDEF".toCharArray();

	public static String encodeURI(String s) {
		if (s == null)
			return null;
		StringBuilder b = new StringBuilder();
		for (int i = 0; i < s.length(); i++) {
			char c = s.charAt(i);
			if ((c >= 'a' && c <= 'z') || (c >= 'A' && c <= 'Z') || (c >= '0' && c <= '9') || KEEP.indexOf(c) >= 0) {
				b.append(c);
				continue;
			}
			// A surrogate pair is encoded as one unit so its four UTF-8 bytes come out right. For
			// example, U+1F600 becomes %F0%9F%98%80.
			int end = Character.isHighSurrogate(c) && i + 1 < s.length() ? i + 2 : i + 1;
			for (byte x : s.substring(i, end).getBytes(Charset.forName("UTF-8"))) {
				// The masks give two hex digits even for negative bytes. For example, byte 0xE4
				// (-28) prints as %E4.
				b.append('%').append(HEX[(x >> 4) & 0xf]).append(HEX[x & 0xf]);
			}
			// Steps past the low surrogate just consumed, after which the loop's i++ moves on to
			// the next character.
			i = end - 1;
		}
		return b.toString();
	}
}
