/*
 * Stand-in server routes of the keyword page and the reader on the main API host: search results with their
 * channels, recommended companies, Q&A questions, an article's detail, counts and page, short links,
 * favourites and ups; the plaza hot events on cms.example; images on img.example. Data: the srp_* keys,
 * plus what was posted (news_added, favorites, ups, short_urls; the comments that ReaderApi keeps).
 */
package com.veldania.souyue.server;

import static com.veldania.souyue.server.StubServer.*;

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
			JsonObject kw = keyword(s, r.param("keyword", ""), r.param("srpId", "")), body = new JsonObject();
			body.add("list", page(filter(s.array("srp_ads"), o -> kw != null && str(kw, "srpId").equals(str(o, "srpId"))),
					r.intParam("start", 0), PAGE));
			return ok(body);
		});
		s.route(HOST + "/wenda/ask.groovy", r -> ask(s, r));
		s.route(HOST + "/webdata/news.detail.groovy", r -> newsDetail(s, r));
		s.route(HOST + "/webdata/news.count.groovy", r -> {
			JsonObject u = s.user(r), n = record(s, r.param("url", ""), 0), body = new JsonObject();
			String url = r.param("url", "");
			body.addProperty("newsId", n == null ? 0 : n.get("id").getAsLong());
			body.addProperty("commentsCount", filter(s.array("comments"), o -> url.equals(str(o, "url"))).size());
			body.addProperty("hasUp", marked(s, "ups", u, url) != null);
			body.addProperty("hasFavorited", marked(s, "favorites", u, url) != null);
			return ok(body);
		});
		s.route(HOST + "/webdata/urlContent.groovy", r -> readerPage(s, r));
		s.route(HOST + "/webdata/srp.web.groovy", r -> webChannel(s, r));
		// a short link: the url's place in short_urls
		s.route(HOST + "/webdata/short.url.groovy", r -> {
			String url = r.param("url", "");
			if (url.isEmpty())
				throw new Fail(700, "缺少链接");
			JsonArray all = s.array("short_urls");
			if (!all.contains(new JsonPrimitive(url)))
				all.add(url);
			return ok(new JsonPrimitive("http://" + HOST + "/s.groovy?c=" + (all.asList().indexOf(new JsonPrimitive(url)) + 1)));
		});
		s.route(HOST + "/s.groovy", r -> {
			JsonArray all = s.array("short_urls");
			int c = r.intParam("c", 0);
			if (c < 1 || c > all.size())
				throw new HttpError(404, "no such link");
			String url = text(all.get(c - 1).getAsString());
			return "<html><body><a href=\"" + url + "\">" + url + "</a></body></html>";
		});
		s.route(HOST + "/favorite/add.groovy", r -> mark(s, r, "favorites", "已经收藏过了"));
		s.route(HOST + "/favorite/delete.groovy", r -> {
			JsonObject fav = marked(s, "favorites", s.user(r), r.param("url", ""));
			if (fav == null)
				throw new Fail(700, "没有收藏这篇文章");
			s.array("favorites").remove(fav);
			return ok(JsonNull.INSTANCE);
		});
		s.route(HOST + "/news/up.groovy", r -> mark(s, r, "ups", "已经顶过了"));
		s.route("cms.example/api/hotevents.ashx", r -> {
			JsonObject kw = keyword(s, r.param("keyword", ""), r.param("srpId", "")), body = new JsonObject();
			if (kw == null)
				throw new Fail(700, "没有这个热点");
			body.addProperty("keyword", str(kw, "keyword"));
			body.addProperty("srpId", str(kw, "srpId"));
			pageInto(body, news(s, str(kw, "srpId"), false), r.intParam("start", 0));
			return ok(body);
		});
		s.route("img.example/*", r -> png(r.path));
	}

	/** The keyword page entry with this srpId, else with this keyword; null when there is none. */
	static JsonObject keyword(StubServer s, String keyword, String srpId) {
		JsonObject kw = first(s.array("srp_keywords"), o -> !srpId.isEmpty() && srpId.equals(str(o, "srpId")));
		return kw != null ? kw : first(s.array("srp_keywords"), o -> !keyword.isEmpty() && keyword.equals(str(o, "keyword")));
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

	/** The articles as list rows: without their text. */
	static JsonArray rows(JsonArray all) {
		for (JsonElement e : all) {
			e.getAsJsonObject().remove("content");
			e.getAsJsonObject().remove("digest");
		}
		return all;
	}

	/** The keyword's news, newest first as seeded; only the digest ones when asked. */
	static JsonArray news(StubServer s, String srpId, boolean digest) {
		return rows(filter(s.array("srp_news"), n -> srpId.equals(str(n, "srpId")) && (!digest || str(n, "digest").equals("true"))));
	}

	static void pageInto(JsonObject body, JsonArray all, int start) {
		body.add("items", page(all, start, PAGE));
		body.addProperty("hasMore", start + PAGE < all.size());
	}

	static JsonObject searchResult(StubServer s, Request r) {
		int start = r.intParam("start", 0);
		String word = r.param("keyword", ""), title = r.param("title", "");
		JsonObject kw = keyword(s, word, r.param("srpId", "")), body = new JsonObject();
		if (kw == null) { // no keyword page: a plain search of the news
			body.addProperty("version", 2);
			body.addProperty("keyword", word);
			body.addProperty("srpId", r.param("srpId", ""));
			body.addProperty("title", word);
			pageInto(body, rows(filter(s.array("srp_news"), o -> !word.isEmpty() && (str(o, "title") + str(o, "description"))
					.contains(word))), start);
			return ok(body);
		}
		JsonArray channels = kw.getAsJsonArray("channels");
		JsonObject ch = title.isEmpty() ? channels.get(0).getAsJsonObject() : first(channels, o -> title.equals(str(o, "title")));
		if (ch == null)
			throw new Fail(700, "没有这个频道");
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
		} else if ("有问必答".equals(category)) { // newest first
			items = filter(s.array("srp_questions"), o -> srpId.equals(str(o, "srpId")));
			java.util.Collections.reverse(items.asList());
		} else if ("微博搜索".equals(category)) {
			if (start == 0)
				for (String k : new String[] { "boZhu", "newWeiBo", "hotTopics" })
					body.add(k, ch.get(k));
			pageInto(body, ch.getAsJsonArray("weibo"), start);
			body.add("weibo", body.remove("items"));
			body.add("items", new JsonArray());
			return ok(body);
		}
		pageInto(body, items, start);
		return ok(body);
	}

	static JsonObject ask(StubServer s, Request r) {
		JsonObject u = s.user(r), kw = keyword(s, r.param("keyword", ""), r.param("srpId", ""));
		String content = r.param("content", "").trim();
		if (content.isEmpty())
			throw new Fail(700, "问题不能为空");
		if (kw == null)
			throw new Fail(700, "没有这个关键词");
		JsonArray qs = s.array("srp_questions");
		JsonObject q = new JsonObject(), user = new JsonObject();
		int id = qs.size() + 1;
		q.addProperty("id", id);
		q.addProperty("srpId", str(kw, "srpId"));
		q.addProperty("md5", "q-" + id);
		q.addProperty("kid", str(kw, "kid"));
		q.addProperty("description", content);
		user.addProperty("name", r.param("name", str(u, "name")));
		user.addProperty("image", str(u, "image"));
		q.add("user", user);
		q.addProperty("date", String.valueOf(System.currentTimeMillis()));
		q.addProperty("answerCount", 0);
		q.addProperty("sameAskCount", 0);
		qs.add(q);
		return ok(new JsonPrimitive(id));
	}

	/** The stored article (seeded or saved by a favourite/up) with this url or id. */
	static JsonObject record(StubServer s, String url, long id) {
		for (String key : new String[] { "srp_news", "news_added" }) {
			JsonObject n = first(s.array(key), o -> url != null && url.equals(str(o, "url")) || id > 0 && id == o.get("id").getAsLong());
			if (n != null)
				return n;
		}
		return null;
	}

	/** The article at url: a stored one, or an item of some keyword's channel; null when unknown. */
	static JsonObject article(StubServer s, String url) {
		JsonObject n = record(s, url, 0);
		for (JsonElement k : s.array("srp_keywords"))
			for (JsonElement c : k.getAsJsonObject().getAsJsonArray("channels"))
				if (n == null && c.getAsJsonObject().has("items")) {
					n = first(c.getAsJsonObject().getAsJsonArray("items"), o -> url.equals(str(o, "url")));
					if (n != null) {
						n = n.deepCopy();
						n.addProperty("srpId", str(k.getAsJsonObject(), "srpId"));
					}
				}
		return n;
	}

	static JsonObject newsDetail(StubServer s, Request r) {
		String url = r.param("url", "");
		JsonObject n = url.isEmpty() ? first(s.array("srp_news"), o -> r.param("pushId", "-").equals(str(o, "pushId"))) : article(s, url);
		if (n == null && url.isEmpty())
			throw new Fail(700, "文章不存在");
		String srpId = n != null ? str(n, "srpId") : r.param("srpId", "");
		JsonObject kw = keyword(s, r.param("keyword", ""), srpId), body = new JsonObject();
		body.addProperty("title", n == null ? "" : str(n, "title"));
		body.addProperty("urlOrig", n == null ? url : str(n, "url"));
		body.addProperty("srpId", srpId);
		body.add("nav", kw == null ? new JsonArray() : navs(kw));
		return ok(body);
	}

	static JsonObject marked(StubServer s, String key, JsonObject user, String url) {
		return first(s.array(key), o -> user.get("userId").equals(o.get("userId")) && url.equals(str(o, "url")));
	}

	/**
	 * A favourite or an up (key) by the user of the article with newsId, or of the article described by the
	 * other params (saved as a new record when unknown). Answers the article's id.
	 */
	static JsonObject mark(StubServer s, Request r, String key, String twice) {
		JsonObject u = s.user(r);
		long id = r.intParam("newsId", 0);
		JsonObject n = record(s, id > 0 ? null : r.param("url", ""), id);
		if (n == null && id > 0)
			throw new Fail(700, "文章不存在");
		if (n == null) {
			if (r.param("url", "").isEmpty())
				throw new Fail(700, "缺少文章链接");
			JsonArray added = s.array("news_added");
			n = new JsonObject();
			n.addProperty("id", 1000 + added.size() + 1);
			for (String k : new String[] { "url", "title", "image", "description", "date", "source", "keyword", "srpId" })
				n.addProperty(k, r.param(k, ""));
			added.add(n);
		}
		if (marked(s, key, u, str(n, "url")) != null)
			throw new Fail(700, twice);
		JsonObject m = new JsonObject();
		m.add("userId", u.get("userId"));
		m.add("newsId", n.get("id"));
		m.addProperty("url", str(n, "url"));
		s.array(key).add(m);
		return ok(n.get("id"));
	}

	/** Each image as a link to the gallery; answers (when there are some) their list for the page's JS bridge. */
	static String images(StringBuilder b, JsonArray imgs) {
		StringBuilder all = new StringBuilder();
		for (int i = 0; i < imgs.size(); i++) {
			b.append("<a href=\"showimage://").append(i).append("\"><img src=\"").append(text(imgs.get(i).getAsString())).append("\"/></a>");
			all.append(' ').append(imgs.get(i).getAsString());
		}
		return all.length() == 0 ? "" : "<script>JavascriptInterface.setImages('" + all.toString().trim() + "');</script>";
	}

	/** The reader's page of an article: title, source, images (when hasPic=1) and text. */
	static String readerPage(StubServer s, Request r) {
		String url = r.param("url", "");
		JsonObject n = article(s, url);
		if (n == null) // not extractable: the reader opens the original page
			return "<html><body><a href=\"" + text(url) + "#extractnone\">" + text(url) + "</a></body></html>";
		StringBuilder b = new StringBuilder("<html><head><title>").append(text(str(n, "title")))
				.append("</title></head><body style=\"font-size:").append(r.intParam("fontSize", 16)).append("px\"><h1>")
				.append(text(str(n, "title"))).append("</h1><p>").append(text(str(n, "source"))).append("</p>");
		String script = "1".equals(r.param("hasPic")) && n.has("image") && n.get("image").isJsonArray() ? images(b, n.getAsJsonArray("image")) : "";
		b.append("<p>").append(text(n.has("content") ? str(n, "content") : str(n, "description"))).append("</p>");
		return b.append(script).append("</body></html>").toString();
	}

	/**
	 * A web channel's page: "web" lists the keyword's news as links that open the reader through the JS
	 * bridge (and asks a guest to log in); "图片搜索" shows the images of the keyword's news.
	 */
	static String webChannel(StubServer s, Request r) {
		JsonObject kw = keyword(s, "", r.param("srpId", ""));
		if (kw == null)
			throw new HttpError(404, "no such keyword");
		String title = r.param("title", "");
		StringBuilder b = new StringBuilder("<html><head><title>").append(text(title)).append("</title></head><body>");
		JsonObject ch = first(kw.getAsJsonArray("channels"), o -> title.equals(str(o, "title")));
		if (ch != null && "图片搜索".equals(str(ch, "category"))) {
			JsonArray imgs = new JsonArray();
			for (JsonElement e : news(s, str(kw, "srpId"), false))
				if (e.getAsJsonObject().has("image"))
					imgs.addAll(e.getAsJsonObject().getAsJsonArray("image"));
			b.append(images(b, imgs));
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
