/*
 * Stand-in server routes of the keyword page and the reader on the main API host: search results with
 * their channels, recommended companies, Q&A questions, an article's detail, counts and page, short links,
 * subscriptions, favourites and ups; the plaza hot events on cms.example; images on img.example.
 * Data: the srp_* keys of data.json, plus what was posted (news_added, favorites, ups, short_urls; the
 * subscriptions and comments that ReaderApi keeps).
 */
package com.veldania.souyue.server;

import static com.veldania.souyue.server.EntApi.str;
import static com.veldania.souyue.server.EntApi.text;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;

import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;

class SearchApi {
	static final String HOST = MainApi.HOST;
	static final int PAGE = 10;

	static void register(StubServer s) {
		s.route(HOST + "/search/result.groovy", r -> searchResult(s, r));
		s.route(HOST + "/search/ad.list.groovy", r -> {
			JsonObject kw = keyword(s, r.param("keyword", ""), r.param("srpId", ""));
			JsonArray ads = new JsonArray();
			for (JsonElement e : s.array("srp_ads"))
				if (kw != null && str(kw, "srpId").equals(str(e.getAsJsonObject(), "srpId")))
					ads.add(e);
			JsonObject body = new JsonObject();
			body.add("list", StubServer.page(ads, r.intParam("start", 0), PAGE));
			return StubServer.ok(body);
		});
		s.route(HOST + "/wenda/ask.groovy", r -> ask(s, r));
		s.route(HOST + "/webdata/news.detail.groovy", r -> newsDetail(s, r));
		s.route(HOST + "/webdata/news.count.groovy", r -> newsCount(s, r));
		s.route(HOST + "/webdata/urlContent.groovy", r -> page(s, r));
		s.route(HOST + "/webdata/srp.web.groovy", r -> webChannel(s, r));
		s.route(HOST + "/webdata/short.url.groovy", r -> {
			String url = r.param("url", "");
			if (url.isEmpty())
				return StubServer.fail(700, "缺少链接");
			JsonArray all = s.array("short_urls");
			int code = 0;
			for (int i = 0; i < all.size(); i++)
				if (url.equals(all.get(i).getAsString()))
					code = i + 1;
			if (code == 0) {
				all.add(url);
				code = all.size();
			}
			return StubServer.ok(new JsonPrimitive("http://" + HOST + "/s.groovy?c=" + code));
		});
		s.route(HOST + "/s.groovy", r -> {
			JsonArray all = s.array("short_urls");
			int c = r.intParam("c", 0);
			if (c < 1 || c > all.size())
				throw new StubServer.HttpError(404, "no such link");
			String url = all.get(c - 1).getAsString();
			return "<html><body><a href=\"" + text(url) + "\">" + text(url) + "</a></body></html>";
		});
		s.route(HOST + "/subscribe/check.groovy", r -> {
			JsonObject u = MainApi.byToken(s, r.param("token"));
			if (u == null)
				return StubServer.fail(600, "token过期");
			JsonObject sub = subscription(s, r.param("token"), r.param("keyword", ""), r.param("srpId", ""), 0);
			return StubServer.ok(new JsonPrimitive(sub == null ? 0 : sub.get("id").getAsLong()));
		});
		s.route(HOST + "/subscribe/delete.groovy", r -> {
			JsonObject u = MainApi.byToken(s, r.param("token"));
			if (u == null)
				return StubServer.fail(600, "token过期");
			long id = r.intParam("id", 0);
			JsonObject sub = subscription(s, r.param("token"), null, null, id);
			if (sub == null)
				return StubServer.fail(700, "没有订阅这个关键词");
			s.array("subscriptions").remove(sub);
			return StubServer.ok(new JsonPrimitive(id));
		});
		s.route(HOST + "/favorite/add.groovy", r -> mark(s, r, "favorites", "已经收藏过了"));
		s.route(HOST + "/favorite/delete.groovy", r -> {
			JsonObject u = MainApi.byToken(s, r.param("token"));
			if (u == null)
				return StubServer.fail(600, "token过期");
			JsonObject fav = marked(s, "favorites", u, r.param("url", ""));
			if (fav == null)
				return StubServer.fail(700, "没有收藏这篇文章");
			s.array("favorites").remove(fav);
			return StubServer.ok(JsonNull.INSTANCE);
		});
		s.route(HOST + "/news/up.groovy", r -> mark(s, r, "ups", "已经顶过了"));
		s.route("cms.example/api/hotevents.ashx", r -> {
			JsonObject kw = keyword(s, r.param("keyword", ""), r.param("srpId", ""));
			if (kw == null)
				return StubServer.fail(700, "没有这个热点");
			JsonObject body = new JsonObject();
			body.addProperty("keyword", str(kw, "keyword"));
			body.addProperty("srpId", str(kw, "srpId"));
			pageInto(body, news(s, str(kw, "srpId"), false), r.intParam("start", 0));
			return StubServer.ok(body);
		});
		s.route("img.example/*", r -> EntApi.png(r.path));
	}

