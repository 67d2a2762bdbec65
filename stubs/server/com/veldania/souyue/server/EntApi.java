/*
 * Stand-in server routes of the enterprise part: ent.example/ent/rest?m=<method>&p=<Base64 JSON> (bare JSON
 * answers; bad input gets an HTTP error status), the ent HTML pages (home page, desc pages, the square on
 * m.ent.example), images on img.ent.example and the user profiles on the main API host. Data: the ent_* keys.
 */
package com.veldania.souyue.server;

import static com.veldania.souyue.server.StubServer.*;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.Base64;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Map;
import java.util.function.Function;

class EntApi {
	static void register(StubServer s) {
		Map<String, Function<JsonObject, JsonElement>> m = new HashMap<>();
		m.put("entinfo.get", p -> mall(s, p).deepCopy());
		m.put("category.list", p -> categoryList(s, p));
		// goods of the mall in cate_id and its sub-levels (0 or absent: all)
		m.put("goods.list", p -> {
			long mall = mallId(p), cate = num(p, "cate_id", 0);
			return page(filter(s.array("ent_goods"), o -> is(o, "mall_id", mall) && (cate <= 0 || inCate(s, o, cate))), p);
		});
		m.put("goods.get", p -> find(s, "ent_goods", "gd_id", p));
		m.put("mendian.list", p -> menDianList(s, p));
		m.put("mendian.get", p -> menDian(s, p));
		m.put("comment.post", p -> commentPost(s, p));
		m.put("mallRest.getStatistic", p -> commentCount(s, "mall_id", mallId(p)));
		m.put("comment.getStatistic4SyUser", p -> commentCount(s, "sy_user_id", userId(p)));
		m.put("comment.list", p -> commentList(s, p, "mall_id", mallId(p)));
		m.put("comment.list4SyUser", p -> commentList(s, p, "sy_user_id", userId(p)));
		m.put("card.add", p -> cardAdd(s, p));
		// the user's cards, none new
		m.put("card.list", p -> {
			JsonArray out = filter(s.array("ent_cards"), o -> is(o, "sy_user_id", userId(p)));
			for (JsonElement e : out) {
				e.getAsJsonObject().add("card_set", byId(s, "ent_malls", "mall_id", e.getAsJsonObject().get("mall_id").getAsLong()).get("card_set"));
				e.getAsJsonObject().addProperty("is_new", false);
			}
			return page(out, p);
		});
		m.put("entinfo.getBySrpWord", p -> {
			JsonObject o = first(s.array("ent_malls"), e -> str(e, "srp_word").equals(str(p, "srp_word")));
			if (o == null)
				throw new HttpError(404, "no mall for srp_word");
			return o.deepCopy();
		});
		m.put("comment.isSyUserCommented", p -> {
			int n = filter(s.array("ent_comments"), o -> is(o, "mall_id", mallId(p)) && is(o, "sy_user_id", userId(p))).size();
			JsonObject o = new JsonObject();
			o.addProperty("commented", n > 0);
			o.addProperty("count", n);
			return o;
		});
		// adds or renames the user's ent profile
		m.put("user.add", p -> {
			long user = userId(p);
			JsonObject o = profile(s, user);
			o.addProperty("is_new", !o.has("name"));
			String name = str(p, "sy_user_name").isEmpty() ? str(p, "name") : str(p, "sy_user_name");
			o.addProperty("name", name);
			o.addProperty("image", str(p, "image"));
			JsonObject out = o.deepCopy();
			o.remove("is_new");
			return out;
		});
		m.put("newscate.catelist", p -> filter(s.array("ent_news_cates"), o -> is(o, "mall_id", mallId(p))));
		// news of the mall in cate_id (0 or absent: all), newest first
		m.put("news.list", p -> {
			long mall = mallId(p), cate = num(p, "cate_id", 0);
			return page(newest(filter(s.array("ent_news"), o -> is(o, "mall_id", mall) && (cate <= 0 || is(o, "cate_id", cate))), "create_time"), p);
		});
		m.put("news.get", p -> find(s, "ent_news", "news_id", p));
		// pushes of the mall, by type and state when given; history=1: only those already published
		m.put("sypush.list", p -> {
			long mall = mallId(p), type = num(p, "type", 0), state = num(p, "state", -1), now = System.currentTimeMillis();
			boolean history = num(p, "history", 0) == 1;
			return page(newest(filter(s.array("ent_pushes"), o -> is(o, "mall_id", mall) && (type <= 0 || is(o, "type", type))
					&& (state < 0 || is(o, "state", state)) && (!history || o.get("audit_time").getAsLong() <= now)), "audit_time"), p);
		});
		s.route("ent.example/ent/rest", r -> {
			Function<JsonObject, JsonElement> f = m.get(r.param("m", ""));
			if (f == null)
				throw new HttpError(400, "unknown method: " + r.param("m"));
			return f.apply(decode(r.param("p")));
		});
		// ids: comma-separated user ids; the known ones, each once, in the order asked
		s.route(MainApi.HOST + "/user/profiles.groovy", r -> {
			JsonArray out = new JsonArray();
			Arrays.stream(r.param("ids", "").split(",")).map(String::trim).distinct().forEach(id -> {
				JsonObject o = first(s.array("ent_profiles"), e -> str(e, "userId").equals(id));
				if (o != null)
					out.add(o.deepCopy());
			});
			return out;
		});
		s.route("ent.example/ent/homepage/index", r -> homePage(s, r.intParam("mall_id", 0), "1".equals(r.param("isWifi"))));
		s.route("ent.example/ent/desc/entinfo", r -> {
			JsonObject o = byId(s, "ent_malls", "mall_id", r.intParam("id", 0));
			return html(str(o, "company_name"), text(str(o, "description")) + "<p>" + text(str(o, "company_address")) + "</p>");
		});
		s.route("ent.example/ent/desc/mendian", r -> desc(s, "ent_mendians", "mendian_id", r, "name", "desc"));
		s.route("ent.example/ent/desc/news", r -> desc(s, "ent_news", "news_id", r, "title", "content"));
		s.route("ent.example/ent/desc/bulletin", r -> desc(s, "ent_pushes", "push_id", r, "title", "content"));
		s.route("ent.example/ent/desc/goods", r -> desc(s, "ent_goods", "gd_id", r, "gd_name", "intro"));
		// the enterprise square: every mall, each link opening its mini-site through the bridge
		s.route("m.ent.example/sycompany/index.aspx", r -> {
			StringBuilder b = new StringBuilder("<ul>");
			for (JsonElement e : s.array("ent_malls"))
				b.append(link("redirectEnt(" + e.getAsJsonObject().get("mall_id") + "," + js(str(e.getAsJsonObject(), "srp_word")) + ")",
						str(e.getAsJsonObject(), "company_name")));
			return html("企业广场", b + "</ul>" + LOADED);
		});
		s.route("img.ent.example/*", r -> png(r.path));
	}

