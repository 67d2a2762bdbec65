/*
 * Loads a result page from a response's body inside its own constructor, so a SearchResult is
 * filled as soon as it exists, which is how Http uses SearchResult::new as a parser. After
 * loading, the accessors return the parsed values, and items_$eq is the only way to change them.
 * items() returns an empty list rather than null after construction, while nav can be null if the
 * body sets it to null, and boZhu, newWeiBo, hotTopics and weibo are null when absent.
 */
package com.veldania.souyue.module;

import com.google.gson.GsonBuilder;
import com.google.gson.InstanceCreator;
import com.veldania.souyue.net.HttpJsonResponse;

import java.util.ArrayList;
import java.util.List;

/**
 * A search/news result page read from a response body: its items and, for a keyword page, channels and weibo parts.
 */
public class SearchResult {
	private int version;
	private String keyword;
	private String srpId;
	private String title;
	private String category;
	private boolean hasMore;
	private String md5;
	private String kid;
	private List<SearchResultItem> items = new ArrayList<SearchResultItem>();
	private List<NavigationBar> nav = new ArrayList<NavigationBar>();
	private BoZhu boZhu;
	private Weibo newWeiBo;
	private List<HotTopic> hotTopics;
	private List<Weibo> weibo;

	public SearchResult(HttpJsonResponse response) {
		// An InstanceCreator that returns this makes Gson write the parsed fields into this very
		// object instead of a new one, which is why fromJson's return value is dropped; fields
		// missing from the body keep their initial values, such as the empty items and nav lists.
		// A body that is not a JSON object makes getBody throw, and Http's deliver reports that as
		// a parse error.
		new GsonBuilder().registerTypeAdapter(SearchResult.class, (InstanceCreator<SearchResult>) type -> this)
				.create().fromJson(response.getBody(), SearchResult.class);
		// An explicit "items": null in the body overwrites the initial list; putting back an empty
		// list lets callers iterate items() without a null check.
		if (items == null)
			items = new ArrayList<SearchResultItem>();
	}

	public int version() {
		return version;
	}

	public String keyword() {
		return keyword;
	}

	public String srpId() {
		return srpId;
	}

	public String title() {
		return title;
	}

	public String category() {
		return category;
	}

	public boolean hasMore() {
		return hasMore;
	}

	public String md5() {
		return md5;
	}

	public String kid() {
		return kid;
	}

	public List<SearchResultItem> items() {
		return items;
	}

	/**
	 * Accepts any list, null included, so the non-null guarantee from the constructor holds only
	 * until this is called.
	 */
	public void items_$eq(List<SearchResultItem> items) {
		this.items = items;
	}

	public List<NavigationBar> nav() {
		return nav;
	}

	public BoZhu boZhu() {
		return boZhu;
	}

	public Weibo newWeiBo() {
		return newWeiBo;
	}

	public List<HotTopic> hotTopics() {
		return hotTopics;
	}

	public List<Weibo> weibo() {
		return weibo;
	}
}
