/*
 * Serializable channel tab with getters for all fields and setters only for title and url.
 */
package com.veldania.souyue.module;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * A channel tab of a keyword page (title, url, category). Fields are named as the JSON keys.
 */
public class NavigationBar implements Serializable {
	private static final long serialVersionUID = 1L;
	private String title;
	private String url;
	private String category;
	private String md5;
	/**
	 * Starts as an empty list; the getter returns it without a null guard, unlike NewsDetail's
	 * nav.
	 */
	private List<String> image = new ArrayList<String>();

	public String title() {
		return title;
	}

	public void title_$eq(String title) {
		this.title = title;
	}

	public String url() {
		return url;
	}

	public void url_$eq(String url) {
		this.url = url;
	}

	public String category() {
		return category;
	}

	/**
	 * Read-only; nothing in the class sets it.
	 */
	public String md5() {
		return md5;
	}

	public List<String> image() {
		return image;
	}
}