	/** The keyword page entry with this srpId, else with this keyword; null when there is none. */
	static JsonObject keyword(StubServer s, String keyword, String srpId) {
		for (JsonElement e : s.array("srp_keywords"))
			if (!srpId.isEmpty() && srpId.equals(str(e.getAsJsonObject(), "srpId")))
				return e.getAsJsonObject();
		for (JsonElement e : s.array("srp_keywords"))
			if (!keyword.isEmpty() && keyword.equals(str(e.getAsJsonObject(), "keyword")))
				return e.getAsJsonObject();
		return null;
	}

	static String enc(String v) {
		return URLEncoder.encode(v, StandardCharsets.UTF_8);
	}

	/** The channels of a keyword as tabs: title, category, md5, the url of their list (or page), image. */
	static JsonArray navs(JsonObject kw) {
		JsonArray navs = new JsonArray();
		for (JsonElement e : kw.getAsJsonArray("channels")) {
			JsonObject c = e.getAsJsonObject(), nav = new JsonObject();
			String title = str(c, "title"), category = str(c, "category");
			nav.addProperty("title", title);
			nav.addProperty("category", category);
			nav.addProperty("md5", str(c, "md5"));
			boolean web = "web".equals(category) || "图片搜索".equals(category);
			nav.addProperty("url", "http://" + HOST + (web ? "/webdata/srp.web.groovy?" : "/search/result.groovy?keyword="
					+ enc(str(kw, "keyword")) + "&") + "srpId=" + str(kw, "srpId") + "&title=" + enc(title));
			nav.add("image", "新闻搜索".equals(category) || "百科".equals(category) ? kw.get("image") : new JsonArray());
			navs.add(nav);
		}
		return navs;
	}

	/** A list row of an article (without its content). */
	static JsonObject row(JsonElement e) {
		JsonObject o = e.getAsJsonObject().deepCopy();
		o.remove("content");
		o.remove("digest");
		return o;
	}

	/** The keyword's news, newest first as seeded; only the digest ones when asked. */
	static JsonArray news(StubServer s, String srpId, boolean digest) {
		JsonArray out = new JsonArray();
		for (JsonElement e : s.array("srp_news")) {
			JsonObject n = e.getAsJsonObject();
			if (srpId.equals(str(n, "srpId")) && (!digest || n.has("digest") && n.get("digest").getAsBoolean()))
				out.add(row(n));
		}
		return out;
	}

	static void pageInto(JsonObject body, JsonArray all, int start) {
		body.add("items", StubServer.page(all, start, PAGE));
		body.addProperty("hasMore", start + PAGE < all.size());
	}

