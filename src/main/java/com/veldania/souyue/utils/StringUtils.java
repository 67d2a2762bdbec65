package com.veldania.souyue.utils;

/**
 * String helpers.
 */
public class StringUtils {

	public static boolean isEmpty(Object s) {
		return s == null || s.toString().trim().length() == 0;
	}

	/** A time in ms (as text) shown as "yyyy-MM-dd HH:mm"; other text as it is. */
	public static String convertDate(String time) {
		try {
			return new java.text.SimpleDateFormat("yyyy-MM-dd HH:mm", java.util.Locale.CHINA)
					.format(new java.util.Date(Long.parseLong(time)));
		} catch (NumberFormatException e) {
			return time == null ? "" : time;
		}
	}

	/** s encoded for a URL's query (UTF-8); "" for null. */
	public static String enCodeRUL(String s) {
		try {
			return s == null ? "" : java.net.URLEncoder.encode(s, "UTF-8");
		} catch (java.io.UnsupportedEncodingException e) {
			return s;
		}
	}

	/** The url with its keyword parameter's value encoded (callers put the keyword in raw). */
	public static String enCodeKeyword(String url) {
		if (url == null)
			return null;
		java.util.regex.Matcher m = java.util.regex.Pattern.compile("([?&]keyword=)([^&]*)").matcher(url);
		return m.find() ? url.substring(0, m.start(2)) + enCodeRUL(m.group(2)) + url.substring(m.end(2)) : url;
	}

	/** Whether the keyword page is one of the special ("super") ones named in R.array.super_srp_ids. */
	public static boolean isSuperSrp(String keyword, String srpId) {
		if (isEmpty(keyword) || isEmpty(srpId))
			return false;
		return java.util.Arrays.asList(com.veldania.souyue.MainApplication.getInstance().getResources()
				.getStringArray(com.veldania.souyue.R.array.super_srp_ids)).contains(srpId);
	}

	/** The title of a share: the title, or the description when there is no title. */
	public static String shareTitle(String title, String description) {
		return isEmpty(title) ? (description == null ? "" : description.trim()) : title.trim();
	}
}