	// ---- rest parameters

	/** p: Base64 (line breaks allowed) of a JSON object; anything else is a 400. */
	static JsonObject decode(String p) {
		if (p == null)
			throw new HttpError(400, "missing p");
		try {
			return JsonParser.parseString(new String(Base64.getDecoder().decode(p.replaceAll("\\s", "")), StandardCharsets.UTF_8))
					.getAsJsonObject();
		} catch (RuntimeException e) {
			throw new HttpError(400, "p is not Base64 of a JSON object");
		}
	}

	static long num(JsonObject o, String k, long def) {
		return (long) dbl(o, k, def);
	}

	static double dbl(JsonObject o, String k, double def) {
		try {
			return o.has(k) && !o.get(k).isJsonNull() ? Double.parseDouble(o.get(k).getAsString().trim()) : def;
		} catch (RuntimeException ex) {
			throw new HttpError(400, "bad " + k);
		}
	}

	static long need(JsonObject p, String k) {
		long v = num(p, k, 0);
		if (v <= 0)
			throw new HttpError(400, "missing " + k);
		return v;
	}

	static long mallId(JsonObject p) {
		return need(p, "mall_id");
	}

	static long userId(JsonObject p) {
		return need(p, "sy_user_id");
	}

	// ---- data helpers

	static boolean is(JsonObject o, String k, long v) {
		return o.has(k) && o.get(k).getAsLong() == v;
	}

