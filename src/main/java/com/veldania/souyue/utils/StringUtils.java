/*
 * Static text helpers for blankness, dates, URL encoding, the special keyword-page check and share
 * titles. isEmpty is reused by isSuperSrp and shareTitle, so whitespace-only text counts as
 * missing in all three.
 */
package com.veldania.souyue.utils;

import com.veldania.souyue.MainApplication;
import com.veldania.souyue.R;

import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;
import java.util.Locale;

/**
 * String helpers.
 */
public class StringUtils {

	public static boolean isEmpty(Object s) {
		// Whitespace-only text counts as empty, and any object is judged by its toString.
		return s == null || s.toString().trim().length() == 0;
	}

	/** A time in ms (as text) shown as "yyyy-MM-dd HH:mm"; other text as it is. */
	public static String convertDate(String time) {
		try {
			// Formats in the device's default time zone; the locale only affects symbols and
			// digits.
			return new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.CHINA).format(new Date(Long.parseLong(time)));
		} catch (NumberFormatException e) {
			// Non-numeric input comes back unchanged. Null also lands here, because
			// parseLong(null) throws NumberFormatException, and it is returned as empty.
			return time == null ? "" : time;
		}
	}

	/** s encoded for a URL's query (UTF-8); "" for null. */
	public static String enCodeRUL(String s) {
		// URLEncoder uses form encoding, so a space becomes + and not %20.
		return s == null ? "" : URLEncoder.encode(s, StandardCharsets.UTF_8);
	}

	/** Whether the keyword page is one of the special ("super") ones named in R.array.super_srp_ids. */
	public static boolean isSuperSrp(String keyword, String srpId) {
		// Both values must be non-blank, but only srpId is compared with the list. The array is
		// read from resources again on every call.
		return !isEmpty(keyword) && !isEmpty(srpId) && Arrays.asList(MainApplication.getInstance().getResources()
				.getStringArray(R.array.super_srp_ids)).contains(srpId);
	}

	/** The title of a share: the title, or the description when there is no title. */
	public static String shareTitle(String title, String description) {
		// Both branches trim, and a missing description falls back to an empty string.
		return isEmpty(title) ? (description == null ? "" : description.trim()) : title.trim();
	}
}
