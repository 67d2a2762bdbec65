/*
 * Parses a response in its constructor: Gson reads the head into Head and the body array into a
 * list of PlazaCate. After parsing, a missing ad list and a missing body become empty lists, so
 * readers can loop without null checks.
 */
package com.veldania.souyue.module;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.veldania.souyue.net.HttpJsonResponse;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * The plaza home: the response head carries the ads and the points entry, the body the categories.
 */
public class PlazaHome implements Serializable {
	private static final long serialVersionUID = 1L;
	public Head head;
	public List<PlazaCate> body;

	public PlazaHome(HttpJsonResponse response) {
		Gson gson = new Gson();
		head = gson.fromJson(response.getHead(), Head.class);
		// The TypeToken keeps the generic element type, so Gson builds PlazaCate objects rather
		// than maps.
		body = gson.fromJson(response.getBodyArray(), new TypeToken<ArrayList<PlazaCate>>() {}.getType());
		// An empty list replaces a missing ad list.
		if (head.adList == null)
			head.adList = new ArrayList<AdItem>();
		// An empty list replaces a missing body.
		if (body == null)
			body = new ArrayList<PlazaCate>();
	}

	public static class Head implements Serializable {
		private static final long serialVersionUID = 1L;
		public ArrayList<AdItem> adList;
		public Score score;
	}

	/** The points entry: its title and the points page (the user name is appended). */
	public static class Score implements Serializable {
		private static final long serialVersionUID = 1L;
		public String title;
		public String url;
	}

	/** A header ad: its image, title, the page it opens and its platform ("ios" ones are dropped). */
	public static class AdItem implements Serializable {
		private static final long serialVersionUID = 1L;
		public String category;
		public String title;
		public String image;
		public String url;
		/** A hot event's keyword and srpId: such an ad opens PlazaHotEventsActivity. */
		public String keyword;
		public String id;
	}

	/** A plaza category row; category says which list it opens. */
	public static class PlazaCate implements Serializable {
		private static final long serialVersionUID = 1L;
		public String category;
		public String title;
		public String description;
	}
}
