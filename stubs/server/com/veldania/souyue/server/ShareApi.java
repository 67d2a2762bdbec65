/*
 * Stand-in server routes for sharing (main API host): a news item to the digest area (by its id,
 * or by its fields, which gives it an id) and a page to the user's friends. Each share is kept in
 * the data's "shares" list; a missing or unknown token answers 600.
 */
package com.veldania.souyue.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;

class ShareApi {
	static final String HOST = "api.example/d3api2";

	static void register(StubServer s) {
		s.route(HOST + "/share.groovy", r -> {
			JsonObject user = user(s, r.param("token"));
			if (user == null)
				return StubServer.fail(600, "token过期");
			JsonArray shares = s.array("shares");
			long newsId = r.intParam("newsId", 0);
			String url = r.param("url", "");
			if (newsId <= 0 && url.isEmpty())
				return StubServer.fail(700, "分享的内容不存在");
			long maxId = 1000;
			for (JsonElement e : shares) {
				JsonObject o = e.getAsJsonObject();
				if (!o.has("newsId"))
					continue;
				maxId = Math.max(maxId, o.get("newsId").getAsLong());
				if (newsId <= 0 && url.equals(o.get("url").getAsString()))
					newsId = o.get("newsId").getAsLong();
			}
			JsonObject share = record(r, user, "digest", "url", "title", "images", "description", "date",
					"source", "keyword", "srpId");
			share.addProperty("newsId", newsId > 0 ? newsId : maxId + 1);
			shares.add(share);
			return StubServer.ok(share.get("newsId"));
		});
		s.route(HOST + "/share.friends.groovy", r -> {
			JsonObject user = user(s, r.param("token"));
			if (user == null)
				return StubServer.fail(600, "token过期");
			JsonArray shares = s.array("shares");
			JsonObject share = record(r, user, "friends", "keyword", "srpId", "title", "url", "content");
			shares.add(share);
			return StubServer.ok(new JsonPrimitive(shares.size()));
		});
	}

	private static JsonObject record(StubServer.Request r, JsonObject user, String type, String... keys) {
		JsonObject share = new JsonObject();
		share.addProperty("type", type);
		share.add("userId", user.get("userId"));
		for (String k : keys)
			share.addProperty(k, r.param(k, ""));
		return share;
	}

	private static JsonObject user(StubServer s, String token) {
		for (JsonElement e : s.array("users")) {
			JsonObject u = e.getAsJsonObject();
			if (token != null && u.has("token") && token.equals(u.get("token").getAsString()))
				return u;
		}
		return null;
	}
}