	/** The items, newest (highest k) first. */
	static JsonArray newest(JsonArray all, String k) {
		all.asList().sort(Comparator.comparingLong(e -> -e.getAsJsonObject().get(k).getAsLong()));
		return all;
	}

	/** The page pno (from 1) of psize items (default 10). */
	static JsonArray page(JsonArray all, JsonObject p) {
		long pno = Math.max(num(p, "pno", 1), 1), psize = num(p, "psize", 10);
		psize = psize > 0 ? psize : 10;
		return StubServer.page(all, (int) ((pno - 1) * psize), (int) psize);
	}

	static JsonObject byId(StubServer s, String array, String key, long id) {
		JsonObject o = first(s.array(array), e -> is(e, key, id));
		if (o == null)
			throw new HttpError(404, "no such " + key + ": " + id);
		return o;
	}

	/** The mall's item whose key is p's. */
	static JsonObject find(StubServer s, String array, String key, JsonObject p) {
		JsonObject o = byId(s, array, key, num(p, key, 0));
		if (!is(o, "mall_id", mallId(p)))
			throw new HttpError(404, "no such " + key + " in mall " + mallId(p));
		return o.deepCopy();
	}

	static JsonObject mall(StubServer s, JsonObject p) {
		return byId(s, "ent_malls", "mall_id", mallId(p));
	}

	// ---- methods

	/** Children of parent_id (0: top level), each with has_child 1/0 and its goods_count (sub-levels included). */
	static JsonElement categoryList(StubServer s, JsonObject p) {
		long mall = mallId(p), parent = num(p, "parent_id", 0);
		JsonArray out = filter(s.array("ent_categories"), o -> is(o, "mall_id", mall) && is(o, "parent_id", parent));
		for (JsonElement e : out) {
			long id = e.getAsJsonObject().get("cate_id").getAsLong();
			e.getAsJsonObject().addProperty("has_child", first(s.array("ent_categories"), o -> is(o, "parent_id", id)) != null ? 1 : 0);
			e.getAsJsonObject().addProperty("goods_count", filter(s.array("ent_goods"), o -> inCate(s, o, id)).size());
		}
		return out;
	}

	/** Whether the goods are in category cate or one of its sub-levels. */
	static boolean inCate(StubServer s, JsonObject goods, long cate) {
		long c = goods.get("cate_id").getAsLong();
		for (int depth = 0; c > 0 && depth < 10; depth++) {
			if (c == cate)
				return true;
			long id = c;
			JsonObject cat = first(s.array("ent_categories"), o -> is(o, "cate_id", id));
			c = cat == null ? 0 : cat.get("parent_id").getAsLong();
		}
		return false;
	}

	/** Stores of the mall, nearest first with distance in metres; lat = lng = 0 means no location: seed order, no distance. */
	static JsonElement menDianList(StubServer s, JsonObject p) {
		long mall = mallId(p);
		double lat = Math.toRadians(dbl(p, "lat", 0)), lng = Math.toRadians(dbl(p, "lng", 0));
		JsonArray all = filter(s.array("ent_mendians"), o -> is(o, "mall_id", mall));
		if (lat != 0 || lng != 0) {
			for (JsonElement e : all) {
				JsonObject o = e.getAsJsonObject();
				double lat2 = Math.toRadians(o.get("lat").getAsDouble()), dLng = Math.toRadians(o.get("lng").getAsDouble()) - lng;
				double a = Math.pow(Math.sin((lat2 - lat) / 2), 2) + Math.cos(lat) * Math.cos(lat2) * Math.pow(Math.sin(dLng / 2), 2);
				o.addProperty("distance", Math.round(2 * 6371000 * Math.asin(Math.sqrt(a))));
			}
			all.asList().sort(Comparator.comparingLong(e -> e.getAsJsonObject().get("distance").getAsLong()));
		}
		return page(all, p);
	}

