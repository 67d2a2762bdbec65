/*
 * Stand-in server routes of the main API host for the screens the reader and the keyword page
 * open: article comments (listed and posted), Q&A answers, users' own posts to a column, ad downloads.
 */
package com.veldania.souyue.server;

import static com.veldania.souyue.server.StubServer.*;

import com.google.gson.JsonObject;

import java.nio.charset.StandardCharsets;

class ReaderApi {
	static final String HOST = MainApi.HOST;

	static void register(StubServer s) {
		s.route(HOST + "/comment/list.groovy", r -> list(s, r, "comments", "url"));
		s.route(HOST + "/comment/add.groovy", r -> {
			if (empty(r, "token") || empty(r, "url") || empty(r, "content"))
				throw new Fail(700, "评论内容不能为空");
			JsonObject c = new JsonObject();
			c.addProperty("id", nextId(s.array("comments"), "id", 1));
			c.addProperty("url", r.param("url"));
			c.addProperty("token", r.param("token"));
			c.addProperty("nickname", r.param("nickname", "搜悦网友"));
			c.addProperty("content", r.param("content"));
			c.addProperty("date", System.currentTimeMillis());
			s.array("comments").asList().add(0, c); // newest first
			return ok(c);
		});
		s.route(HOST + "/wenda/answers.groovy", r -> list(s, r, "qa_answers", "md5"));
		s.route(HOST + "/selfcreate/add.groovy", r -> {
			if (empty(r, "token") || empty(r, "keyword") || empty(r, "content"))
				throw new Fail(700, "内容不能为空");
			JsonObject p = new JsonObject();
			p.addProperty("id", nextId(s.array("selfcreate_posts"), "id", 1));
			for (String k : new String[] { "token", "keyword", "srpId", "md5", "column_name", "column_type", "title", "content" })
				p.addProperty(k, r.param(k, ""));
			p.addProperty("date", System.currentTimeMillis());
			s.array("selfcreate_posts").add(p);
			return ok(p.get("id"));
		});
		s.route(HOST + "/ad/*", r -> {
			JsonObject d = first(s.array("downloads"), o -> r.path.endsWith("/ad/" + str(o, "name")));
			if (d == null)
				throw new HttpError(404, "no such file: " + r.path);
			return str(d, "content").getBytes(StandardCharsets.UTF_8);
		});
	}

	static boolean empty(Request r, String name) {
		return r.param(name, "").trim().isEmpty();
	}

	/** A page (start, psize) of the items whose key is the request's. */
	static JsonObject list(StubServer s, Request r, String array, String key) {
		if (empty(r, key))
			throw new HttpError(400, "missing " + key);
		return ok(page(filter(s.array(array), o -> str(o, key).equals(r.param(key))), r.intParam("start", 0), r.intParam("psize", 20)));
	}
}