	static JsonObject searchResult(StubServer s, StubServer.Request r) {
		int start = r.intParam("start", 0);
		String word = r.param("keyword", "");
		JsonObject kw = keyword(s, word, r.param("srpId", ""));
		JsonObject body = new JsonObject();
		if (kw == null) { // no keyword page: a plain search of the news
			JsonArray found = new JsonArray();
			for (JsonElement e : s.array("srp_news"))
				if (!word.isEmpty() && (str(e.getAsJsonObject(), "title") + str(e.getAsJsonObject(), "description")).contains(word))
					found.add(row(e));
			body.addProperty("version", 2);
			body.addProperty("keyword", word);
			body.addProperty("srpId", r.param("srpId", ""));
			body.addProperty("title", word);
			pageInto(body, found, start);
			return StubServer.ok(body);
		}
		JsonArray channels = kw.getAsJsonArray("channels");
		JsonObject ch = channels.get(0).getAsJsonObject();
		String title = r.param("title", "");
		if (!title.isEmpty()) {
			ch = null;
			for (JsonElement e : channels)
				if (title.equals(str(e.getAsJsonObject(), "title")))
					ch = e.getAsJsonObject();
			if (ch == null)
				return StubServer.fail(700, "没有这个频道");
		}
		String srpId = str(kw, "srpId"), category = str(ch, "category");
		body.addProperty("version", 3);
		body.addProperty("keyword", str(kw, "keyword"));
		body.addProperty("srpId", srpId);
		body.addProperty("kid", str(kw, "kid"));
		body.addProperty("title", str(ch, "title"));
		body.addProperty("category", category);
		body.addProperty("md5", str(ch, "md5"));
		body.add("nav", navs(kw));
		JsonArray items = ch.has("items") ? ch.getAsJsonArray("items") : new JsonArray();
		if ("新闻搜索".equals(category) || "精华区".equals(category)) {
			items = news(s, srpId, "精华区".equals(category));
		} else if ("有问必答".equals(category)) {
			items = new JsonArray();
			JsonArray qs = s.array("srp_questions");
			for (int i = qs.size() - 1; i >= 0; i--)
				if (srpId.equals(str(qs.get(i).getAsJsonObject(), "srpId")))
					items.add(qs.get(i));
		} else if ("微博搜索".equals(category)) {
			if (start == 0)
				for (String k : new String[] { "boZhu", "newWeiBo", "hotTopics" })
					body.add(k, ch.get(k));
			JsonArray weibo = ch.getAsJsonArray("weibo");
			body.add("weibo", StubServer.page(weibo, start, PAGE));
			body.addProperty("hasMore", start + PAGE < weibo.size());
			body.add("items", new JsonArray());
			return StubServer.ok(body);
		}
		pageInto(body, items, start);
		return StubServer.ok(body);
	}

	static JsonObject ask(StubServer s, StubServer.Request r) {
		JsonObject u = MainApi.byToken(s, r.param("token"));
		if (u == null)
			return StubServer.fail(600, "token过期");
		String content = r.param("content", "").trim();
		if (content.isEmpty())
			return StubServer.fail(700, "问题不能为空");
		JsonObject kw = keyword(s, r.param("keyword", ""), r.param("srpId", ""));
		if (kw == null)
			return StubServer.fail(700, "没有这个关键词");
		JsonArray qs = s.array("srp_questions");
		JsonObject q = new JsonObject(), user = new JsonObject();
		q.addProperty("id", qs.size() + 1);
		q.addProperty("srpId", str(kw, "srpId"));
		q.addProperty("md5", "q-" + (qs.size() + 1));
		q.addProperty("kid", str(kw, "kid"));
		q.addProperty("description", content);
		user.addProperty("name", r.param("name", str(u, "name")));
		user.addProperty("image", str(u, "image"));
		q.add("user", user);
		q.addProperty("date", String.valueOf(System.currentTimeMillis()));
		q.addProperty("answerCount", 0);
		q.addProperty("sameAskCount", 0);
		qs.add(q);
		return StubServer.ok(new JsonPrimitive(qs.size()));
	}

	/** The stored article (seeded or saved by a favourite/up) with this url or id. */
	static JsonObject record(StubServer s, String url, long id) {
		for (String key : new String[] { "srp_news", "news_added" })
			for (JsonElement e : s.array(key)) {
				JsonObject n = e.getAsJsonObject();
				if (url != null && url.equals(str(n, "url")) || id > 0 && id == n.get("id").getAsLong())
					return n;
			}
		return null;
	}