	/** A store of the mall; mendian_id 0 is the mall's own head store, made from the company. */
	static JsonElement menDian(StubServer s, JsonObject p) {
		if (num(p, "mendian_id", 0) != 0)
			return find(s, "ent_mendians", "mendian_id", p);
		JsonObject m = mall(s, p), o = new JsonObject();
		o.addProperty("mendian_id", 0);
		String[] to = { "mall_id", "name", "address", "phone", "lat", "lng", "img" },
				from = { "mall_id", "company_name", "company_address", "company_phone", "lat", "lng", "company_logo" };
		for (int i = 0; i < to.length; i++)
			o.add(to[i], m.get(from[i]));
		return o;
	}

	static JsonElement commentPost(StubServer s, JsonObject p) {
		JsonObject m = mall(s, p), c = new JsonObject();
		long user = userId(p);
		String content = str(p, "content").trim(), name = str(p, "sy_user_name");
		double score = dbl(p, "score_level", 0);
		if (content.isEmpty())
			throw new HttpError(400, "empty content");
		if (score < 1 || score > 5)
			throw new HttpError(400, "score_level must be 1..5");
		JsonArray all = s.array("ent_comments");
		c.addProperty("comment_id", nextId(all, "comment_id", 1));
		c.add("mall_id", m.get("mall_id"));
		c.add("mall_name", m.get("company_name"));
		c.addProperty("sy_user_id", user);
		c.addProperty("sy_user_name", name);
		c.addProperty("score_level", score);
		c.addProperty("type", score >= 4 ? 1 : score >= 2 ? 3 : 2); // good 4-5, medium 2-3.x, bad below 2
		c.addProperty("content", content);
		c.addProperty("create_time", nextId(all, "create_time", System.currentTimeMillis()));
		all.add(c);
		// the poster's profile, for the names in the comment lists
		JsonObject o = profile(s, user);
		if (!name.isEmpty() || !o.has("name"))
			o.addProperty("name", name);
		return c.deepCopy();
	}

	/** The user's ent profile, added (without a name yet) when there is none. */
	static JsonObject profile(StubServer s, long user) {
		JsonObject o = first(s.array("ent_profiles"), e -> is(e, "userId", user));
		if (o == null) {
			s.array("ent_profiles").add(o = new JsonObject());
			o.addProperty("userId", user);
		}
		return o;
	}

	static JsonElement commentCount(StubServer s, String key, long id) {
		int[] n = new int[4];
		for (JsonElement e : filter(s.array("ent_comments"), o -> is(o, key, id)))
			n[e.getAsJsonObject().get("type").getAsInt()]++;
		JsonObject o = new JsonObject();
		o.addProperty("goodCount", n[1]);
		o.addProperty("normalCount", n[3]);
		o.addProperty("badCount", n[2]);
		o.addProperty("totalCount", n[1] + n[2] + n[3]);
		return o;
	}

	/** Comments with key = id, of type 1 good / 2 bad / 3 medium (0 or absent: all), newest first. */
	static JsonElement commentList(StubServer s, JsonObject p, String key, long id) {
		long type = num(p, "type", 0);
		return page(newest(filter(s.array("ent_comments"), o -> is(o, key, id) && (type <= 0 || is(o, "type", type))), "create_time"), p);
	}

	/** The user's card of the mall, issued on the first call (is_new true only then). */
	static JsonElement cardAdd(StubServer s, JsonObject p) {
		JsonObject m = mall(s, p);
		long mall = m.get("mall_id").getAsLong(), user = userId(p);
		JsonArray all = s.array("ent_cards");
		JsonObject c = first(all, o -> is(o, "mall_id", mall) && is(o, "sy_user_id", user));
		boolean isNew = c == null;
		if (isNew) {
			c = new JsonObject();
			c.addProperty("card_id", nextId(all, "card_id", 1));
			all.add(c);
			c.addProperty("card_no", String.format("%04d%09d", mall, user));
			c.addProperty("mall_id", mall);
			c.addProperty("sy_user_id", user);
			c.add("company_name", m.get("company_name"));
			c.add("company_logo", m.get("company_logo"));
			c.addProperty("create_time", System.currentTimeMillis());
		}
		c = c.deepCopy();
		c.add("card_set", m.get("card_set"));
		c.addProperty("is_new", isNew);
		return c;
	}

