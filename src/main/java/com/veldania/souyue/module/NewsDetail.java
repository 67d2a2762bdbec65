/*
 * Serializable article detail; title, urlOrig and srpId are read-only, the channel list can be
 * replaced.
 */
package com.veldania.souyue.module;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * An article's detail: its original url, title, keyword page id and the keyword's channels.
 */
public class NewsDetail implements Serializable {
	private static final long serialVersionUID = 1L;
	private String title;
	private String urlOrig;
	private String srpId;
	private List<NavigationBar> nav = new ArrayList<NavigationBar>();

	public String title() {
		return title;
	}

	public String urlOrig() {
		return urlOrig;
	}

	public String srpId() {
		return srpId;
	}

	public List<NavigationBar> nav() {
		// A null list reads as a fresh empty list that is not stored, so adding to it changes
		// nothing.
		return nav == null ? new ArrayList<NavigationBar>() : nav;
	}

	public void nav_$eq(List<NavigationBar> nav) {
		this.nav = nav;
	}
}