	/** The article at url: a stored one, or an item of some keyword's channel; null when unknown. */
	static JsonObject article(StubServer s, String url) {
		JsonObject n = record(s, url, 0);
		if (n != null)
			return n;
		for (JsonElement k : s.array("srp_keywords"))
			for (JsonElement c : k.getAsJsonObject().getAsJsonArray("channels"))
				if (c.getAsJsonObject().has("items"))
					for (JsonElement e : c.getAsJsonObject().getAsJsonArray("items"))
						if (url.equals(str(e.getAsJsonObject(), "url"))) {
							JsonObject o = e.getAsJsonObject().deepCopy();
							o.addProperty("srpId", str(k.getAsJsonObject(), "srpId"));
							return o;
						}
		return null;
	}

	static JsonObject newsDetail(StubServer s, StubServer.Request r) {
		String url = r.param("url", "");
		JsonObject n = null;
		if (url.isEmpty()) {
			for (JsonElement e : s.array("srp_news"))
				if (r.param("pushId", "-").equals(str(e.getAsJsonObject(), "pushId")))
					n = e.getAsJsonObject();
			if (n == null)
				return StubServer.fail(700, "文章不存在");
		} else {
			n = article(s, url);
		}
		String srpId = n != null ? str(n, "srpId") : r.param("srpId", "");
		JsonObject kw = keyword(s, r.param("keyword", ""), srpId);
		JsonObject body = new JsonObject();
		body.addProperty("title", n == null ? "" : str(n, "title"));
		body.addProperty("urlOrig", n == null ? url : str(n, "url"));
		body.addProperty("srpId", srpId);
		body.add("nav", kw == null ? new JsonArray() : navs(kw));
		return StubServer.ok(body);
	}

	static JsonObject marked(StubServer s, String key, JsonObject user, String url) {
		for (JsonElement e : s.array(key))
			if (user.get("userId").equals(e.getAsJsonObject().get("userId")) && url.equals(str(e.getAsJsonObject(), "url")))
				return e.getAsJsonObject();
		return null;
	}

	static JsonObject newsCount(StubServer s, StubServer.Request r) {
		JsonObject u = MainApi.byToken(s, r.param("token"));
		if (u == null)
			return StubServer.fail(600, "token过期");
		String url = r.param("url", "");
		JsonObject n = record(s, url, 0);
		int comments = 0;
		for (JsonElement e : s.array("comments"))
			if (url.equals(str(e.getAsJsonObject(), "url")))
				comments++;
		JsonObject body = new JsonObject();
		body.addProperty("newsId", n == null ? 0 : n.get("id").getAsLong());
		body.addProperty("commentsCount", comments);
		body.addProperty("hasUp", marked(s, "ups", u, url) != null);
		body.addProperty("hasFavorited", marked(s, "favorites", u, url) != null);
		return StubServer.ok(body);
	}

	/**
	 * A favourite or an up (key) by the user of the article with newsId, or of the article described by the
	 * other params (saved as a new record when unknown). Answers the article's id.
	 */
	static JsonObject mark(StubServer s, StubServer.Request r, String key, String twice) {
		JsonObject u = MainApi.byToken(s, r.param("token"));
		if (u == null)
			return StubServer.fail(600, "token过期");
		long id = r.intParam("newsId", 0);
		JsonObject n = record(s, id > 0 ? null : r.param("url", ""), id);
		if (n == null && id > 0)
			return StubServer.fail(700, "文章不存在");
		if (n == null) {
			if (r.param("url", "").isEmpty())
				return StubServer.fail(700, "缺少文章链接");
			JsonArray added = s.array("news_added");
			n = new JsonObject();
			n.addProperty("id", 1000 + added.size() + 1);
			for (String k : new String[] { "url", "title", "image", "description", "date", "source", "keyword", "srpId" })
				n.addProperty(k, r.param(k, ""));
			added.add(n);
		}
		if (marked(s, key, u, str(n, "url")) != null)
			return StubServer.fail(700, twice);
		JsonObject m = new JsonObject();
		m.add("userId", u.get("userId"));
		m.add("newsId", n.get("id"));
		m.addProperty("url", str(n, "url"));
		s.array(key).add(m);
		return StubServer.ok(n.get("id"));
	}

