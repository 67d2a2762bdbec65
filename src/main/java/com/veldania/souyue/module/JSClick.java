/*
 * Holds a click reported through the JS bridge and turns its category into two flags. init must
 * run after the object is filled, or both flags stay false.
 */
package com.veldania.souyue.module;

import java.io.Serializable;

/**
 * A click reported by a web channel's page through the JS bridge: {"category":"login"} asks for a login,
 * {"category":"page", keyword, srpId, url, title, description} opens that article in the reader.
 */
public class JSClick implements Serializable {
	private static final long serialVersionUID = 1L;
	private String category;
	private String keyword;
	private String srpId;
	private String url;
	private String title;
	private String description;
	/**
	 * Transient, so after deserialization both read false until init runs again.
	 */
	private transient boolean goLogin, pasePage;

	/** Reads the category into the flags. */
	public void init() {
		goLogin = "login".equals(category);
		// A page click with no url, or an empty one, does not count as a page to open.
		pasePage = "page".equals(category) && url != null && url.length() > 0;
	}

	public boolean isGoLogin() {
		return goLogin;
	}

	public boolean isPasePage() {
		return pasePage;
	}

	public String keyword() {
		return keyword;
	}

	public String srpId() {
		return srpId;
	}

	public String url() {
		return url;
	}

	public String title() {
		return title;
	}

	public String description() {
		return description;
	}
}