	// ---- pages

	static final String LOADED = "<script>if (window.ent) ent.loadingFinished();</script>";

	/** A string literal for a javascript: link inside an attribute. */
	static String js(String s) {
		return "'" + text(s.replace("\\", "\\\\").replace("'", "\\'")) + "'";
	}

	static String html(String title, String body) {
		return "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>" + text(title) + "</title></head><body><h1>"
				+ text(title) + "</h1>" + body + "</body></html>";
	}

	static String desc(StubServer s, String array, String key, Request r, String title, String body) {
		JsonObject o = byId(s, array, key, r.intParam("id", r.intParam(key, 0)));
		return html(str(o, title), "<div>" + text(str(o, body)) + "</div>");
	}

	/** A list row whose link calls the app's "ent" bridge. */
	static String link(String call, String label) {
		return "<li><a href=\"javascript:ent." + call + "\">" + text(label) + "</a></li>";
	}

	/** The mall's home page. */
	static String homePage(StubServer s, long mallId, boolean images) {
		JsonObject m = byId(s, "ent_malls", "mall_id", mallId), n = commentCount(s, "mall_id", mallId).getAsJsonObject();
		StringBuilder b = new StringBuilder();
		if (images)
			b.append("<img src=\"").append(text(str(m, "company_logo"))).append("\"/>");
		b.append("<p>").append(text(str(m, "description"))).append("</p><ul>");
		if (!str(m, "company_phone").isEmpty())
			b.append(link("callTelephone(" + js(str(m, "company_phone")) + ")", "电话：" + str(m, "company_phone")));
		b.append(link("mapLocation(" + js(str(m, "company_address")) + "," + m.get("lng") + "," + m.get("lat") + ")",
				"地址：" + str(m, "company_address")));
		if (m.get("card_set").getAsInt() == 1)
			b.append(link("subscribe()", "领取会员卡"));
		b.append("</ul><h2>商品分类</h2><ul>");
		for (JsonElement e : filter(s.array("ent_categories"), o -> is(o, "mall_id", mallId) && is(o, "parent_id", 0)))
			b.append(link("redirectGoodsCate(" + e.getAsJsonObject().get("cate_id") + "," + js(str(e.getAsJsonObject(), "cate_name")) + ")",
					str(e.getAsJsonObject(), "cate_name")));
		b.append("</ul><h2>推荐商品</h2><ul>");
		for (JsonElement e : StubServer.page(filter(s.array("ent_goods"), o -> is(o, "mall_id", mallId)), 0, 4))
			b.append(link("redirectProduct(" + e.getAsJsonObject().get("gd_id") + ")", str(e.getAsJsonObject(), "gd_name")));
		b.append("</ul><h2>企业新闻</h2><ul>");
		for (JsonElement e : filter(s.array("ent_news_cates"), o -> is(o, "mall_id", mallId)))
			b.append(link("redirectNewsCate(" + e.getAsJsonObject().get("cate_id") + ")", str(e.getAsJsonObject(), "cate_name")));
		for (JsonElement e : StubServer.page(newest(filter(s.array("ent_news"), o -> is(o, "mall_id", mallId)), "create_time"), 0, 3))
			b.append(link("redirectNews(" + e.getAsJsonObject().get("news_id") + ")", str(e.getAsJsonObject(), "title")));
		return html(str(m, "company_name"), b.append("</ul><h2>评论</h2><ul>")
				.append(link("redirectCommentList(1)", "好评(" + n.get("goodCount") + ")"))
				.append(link("redirectCommentList(3)", "中评(" + n.get("normalCount") + ")"))
				.append(link("redirectCommentList(2)", "差评(" + n.get("badCount") + ")")).append("</ul>" + LOADED).toString());
	}
}
