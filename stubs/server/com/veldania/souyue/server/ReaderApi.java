/*
 * Stand-in server routes of the main API host for the screens the reader and the keyword page
 * open: article comments (listed and posted), keyword subscriptions, Q&A answers, users' own
 * posts to a column, and ad downloads.
 */
package com.veldania.souyue.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.nio.charset.StandardCharsets;

class ReaderApi {
	static final String HOST = "api.example/d3api2";

	static void register(StubServer s) {
		s.route(HOST + "/comment/list.groovy", r -> StubServer.ok(
				StubServer.page(where(s.array("comments"), "url", need(r, "url")),
						r.intParam("start", 0), r.intParam("psize", 20))));
		s.route(HOST + "/comment/add.groovy", r -> {
			if (empty(r, "token") || empty(r, "url") || empty(r, "content"))
				return StubServer.fail(700, "评论内容不能为空");
			JsonObject c = new JsonObject();
			c.addProperty("id", nextId(s.array("comments")));
			c.addProperty("url", r.param("url"));
			c.addProperty("token", r.param("token"));
			c.addProperty("nickname", r.param("nickname", "搜悦网友"));
			c.addProperty("content", r.param("content"));
			c.addProperty("date", System.currentTimeMillis());
			// newest first
			s.array("comments").asList().add(0, c);
			return StubServer.ok(c);
		});
		s.route(HOST + "/subscribe/add.groovy", r -> {
			if (empty(r, "token") || empty(r, "keyword"))
				return StubServer.fail(700, "订阅的关键词不能为空");
			JsonArray subs = s.array("subscriptions");
			for (JsonElement e : subs) {
				JsonObject o = e.getAsJsonObject();
				if (o.get("token").getAsString().equals(r.param("token"))
						&& o.get("keyword").getAsString().equals(r.param("keyword")))
					return StubServer.ok(o.get("id"));
			}
			JsonObject o = new JsonObject();
			o.addProperty("id", nextId(subs));
			o.addProperty("token", r.param("token"));
			o.addProperty("keyword", r.param("keyword"));
			o.addProperty("srpId", r.param("srpId", ""));
			subs.add(o);
			return StubServer.ok(o.get("id"));
		});
		s.route(HOST + "/wenda/answers.groovy", r -> StubServer.ok(
				StubServer.page(where(s.array("qa_answers"), "md5", need(r, "md5")),
						r.intParam("start", 0), r.intParam("psize", 20))));
		s.route(HOST + "/selfcreate/add.groovy", r -> {
			if (empty(r, "token") || empty(r, "keyword") || empty(r, "content"))
				return StubServer.fail(700, "内容不能为空");
			JsonObject p = new JsonObject();
			p.addProperty("id", nextId(s.array("selfcreate_posts")));
			for (String k : new String[] { "token", "keyword", "srpId", "md5", "column_name", "column_type",
					"title", "content" })
				p.addProperty(k, r.param(k, ""));
			p.addProperty("date", System.currentTimeMillis());
			s.array("selfcreate_posts").add(p);
			return StubServer.ok(p.get("id"));
		});
		for (JsonElement e : s.array("downloads")) {
			final String name = e.getAsJsonObject().get("name").getAsString();
			s.route(HOST + "/ad/" + name, r -> {
				for (JsonElement d : s.array("downloads"))
					if (d.getAsJsonObject().get("name").getAsString().equals(name))
						return d.getAsJsonObject().get("content").getAsString().getBytes(StandardCharsets.UTF_8);
				throw new StubServer.HttpError(404, "no such file: " + name);
			});
		}
	}

	private static boolean empty(StubServer.Request r, String name) {
		return r.param(name, "").trim().isEmpty();
	}

	private static String need(StubServer.Request r, String name) {
		if (empty(r, name))
			throw new StubServer.HttpError(400, "missing " + name);
		return r.param(name);
	}

	/** The items whose field equals the value, in order. */
	private static JsonArray where(JsonArray all, String field, String value) {
		JsonArray out = new JsonArray();
		for (JsonElement e : all) {
			JsonElement v = e.getAsJsonObject().get(field);
			if (v != null && v.getAsString().equals(value))
				out.add(e);
		}
		return out;
	}

	private static long nextId(JsonArray all) {
		long max = 0;
		for (JsonElement e : all)
			max = Math.max(max, e.getAsJsonObject().get("id").getAsLong());
		return max + 1;
	}
}
