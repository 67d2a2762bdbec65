/*
 * Stand-in server routes of the enterprise part: ent.example/ent/rest?m=<method>&p=<Base64 JSON>
 * (answers are bare JSON objects/arrays, errors are HTTP error statuses), the ent HTML pages
 * (home page, desc pages, the square on m.ent.example), images on img.ent.example and the user
 * profiles on the main API host. Data: the ent_* keys of data.json.
 */
package com.veldania.souyue.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.ByteArrayOutputStream;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Predicate;
import java.util.zip.CRC32;
import java.util.zip.Deflater;

class EntApi {
	interface Method {
		JsonElement call(StubServer s, JsonObject p);
	}

	static final Map<String, Method> METHODS = new HashMap<>();

	static {
		METHODS.put("entinfo.get", (s, p) -> mall(s, p).deepCopy());
		METHODS.put("entinfo.getBySrpWord", EntApi::mallBySrpWord);
		METHODS.put("category.list", EntApi::categoryList);
		METHODS.put("goods.list", EntApi::goodsList);
		METHODS.put("goods.get", (s, p) -> find(s, "ent_goods", "gd_id", num(p, "gd_id", 0), mallId(p)));
		METHODS.put("mendian.list", EntApi::menDianList);
		METHODS.put("mendian.get", EntApi::menDian);
		METHODS.put("comment.post", EntApi::commentPost);
		METHODS.put("mallRest.getStatistic", (s, p) -> commentCount(s, "mall_id", mallId(p)));
		METHODS.put("comment.getStatistic4SyUser", (s, p) -> commentCount(s, "sy_user_id", userId(p)));
		METHODS.put("comment.list", (s, p) -> commentList(s, p, "mall_id", mallId(p)));
		METHODS.put("comment.list4SyUser", (s, p) -> commentList(s, p, "sy_user_id", userId(p)));
		METHODS.put("comment.isSyUserCommented", EntApi::isCommented);
		METHODS.put("card.add", EntApi::cardAdd);
		METHODS.put("card.list", EntApi::cardList);
		METHODS.put("newscate.catelist", (s, p) -> filter(s.array("ent_news_cates"), o -> is(o, "mall_id", mallId(p))));
		METHODS.put("news.list", EntApi::newsList);
		METHODS.put("news.get", (s, p) -> find(s, "ent_news", "news_id", num(p, "news_id", 0), mallId(p)));
		METHODS.put("sypush.list", EntApi::pushList);
		METHODS.put("user.add", EntApi::userAdd);
	}

	static void register(StubServer s) {
		s.route("ent.example/ent/rest", r -> {
			Method m = METHODS.get(r.param("m", ""));
			if (m == null)
				throw new StubServer.HttpError(400, "unknown method: " + r.param("m"));
			return m.call(s, decode(r.param("p")));
		});
		s.route(MainApi.HOST + "/user/profiles.groovy", r -> profiles(s, r.param("ids", "")));
		s.route("ent.example/ent/homepage/index", r -> homePage(s, r.intParam("mall_id", 0), "1".equals(r.param("isWifi"))));
		s.route("ent.example/ent/desc/entinfo", r -> {
			JsonObject m = byId(s, "ent_malls", "mall_id", r.intParam("id", 0));
			return html(str(m, "company_name"), text(str(m, "description")) + "<p>" + text(str(m, "company_address")) + "</p>");
		});
		s.route("ent.example/ent/desc/mendian", r -> desc(s, "ent_mendians", "mendian_id", r, "name", "desc"));
		s.route("ent.example/ent/desc/news", r -> desc(s, "ent_news", "news_id", r, "title", "content"));
		s.route("ent.example/ent/desc/bulletin", r -> desc(s, "ent_pushes", "push_id", r, "title", "content"));
		s.route("ent.example/ent/desc/goods", r -> desc(s, "ent_goods", "gd_id", r, "gd_name", "intro"));
		s.route("m.ent.example/sycompany/index.aspx", r -> square(s));
		s.route("img.ent.example/*", r -> png(r.path));
	}

