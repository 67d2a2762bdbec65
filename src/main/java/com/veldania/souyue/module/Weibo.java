/*
 * Keeps one post's urls, text, date, source, numeric category and images, all read-only through
 * accessors. image has no initial value, so image() returns null when no images were set, unlike
 * SearchResultItem's empty list. A Weibo serializes only if its ImageUrlInfo elements are
 * serializable too.
 */
package com.veldania.souyue.module;

import java.io.Serializable;
import java.util.List;

/**
 * A weibo post in a weibo-search result. Fields are named as the JSON keys.
 */
public class Weibo implements Serializable {
	private static final long serialVersionUID = 1L;
	private String url;
	private String zsUrl;
	private String content;
	private String date;
	private String source;
	private int category;
	private List<ImageUrlInfo> image;

	public String url() {
		return url;
	}

	public String zsUrl() {
		return zsUrl;
	}

	public String content() {
		return content;
	}

	public String date() {
		return date;
	}

	public String source() {
		return source;
	}

	public int category() {
		return category;
	}

	public List<ImageUrlInfo> image() {
		return image;
	}
}