	/** The user's (token's) subscription with this id, or (id 0) to this keyword or srpId. */
	static JsonObject subscription(StubServer s, String token, String keyword, String srpId, long id) {
		for (JsonElement e : s.array("subscriptions")) {
			JsonObject sub = e.getAsJsonObject();
			if (!str(sub, "token").equals(token))
				continue;
			if (id > 0 ? id == sub.get("id").getAsLong()
					: keyword.equals(str(sub, "keyword")) || !srpId.isEmpty() && srpId.equals(str(sub, "srpId")))
				return sub;
		}
		return null;
	}

	/** The reader's page of an article: title, source and date, images (when hasPic=1) and text. */
	static String page(StubServer s, StubServer.Request r) {
		String url = r.param("url", "");
		JsonObject n = article(s, url);
		if (n == null) // not extractable: the reader opens the original page
			return "<html><body><a href=\"" + text(url) + "#extractnone\">" + text(url) + "</a></body></html>";
		StringBuilder b = new StringBuilder("<html><head><title>").append(text(str(n, "title")))
				.append("</title></head><body style=\"font-size:").append(r.intParam("fontSize", 16)).append("px\"><h1>")
				.append(text(str(n, "title"))).append("</h1><p>").append(text(str(n, "source"))).append("</p>");
		StringBuilder images = new StringBuilder();
		if ("1".equals(r.param("hasPic")) && n.has("image") && n.get("image").isJsonArray()) {
			JsonArray imgs = n.getAsJsonArray("image");
			for (int i = 0; i < imgs.size(); i++) {
				b.append("<a href=\"showimage://").append(i).append("\"><img src=\"").append(text(imgs.get(i).getAsString()))
						.append("\"/></a>");
				images.append(imgs.get(i).getAsString()).append(' ');
			}
		}
		b.append("<p>").append(text(n.has("content") ? str(n, "content") : str(n, "description"))).append("</p>");
		if (images.length() > 0)
			b.append("<script>JavascriptInterface.setImages('").append(images.toString().trim()).append("');</script>");
		return b.append("</body></html>").toString();
	}

	/**
	 * A web channel's page: "web" lists the keyword's news as links that open the reader through the JS
	 * bridge (and asks a guest to log in); "图片搜索" shows the images of the keyword's news and items.
	 */
	static String webChannel(StubServer s, StubServer.Request r) {
		JsonObject kw = keyword(s, "", r.param("srpId", ""));
		if (kw == null)
			throw new StubServer.HttpError(404, "no such keyword");
		StringBuilder b = new StringBuilder("<html><head><title>").append(text(r.param("title", ""))).append("</title></head><body>");
		String category = "";
		for (JsonElement c : kw.getAsJsonArray("channels"))
			if (r.param("title", "").equals(str(c.getAsJsonObject(), "title")))
				category = str(c.getAsJsonObject(), "category");
		if ("图片搜索".equals(category)) {
			StringBuilder images = new StringBuilder();
			int i = 0;
			for (JsonElement e : news(s, str(kw, "srpId"), false))
				for (JsonElement img : e.getAsJsonObject().getAsJsonArray("image") == null ? new JsonArray()
						: e.getAsJsonObject().getAsJsonArray("image")) {
					b.append("<a href=\"showimage://").append(i++).append("\"><img src=\"").append(text(img.getAsString())).append("\"/></a>");
					images.append(img.getAsString()).append(' ');
				}
			b.append("<script>JavascriptInterface.setImages('").append(images.toString().trim()).append("');</script>");
		} else {
			for (JsonElement e : news(s, str(kw, "srpId"), false)) {
				JsonObject n = e.getAsJsonObject(), click = new JsonObject();
				click.addProperty("category", "page");
				for (String k : new String[] { "url", "title", "description" })
					click.addProperty(k, str(n, k));
				click.addProperty("keyword", str(kw, "keyword"));
				click.addProperty("srpId", str(kw, "srpId"));
				b.append("<p><a href=\"javascript:JavascriptInterface.onJSClick(").append(EntApi.js(click.toString()))
						.append(")\">").append(text(str(n, "title"))).append("</a></p>");
			}
			if ("0".equals(r.param("anonymous")))
				b.append("<p><a href=\"javascript:JavascriptInterface.onJSClick(").append(EntApi.js("{\"category\":\"login\"}"))
						.append(")\">登录</a></p>");
		}
		return b.append("</body></html>").toString();
	}
}