	// ---- rest parameters

	/** p: Base64 (line breaks allowed) of a JSON object; anything else is a 400. */
	static JsonObject decode(String p) {
		if (p == null)
			throw new StubServer.HttpError(400, "missing p");
		byte[] bytes;
		try {
			bytes = java.util.Base64.getDecoder().decode(p.replaceAll("\\s", ""));
		} catch (IllegalArgumentException e) {
			throw new StubServer.HttpError(400, "p is not Base64");
		}
		try {
			JsonElement json = JsonParser.parseString(new String(bytes, StandardCharsets.UTF_8));
			if (json.isJsonObject())
				return json.getAsJsonObject();
		} catch (RuntimeException ignored) {
		}
		throw new StubServer.HttpError(400, "p is not a JSON object");
	}

	static long num(JsonObject o, String k, long def) {
		return (long) dbl(o, k, def);
	}

	static double dbl(JsonObject o, String k, double def) {
		JsonElement e = o.get(k);
		if (e == null || e.isJsonNull())
			return def;
		try {
			return Double.parseDouble(e.getAsString().trim());
		} catch (RuntimeException ex) {
			throw new StubServer.HttpError(400, "bad " + k);
		}
	}

	static String str(JsonObject o, String k) {
		JsonElement e = o.get(k);
		return e == null || e.isJsonNull() ? "" : e.getAsString();
	}

	static long need(JsonObject p, String k) {
		long v = num(p, k, 0);
		if (v <= 0)
			throw new StubServer.HttpError(400, "missing " + k);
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

	static JsonArray filter(JsonArray all, Predicate<JsonObject> keep) {
		JsonArray out = new JsonArray();
		for (JsonElement e : all)
			if (keep.test(e.getAsJsonObject()))
				out.add(e.deepCopy());
		return out;
	}

	static JsonArray sorted(JsonArray a, Comparator<JsonObject> c) {
		List<JsonObject> l = new ArrayList<>();
		for (JsonElement e : a)
			l.add(e.getAsJsonObject());
		l.sort(c);
		JsonArray out = new JsonArray();
		l.forEach(out::add);
		return out;
	}

	static Comparator<JsonObject> newest(String k) {
		return Comparator.comparingLong((JsonObject o) -> o.get(k).getAsLong()).reversed();
	}

	/** The page pno (from 1; 0 is taken as 1) of psize items. */
	static JsonArray page(JsonArray all, JsonObject p) {
		long pno = Math.max(num(p, "pno", 1), 1), psize = num(p, "psize", 10);
		if (psize <= 0)
			psize = 10;
		return StubServer.page(all, (int) ((pno - 1) * psize), (int) psize);
	}

	static JsonObject byId(StubServer s, String array, String key, long id) {
		for (JsonElement e : s.array(array))
			if (is(e.getAsJsonObject(), key, id))
				return e.getAsJsonObject();
		throw new StubServer.HttpError(404, "no such " + key + ": " + id);
	}

	/** One item of the mall by its id. */
	static JsonObject find(StubServer s, String array, String key, long id, long mallId) {
		JsonObject o = byId(s, array, key, id);
		if (!is(o, "mall_id", mallId))
			throw new StubServer.HttpError(404, "no such " + key + " in mall " + mallId);
		return o.deepCopy();
	}

	static JsonObject mall(StubServer s, JsonObject p) {
		return byId(s, "ent_malls", "mall_id", mallId(p));
	}

	static long nextId(JsonArray a, String key, long first) {
		long max = first - 1;
		for (JsonElement e : a)
			max = Math.max(max, e.getAsJsonObject().get(key).getAsLong());
		return max + 1;
	}

	// ---- methods

	static JsonElement mallBySrpWord(StubServer s, JsonObject p) {
		String word = str(p, "srp_word");
		for (JsonElement e : s.array("ent_malls"))
			if (str(e.getAsJsonObject(), "srp_word").equals(word))
				return e.deepCopy();
		throw new StubServer.HttpError(404, "no mall for srp_word: " + word);
	}

	/** Children of parent_id (0: top level), each with has_child 1/0 and its goods_count (sub-levels included). */
	static JsonElement categoryList(StubServer s, JsonObject p) {
		long mall = mallId(p), parent = num(p, "parent_id", 0);
		JsonArray out = filter(s.array("ent_categories"), o -> is(o, "mall_id", mall) && is(o, "parent_id", parent));
		for (JsonElement e : out) {
			JsonObject c = e.getAsJsonObject();
			long id = c.get("cate_id").getAsLong();
			c.addProperty("has_child", filter(s.array("ent_categories"), o -> is(o, "parent_id", id)).size() > 0 ? 1 : 0);
			c.addProperty("goods_count", filter(s.array("ent_goods"), o -> inCate(s, o, id)).size());
		}
		return out;
	}

	/** Whether the goods are in category cate or one of its sub-levels. */
	static boolean inCate(StubServer s, JsonObject goods, long cate) {
		long c = goods.get("cate_id").getAsLong();
		for (int depth = 0; c > 0 && depth < 10; depth++) {
			if (c == cate)
				return true;
			JsonObject cat = null;
			for (JsonElement e : s.array("ent_categories"))
				if (is(e.getAsJsonObject(), "cate_id", c))
					cat = e.getAsJsonObject();
			c = cat == null ? 0 : cat.get("parent_id").getAsLong();
		}
		return false;
	}

	/** Goods of the mall in cate_id and its sub-levels (cate_id 0 or absent: all), by gd_id. */
	static JsonElement goodsList(StubServer s, JsonObject p) {
		long mall = mallId(p), cate = num(p, "cate_id", 0);
		return page(filter(s.array("ent_goods"), o -> is(o, "mall_id", mall) && (cate <= 0 || inCate(s, o, cate))), p);
	}

	/** Stores of the mall, nearest first with distance in metres; lat = lng = 0 means no location: seed order, no distance. */
	static JsonElement menDianList(StubServer s, JsonObject p) {
		long mall = mallId(p);
		double lat = dbl(p, "lat", 0), lng = dbl(p, "lng", 0);
		JsonArray all = filter(s.array("ent_mendians"), o -> is(o, "mall_id", mall));
		if (lat != 0 || lng != 0) {
			for (JsonElement e : all) {
				JsonObject o = e.getAsJsonObject();
				o.addProperty("distance", Math.round(distance(lat, lng, o.get("lat").getAsDouble(), o.get("lng").getAsDouble())));
			}
			all = sorted(all, Comparator.comparingLong(o -> o.get("distance").getAsLong()));
		}
		return page(all, p);
	}

	static double distance(double lat1, double lng1, double lat2, double lng2) {
		double r = 6371000, dLat = Math.toRadians(lat2 - lat1), dLng = Math.toRadians(lng2 - lng1);
		double a = Math.pow(Math.sin(dLat / 2), 2)
				+ Math.cos(Math.toRadians(lat1)) * Math.cos(Math.toRadians(lat2)) * Math.pow(Math.sin(dLng / 2), 2);
		return 2 * r * Math.asin(Math.sqrt(a));
	}

	/** A store of the mall; mendian_id 0 is the mall's own head store, made from the company. */
	static JsonElement menDian(StubServer s, JsonObject p) {
		long id = num(p, "mendian_id", 0);
		if (id != 0)
			return find(s, "ent_mendians", "mendian_id", id, mallId(p));
		JsonObject m = mall(s, p), o = new JsonObject();
		o.addProperty("mendian_id", 0);
		o.add("mall_id", m.get("mall_id"));
		o.add("name", m.get("company_name"));
		o.add("address", m.get("company_address"));
		o.add("phone", m.get("company_phone"));
		o.add("lat", m.get("lat"));
		o.add("lng", m.get("lng"));
		o.add("img", m.get("company_logo"));
		return o;
	}

	/** Comment type from the score: 4-5 good (1), 2-3.x medium (3), below 2 bad (2). */
	static int type(double score) {
		return score >= 4 ? 1 : score >= 2 ? 3 : 2;
	}

	static JsonElement commentPost(StubServer s, JsonObject p) {
		JsonObject m = mall(s, p);
		long user = userId(p);
		String content = str(p, "content").trim();
		double score = dbl(p, "score_level", 0);
		if (content.isEmpty())
			throw new StubServer.HttpError(400, "empty content");
		if (score < 1 || score > 5)
			throw new StubServer.HttpError(400, "score_level must be 1..5");
		JsonArray all = s.array("ent_comments");
		JsonObject c = new JsonObject();
		c.addProperty("comment_id", nextId(all, "comment_id", 1));
		c.add("mall_id", m.get("mall_id"));
		c.add("mall_name", m.get("company_name"));
		c.addProperty("sy_user_id", user);
		c.addProperty("sy_user_name", str(p, "sy_user_name"));
		c.addProperty("score_level", score);
		c.addProperty("type", type(score));
		c.addProperty("content", content);
		c.addProperty("imgs", str(p, "imgs"));
		c.addProperty("s_imgs", str(p, "s_imgs"));
		c.addProperty("source", str(p, "source"));
		c.addProperty("create_time", Math.max(System.currentTimeMillis(), maxTime(all) + 1));
		all.add(c);
		profile(s, user, str(p, "sy_user_name"), null);
		return c.deepCopy();
	}

	static long maxTime(JsonArray comments) {
		long t = 0;
		for (JsonElement e : comments)
			t = Math.max(t, e.getAsJsonObject().get("create_time").getAsLong());
		return t;
	}

	static JsonElement commentCount(StubServer s, String key, long id) {
		int[] n = new int[4];
		for (JsonElement e : s.array("ent_comments"))
			if (is(e.getAsJsonObject(), key, id))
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
		return page(sorted(filter(s.array("ent_comments"), o -> is(o, key, id) && (type <= 0 || is(o, "type", type))),
				newest("create_time")), p);
	}

	static JsonElement isCommented(StubServer s, JsonObject p) {
		long mall = mallId(p), user = userId(p);
		int n = filter(s.array("ent_comments"), o -> is(o, "mall_id", mall) && is(o, "sy_user_id", user)).size();
		JsonObject o = new JsonObject();
		o.addProperty("commented", n > 0);
		o.addProperty("count", n);
		return o;
	}

	/** The user's card of the mall, issued on the first call (is_new true only then). */
	static JsonElement cardAdd(StubServer s, JsonObject p) {
		JsonObject m = mall(s, p);
		long mall = m.get("mall_id").getAsLong(), user = userId(p);
		JsonArray all = s.array("ent_cards");
		for (JsonElement e : all)
			if (is(e.getAsJsonObject(), "mall_id", mall) && is(e.getAsJsonObject(), "sy_user_id", user)) {
				JsonObject c = e.getAsJsonObject().deepCopy();
				c.add("card_set", m.get("card_set"));
				c.addProperty("is_new", false);
				return c;
			}
		JsonObject c = new JsonObject();
		c.addProperty("card_id", nextId(all, "card_id", 1));
		c.addProperty("card_no", String.format("%04d%09d", mall, user));
		c.addProperty("mall_id", mall);
		c.addProperty("sy_user_id", user);
		c.add("company_name", m.get("company_name"));
		c.add("company_logo", m.get("company_logo"));
		c.add("card_set", m.get("card_set"));
		c.addProperty("create_time", System.currentTimeMillis());
		all.add(c);
		c = c.deepCopy();
		c.addProperty("is_new", true);
		return c;
	}

	static JsonElement cardList(StubServer s, JsonObject p) {
		long user = userId(p);
		JsonArray out = filter(s.array("ent_cards"), o -> is(o, "sy_user_id", user));
		for (JsonElement e : out) {
			JsonObject c = e.getAsJsonObject();
			c.add("card_set", byId(s, "ent_malls", "mall_id", c.get("mall_id").getAsLong()).get("card_set"));
			c.addProperty("is_new", false);
		}
		return page(out, p);
	}

	/** News of the mall in cate_id (0 or absent: all), newest first. */
	static JsonElement newsList(StubServer s, JsonObject p) {
		long mall = mallId(p), cate = num(p, "cate_id", 0);
		return page(sorted(filter(s.array("ent_news"), o -> is(o, "mall_id", mall) && (cate <= 0 || is(o, "cate_id", cate))),
				newest("create_time")), p);
	}

	/** Pushes of the mall, filtered by type and state when given; history=1: only those already published. */
	static JsonElement pushList(StubServer s, JsonObject p) {
		long mall = mallId(p), type = num(p, "type", 0), state = num(p, "state", -1);
		boolean history = num(p, "history", 0) == 1;
		long now = System.currentTimeMillis();
		return page(sorted(filter(s.array("ent_pushes"), o -> is(o, "mall_id", mall) && (type <= 0 || is(o, "type", type))
				&& (state < 0 || is(o, "state", state)) && (!history || o.get("audit_time").getAsLong() <= now)),
				newest("audit_time")), p);
	}

	static JsonElement userAdd(StubServer s, JsonObject p) {
		long user = userId(p);
		boolean isNew = true;
		for (JsonElement e : s.array("ent_profiles"))
			isNew &= !is(e.getAsJsonObject(), "userId", user);
		String name = str(p, "sy_user_name");
		JsonObject o = profile(s, user, name.isEmpty() ? str(p, "name") : name, str(p, "image")).deepCopy();
		o.addProperty("is_new", isNew);
		return o;
	}

	/** Adds or updates the ent profile of a user (empty values leave the old ones). */
	static JsonObject profile(StubServer s, long user, String name, String image) {
		JsonObject o = null;
		for (JsonElement e : s.array("ent_profiles"))
			if (is(e.getAsJsonObject(), "userId", user))
				o = e.getAsJsonObject();
		if (o == null) {
			o = new JsonObject();
			o.addProperty("userId", user);
			o.addProperty("name", "");
			o.addProperty("userName", "");
			o.addProperty("image", "");
			s.array("ent_profiles").add(o);
		}
		if (name != null && !name.isEmpty())
			o.addProperty("name", name);
		if (image != null && !image.isEmpty())
			o.addProperty("image", image);
		return o;
	}

	/** ids: comma-separated user ids; the known ones, each once, in the order asked. */
	static JsonElement profiles(StubServer s, String ids) {
		JsonArray out = new JsonArray();
		List<Long> seen = new ArrayList<>();
		for (String id : ids.split(",")) {
			long u;
			try {
				u = Long.parseLong(id.trim());
			} catch (NumberFormatException e) {
				continue;
			}
			if (seen.contains(u))
				continue;
			seen.add(u);
			for (JsonElement e : s.array("ent_profiles"))
				if (is(e.getAsJsonObject(), "userId", u))
					out.add(e.deepCopy());
		}
		return out;
	}

	// ---- pages

	static String text(String s) {
		return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
	}

	/** A string literal for a javascript: link inside an attribute. */
	static String js(String s) {
		return "'" + text(s.replace("\\", "\\\\").replace("'", "\\'")) + "'";
	}

	static String html(String title, String body) {
		return "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>" + text(title) + "</title></head><body><h1>"
				+ text(title) + "</h1>" + body + "</body></html>";
	}

	static String desc(StubServer s, String array, String key, StubServer.Request r, String title, String body) {
		JsonObject o = byId(s, array, key, r.intParam("id", r.intParam(key, 0)));
		return html(str(o, title), "<div>" + text(str(o, body)) + "</div>");
	}

	static String link(String call, String label) {
		return "<li><a href=\"javascript:ent." + call + "\">" + text(label) + "</a></li>";
	}

	/** The mall's home page; its links call the app's "ent" bridge. */
	static String homePage(StubServer s, long mallId, boolean images) {
		JsonObject m = byId(s, "ent_malls", "mall_id", mallId);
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
		JsonArray news = sorted(filter(s.array("ent_news"), o -> is(o, "mall_id", mallId)), newest("create_time"));
		for (JsonElement e : StubServer.page(news, 0, 3))
			b.append(link("redirectNews(" + e.getAsJsonObject().get("news_id") + ")", str(e.getAsJsonObject(), "title")));
		JsonObject n = commentCount(s, "mall_id", mallId).getAsJsonObject();
		b.append("</ul><h2>评论</h2><ul>")
				.append(link("redirectCommentList(1)", "好评(" + n.get("goodCount") + ")"))
				.append(link("redirectCommentList(3)", "中评(" + n.get("normalCount") + ")"))
				.append(link("redirectCommentList(2)", "差评(" + n.get("badCount") + ")"))
				.append("</ul><script>if (window.ent) ent.loadingFinished();</script>");
		return html(str(m, "company_name"), b.toString());
	}

	/** The enterprise square: every mall, each link opening its mini-site through the bridge. */
	static String square(StubServer s) {
		StringBuilder b = new StringBuilder("<ul>");
		for (JsonElement e : s.array("ent_malls")) {
			JsonObject m = e.getAsJsonObject();
			b.append(link("redirectEnt(" + m.get("mall_id") + "," + js(str(m, "srp_word")) + ")", str(m, "company_name")));
		}
		b.append("</ul><script>if (window.ent) ent.loadingFinished();</script>");
		return html("企业广场", b.toString());
	}

	// ---- images

	/** A 16x16 PNG of one colour taken from the path. */
	static byte[] png(String path) throws Exception {
		int size = 16, rgb = path.hashCode() & 0xffffff;
		ByteArrayOutputStream raw = new ByteArrayOutputStream();
		for (int y = 0; y < size; y++) {
			raw.write(0);
			for (int x = 0; x < size; x++) {
				raw.write(rgb >> 16);
				raw.write(rgb >> 8);
				raw.write(rgb);
			}
		}
		Deflater d = new Deflater();
		d.setInput(raw.toByteArray());
		d.finish();
		byte[] buf = new byte[4096];
		ByteArrayOutputStream z = new ByteArrayOutputStream();
		while (!d.finished())
			z.write(buf, 0, d.deflate(buf));
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		out.write(new byte[] { (byte) 0x89, 'P', 'N', 'G', '\r', '\n', 0x1a, '\n' });
		chunk(out, "IHDR", ByteBuffer.allocate(13).putInt(size).putInt(size).put((byte) 8).put((byte) 2).put((byte) 0)
				.put((byte) 0).put((byte) 0).array());
		chunk(out, "IDAT", z.toByteArray());
		chunk(out, "IEND", new byte[0]);
		return out.toByteArray();
	}

	static void chunk(ByteArrayOutputStream out, String type, byte[] data) throws Exception {
		CRC32 crc = new CRC32();
		crc.update(type.getBytes(StandardCharsets.US_ASCII));
		crc.update(data);
		out.write(ByteBuffer.allocate(4).putInt(data.length).array());
		out.write(type.getBytes(StandardCharsets.US_ASCII));
		out.write(data);
		out.write(ByteBuffer.allocate(4).putInt((int) crc.getValue()).array());
	}
}
